package logger.iop.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.Phone;
import logger.iop.com.activities.MainActivity;
import logger.iop.com.activities.ScanActivity;

/**
 * The user's way through the app from its home screen, for the tests.
 */
class Home {

    final ActivityController<MainActivity> home;

    Home() {
        Phone.setUp();
        home = Robolectric.buildActivity(MainActivity.class).setup();
    }

    MainActivity get() {
        return home.get();
    }

    /** Taps a view of the current screen and starts the screen it opens. */
    static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        return start(from, screen);
    }

    /** Starts the screen that the activity has just asked for. */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        Phone.passTime(100);
        return controller;
    }

    /** Opens a screen from the home screen, which goes to the background. */
    <T extends Activity> ActivityController<T> open(int buttonId, Class<T> screen) {
        get().findViewById(buttonId).performClick();
        home.pause().stop();
        return start(get(), screen);
    }

    /** Closes the screen and comes back to the home screen. */
    void back(ActivityController<?> screen) {
        screen.pause().stop().destroy();
        home.restart().start().resume();
        Phone.passTime(100);
    }

    /** Connects to the logger in range with that name through the scan screen, and comes back. */
    void connect(String name) {
        ActivityController<ScanActivity> scan = open(R.id.main_scan_button, ScanActivity.class);
        tapDevice(scan.get(), name);
        Phone.passTime(1000);
        back(scan);
    }

    static void tapDevice(ScanActivity scan, String name) {
        ListView list = (ListView) scan.findViewById(R.id.deviceList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (deviceName(list, i).equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no logger " + name + " listed");
    }

    /** The message of the dialog shown last. */
    static String lastMessage() {
        return ((TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menu)).getChildAt(0))
                .getText().toString();
    }

    static String deviceName(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtTitle))
                .getText().toString();
    }
}
