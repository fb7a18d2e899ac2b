package logger.iop.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import clamp.Logger;
import host.Phone;
import logger.iop.com.activities.AppSettingsActivity;
import logger.iop.com.activities.MainActivity;
import logger.iop.com.activities.ScanActivity;
import logger.iop.com.communication.CommunicationService;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private static final int[] DEVICE_BUTTONS = {R.id.main_rtm_button, R.id.main_session_button,
            R.id.download_session_button, R.id.main_config_button};

    private Logger kitchen;
    private Logger cellar;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        Phone.setUp();
        kitchen = new Logger("00:11:22:33:44:01", "Kitchen");
        kitchen.putInRange();
        cellar = new Logger("00:11:22:33:44:02", "Cellar");
        cellar.serialNumber = new byte[]{0x00, 0x00, 0x47, 0x11};
        cellar.putInRange();
        home = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private ActivityController<ScanActivity> openScan() {
        home.get().findViewById(R.id.main_scan_button).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        home.pause().stop();
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        Phone.passTime(100);
        return scan;
    }

    private static void tapRow(ScanActivity scan, int position) {
        ListView list = (ListView) scan.findViewById(R.id.deviceList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void backHome(ActivityController<ScanActivity> scan) {
        scan.pause().stop().destroy();
        home.restart().start().resume();
        Phone.passTime(100);
    }

    private void assertDeviceButtons(boolean enabled) {
        for (int id : DEVICE_BUTTONS) {
            View button = home.get().findViewById(id);
            assertEquals(enabled, button.isEnabled());
            assertEquals(enabled ? 1.0f : 0.7f, button.getAlpha(), 0.001f);
        }
    }

    private ActivityController<ScanActivity> connectToKitchen() {
        ActivityController<ScanActivity> scan = openScan();
        ListView list = (ListView) scan.get().findViewById(R.id.deviceList);
        tapRow(scan.get(), text(list, 0).equals("A0675-Kitchen") ? 0 : 1);
        Phone.passTime(1000);
        return scan;
    }

    @Test
    public void theHomeScreenEnablesItsDeviceButtonsOnceALoggerIsConnected() {
        assertDeviceButtons(false);
        assertTrue(home.get().findViewById(R.id.main_display_screenshots).isEnabled());

        backHome(connectToKitchen());
        assertDeviceButtons(true);

        home.get().findViewById(R.id.btn_Bfirst).performClick();
        Phone.passTime(100);
        assertEquals("Version : 1.0\n", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.menu)
                .findViewById(R.id.title)).getText().toString());

        home.get().findViewById(R.id.btn_BFifth).performClick();
        assertEquals(AppSettingsActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoLoggersAreListedAndOneIsConnectedThenDisconnected() {
        ActivityController<ScanActivity> scan = openScan();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ListView list = (ListView) scan.get().findViewById(R.id.deviceList);
        assertEquals(2, list.getAdapter().getCount());
        int cellarRow = text(list, 0).equals("A0675-Cellar") ? 0 : 1;
        assertEquals("A0675-Kitchen", text(list, 1 - cellarRow));
        assertEquals("A0675-Cellar", text(list, cellarRow));

        tapRow(scan.get(), cellarRow);
        assertEquals(1, CommunicationService.getRemoteDevice().getStatus());
        Phone.passTime(1000);
        assertEquals(2, CommunicationService.mConnectionState);
        assertEquals(2, CommunicationService.getRemoteDevice().getStatus());
        assertEquals("4711", CommunicationService.deviceSerial);
        assertEquals("Cellar", CommunicationService.getConnectedInstrumentName());
        backHome(scan);
        assertDeviceButtons(true);

        home.pause().stop();
        scan = Robolectric.buildActivity(ScanActivity.class).setup();
        Phone.passTime(100);
        tapRow(scan.get(), 0);
        Phone.passTime(500);
        assertEquals(0, CommunicationService.mConnectionState);
        backHome(scan);
        assertDeviceButtons(false);
    }

    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtTitle))
                .getText().toString();
    }

    @Test
    public void bluetoothOffAndASilentLoggerBringTheirNotices() {
        ActivityController<ScanActivity> scan = connectToKitchen();
        kitchen.silent = true;
        // the keep-alive read after 10 s gets no answer: the watchdog gives up 10 s later
        Phone.passTime(19000);
        assertEquals(2, CommunicationService.mConnectionState);
        Phone.passTime(2000);
        assertEquals(0, CommunicationService.mConnectionState);
        assertEquals("Connection with the instrument has been lost.", lastMessage());
        backHome(scan);
        assertDeviceButtons(false);

        kitchen.silent = false;
        backHome(connectToKitchen());
        assertDeviceButtons(true);
        Phone.turnBluetoothOff();
        assertEquals("Bluetooth has been turned off.", lastMessage());
        assertDeviceButtons(false);
    }

    private static String lastMessage() {
        return ((TextView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menu))
                .getChildAt(0)).getText().toString();
    }

    @Test
    public void withBluetoothOffTheScanButtonAsksToTurnItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        home.get().findViewById(R.id.main_scan_button).performClick();

        assertFalse(shadowOf(home.get()).peekNextStartedActivity() != null);
        assertEquals("Bluetooth is disabled. Do you want to enable it?", lastMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home.get()).getNextStartedActivity().getAction());
    }
}
