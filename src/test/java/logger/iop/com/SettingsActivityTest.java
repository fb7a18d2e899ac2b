/*
 * Robolectric tests of the settings screen against an in-memory Logger that a fresh Home connects
 * to by its advertised name. Each test opens the screen from the main config button and lets time
 * pass. It then reads the rows, or drives a popup or the memory screen, and checks both the shown
 * text and the logger's fields that the app's writes change.
 */
package logger.iop.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import clamp.Logger;
import host.Phone;
import logger.iop.com.activities.MemoryManagementActivity;
import logger.iop.com.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Fixed logger clock in Unix seconds, so the date row has a known value apart from the phone's
     * own time.
     */
    private static final long LOGGER_TIME = 1709294400L;

    private Home home;
    private Logger logger;
    private ActivityController<SettingsActivity> settings;

    @Before
    public void setUp() {
        home = new Home();
        logger = new Logger("00:11:22:33:44:01", "Kitchen");
        logger.setClock(LOGGER_TIME);
        // With 100000 bytes of memory, each 1000 bytes of file is 1%; for example 2345 bytes gives
        // 234500 / 100000 = 2% after integer division.
        logger.memorySize = 100000;
        // Registers the logger for the scan; it advertises model plus name, "A0675-Kitchen", which
        // is the name passed to connect.
        logger.putInRange();
        home.connect("A0675-Kitchen");
    }

    private void openSettings() {
        settings = home.open(R.id.main_config_button, SettingsActivity.class);
        Phone.passTime(1000);
    }

    private String shown(int id) {
        return ((TextView) settings.get().findViewById(id)).getText().toString();
    }

    /**
     * Formats with the default time zone; the tests compare only the first 16 characters, to the
     * minute, so seconds that pass during a test do not matter.
     */
    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static EditText popupField() {
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtText);
    }

    @Test
    public void theRowsShowTheLoggersIdentityMemoryAndTime() {
        logger.record("Morning", LOGGER_TIME - 7200, 1, 1000);
        openSettings();

        assertEquals("Kitchen", shown(R.id.text_device_name));
        // One recorded file is all the memory used, so the expected percentage is its length
        // scaled as set in setUp.
        assertEquals(logger.file(logger.fileNames().get(0)).length * 100 / 100000 + "%", shown(R.id.text_mmrmngmnt));
        assertEquals(time(LOGGER_TIME).substring(0, 16), shown(R.id.text_datetime).substring(0, 16));
        assertEquals("A0675", shown(R.id.text_model));
        // Built from the logger's firmware bytes 1, 2, 0, 7.
        assertEquals("1.2.0.7", shown(R.id.text_firmware));
        assertEquals("G123456789", shown(R.id.text_security));
        assertEquals("1.5 m²", shown(R.id.text_ventilation_value));
        // The row is visible because the logger has an air-vent surface, so its service carries
        // the air-vent characteristic.
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.layoutAirVent).getVisibility());
    }

    @Test
    public void aRenameReachesTheLoggerAndATooLongNameDisablesApply() {
        openSettings();
        settings.get().findViewById(R.id.layoutDeviceName).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The prefix is the model and a dash; only the part after it is edited.
        assertEquals("A0675-", ((TextView) popup.findViewById(R.id.prefix)).getText().toString());
        // 42 characters, longer than the logger's 32-byte name characteristic.
        popupField().setText("A name that is far too long for the logger");
        assertFalse(popup.findViewById(R.id.btn_yes).isEnabled());

        // Applying the current name unchanged is refused with an error on the field.
        popupField().setText("Kitchen");
        popup.findViewById(R.id.btn_yes).performClick();
        assertEquals("Error", String.valueOf(popupField().getError()));

        popupField().setText("Pantry");
        assertTrue(popup.findViewById(R.id.btn_yes).isEnabled());
        popup.findViewById(R.id.btn_yes).performClick();
        Phone.passTime(500);
        assertEquals("Pantry", logger.instrumentName);
        assertEquals("Pantry", shown(R.id.text_device_name));
    }

    @Test
    public void aTimeSyncSetsTheLoggersClock() {
        openSettings();
        settings.get().findViewById(R.id.layoutDateTime).performClick();
        Phone.passTime(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Phone.passTime(500);

        long phone = System.currentTimeMillis() / 1000;
        // Allows 5 seconds between the synced logger clock and the phone clock.
        assertEquals(phone, logger.clockSeconds(), 5);
        // Relies on the phone's current minute differing from LOGGER_TIME.
        assertNotEquals(time(LOGGER_TIME).substring(0, 16), shown(R.id.text_datetime).substring(0, 16));
        assertEquals(time(logger.clockSeconds()).substring(0, 16), shown(R.id.text_datetime).substring(0, 16));
    }

    @Test
    public void anAirVentValueIsWrittenAndANonNumberRefused() {
        openSettings();
        settings.get().findViewById(R.id.layoutAirVent).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // A lone dot is not a number, so the logger's value must stay at 1.5.
        popupField().setText(".");
        popup.findViewById(R.id.btn_yes).performClick();
        assertEquals("Error", String.valueOf(popupField().getError()));
        assertEquals(1.5f, logger.airVentSurface, 0f);

        // 2.75 is exact in float, so a zero delta is enough.
        popupField().setText("2.75");
        popup.findViewById(R.id.btn_yes).performClick();
        Phone.passTime(500);
        assertEquals(2.75f, logger.airVentSurface, 0f);
        assertEquals("2.75 m²", shown(R.id.text_ventilation_value));
    }

    @Test
    public void deletingAFileOnTheMemoryScreenRemovesItAndUpdatesThePercentage() {
        // Starts an hour apart give distinct file names. Both files hold the same channels and
        // 1000 samples, so they are the same size.
        String morning = logger.record("Morning", LOGGER_TIME - 7200, 1, 1000);
        String evening = logger.record("Evening", LOGGER_TIME - 3600, 1, 1000);
        openSettings();
        ActivityController<MemoryManagementActivity> memory =
                Home.open(settings.get(), R.id.layoutMmrymanagmnt, MemoryManagementActivity.class);
        Phone.passTime(2000);
        TextView title = (TextView) memory.get().findViewById(R.id.txtBottomTitle);
        // Two files of equal size, so twice the morning file's length gives the used percentage.
        int before = logger.file(morning).length * 2 * 100 / 100000;
        assertEquals("Used memory: " + before + "%", title.getText().toString());
        ListView list = (ListView) memory.get().findViewById(R.id.dataList);
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is the morning file, the first in the logger's table.
        list.getAdapter().getView(0, null, list).performClick();
        memory.get().findViewById(R.id.memoryBtnDelete).performClick();
        Phone.passTime(2000);

        // A delete empties the table entry, so fileNames and the memory total leave it out.
        assertEquals(List.of(evening), logger.fileNames());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Used memory: " + logger.file(evening).length * 100 / 100000 + "%", title.getText().toString());
    }
}
