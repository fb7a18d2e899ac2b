/*
 * Checks that confirming the settings screen's reminder dialog stores true again for all four
 * reminder preferences, after the test has set each one to false.
 */
package logger.iop.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import logger.iop.com.activities.AppSettingsActivity;
import host.Phone;
import logger.iop.com.activities.GeneralActivity;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    @Test
    public void okOnTheReminderDialogTurnsEveryHintBackOn() {
        Phone.bindCommunicationService();
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // The same preferences file the activity reads and writes, opened through the activity so
        // both share it.
        SharedPreferences prefs = activity.getSharedPreferences("CA_A0675_pref", Context.MODE_PRIVATE);
        String[] keys = {GeneralActivity.SCREENSHOT_REMINDER_KEY, GeneralActivity.DELETE_REMINDER_KEY,
                GeneralActivity.PLAY_REMINDER_KEY, GeneralActivity.SELECT_DEVICE_REMINDER_KEY};
        for (String key : keys) {
            // commit() writes synchronously, so every key is false in storage before the dialog is
            // opened.
            prefs.edit().putBoolean(key, false).commit();
        }
        // Confirms that the settings screen is the one on display before its controls are used.
        assertEquals("APP SETTINGS", ((TextView) activity.findViewById(R.id.txtActionTitle)).getText().toString());

        activity.findViewById(R.id.popupreminder).performClick();
        // The reminder dialog is the latest one shown; its yes button is the confirmation under
        // test.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Runs work posted to the main looper so that writes made after the click land before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        for (String key : keys) {
            // The default is false, so a key passes only if true was actually stored.
            assertTrue(key, prefs.getBoolean(key, false));
        }
    }
}
