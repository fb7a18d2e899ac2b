/*
 * Drives the home and scan screens against two simulated loggers and checks when the home screen's
 * device buttons are enabled: after connecting, switching, losing and disconnecting a logger.
 * setUp gives each test a fresh Home and two in-range Loggers, Kitchen and Cellar. Timed work in
 * the app runs as Phone.passTime advances a simulated clock, so the order and size of those steps
 * decide what each assertion sees. Connection state is read from static members of
 * CommunicationService, so every check depends on the calls made before it in the same test.
 */
package logger.iop.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import clamp.Logger;
import host.Phone;
import logger.iop.com.activities.AppSettingsActivity;
import logger.iop.com.activities.ScanActivity;
import logger.iop.com.communication.CommunicationService;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * These four buttons need a connected logger; the screenshot button is not among them and is
     * checked separately as enabled with no logger.
     */
    private static final int[] DEVICE_BUTTONS = {R.id.main_rtm_button, R.id.main_session_button,
            R.id.download_session_button, R.id.main_config_button};

    private Home home;
    private Logger kitchen;
    private Logger cellar;

    @Before
    public void setUp() {
        home = new Home();
        kitchen = new Logger("00:11:22:33:44:01", "Kitchen");
        kitchen.putInRange();
        cellar = new Logger("00:11:22:33:44:02", "Cellar");
        // Only Cellar gets these serial bytes, and the tests that connect to it expect them back
        // as the string "4711".
        cellar.serialNumber = new byte[]{0x00, 0x00, 0x47, 0x11};
        cellar.putInRange();
    }

    /**
     * Checks both enabled state and alpha for each device button: enabled pairs with alpha 1.0 and
     * disabled with 0.7, compared within 0.001.
     */
    private void assertDeviceButtons(boolean enabled) {
        for (int id : DEVICE_BUTTONS) {
            View button = home.get().findViewById(id);
            assertEquals(enabled, button.isEnabled());
            assertEquals(enabled ? 1.0f : 0.7f, button.getAlpha(), 0.001f);
        }
    }

    @Test
    public void theHomeScreenEnablesItsDeviceButtonsOnceALoggerIsConnected() {
        assertDeviceButtons(false);
        assertEquals(true, home.get().findViewById(R.id.main_display_screenshots).isEnabled());

        home.connect("A0675-Kitchen");
        assertDeviceButtons(true);

        // The menu dialog needs 100 ms of simulated time to appear before its title can be read.
        home.get().findViewById(R.id.btn_Bfirst).performClick();
        Phone.passTime(100);
        assertEquals("Version : 1.0\n", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.menu)
                .findViewById(R.id.title)).getText().toString());
        Home.open(home.get(), R.id.btn_BFifth, AppSettingsActivity.class);
    }

    @Test
    public void twoLoggersAreListedAndOneIsConnectedThenDisconnected() {
        ActivityController<ScanActivity> scan = home.open(R.id.main_scan_button, ScanActivity.class);
        // The scan screen opens with a dialog that is dismissed before the device list is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ListView list = (ListView) scan.get().findViewById(R.id.deviceList);
        // The names are compared as sets, so the test passes whichever order the two loggers are
        // listed in.
        assertEquals(new HashSet<>(Arrays.asList("A0675-Kitchen", "A0675-Cellar")),
                new HashSet<>(Arrays.asList(Home.deviceName(list, 0), Home.deviceName(list, 1))));

        Home.tapDevice(scan.get(), "A0675-Cellar");
        // The status is 1 straight after the tap and must reach 2 within one second of simulated
        // time.
        assertEquals(1, CommunicationService.getRemoteDevice().getStatus());
        Phone.passTime(1000);
        assertEquals(2, CommunicationService.getRemoteDevice().getStatus());
        assertEquals("4711", CommunicationService.deviceSerial);
        assertEquals("Cellar", CommunicationService.getConnectedInstrumentName());
        home.back(scan);
        assertDeviceButtons(true);

        // Tapping the already connected logger a second time leaves the device buttons disabled on
        // return.
        scan = home.open(R.id.main_scan_button, ScanActivity.class);
        Home.tapDevice(scan.get(), "A0675-Cellar");
        Phone.passTime(500);
        home.back(scan);
        assertDeviceButtons(false);
    }

    @Test
    public void tappingASecondLoggerWhileOneIsConnectedSwitchesToIt() {
        home.connect("A0675-Kitchen");
        ActivityController<ScanActivity> scan = home.open(R.id.main_scan_button, ScanActivity.class);
        Home.tapDevice(scan.get(), "A0675-Cellar");
        Phone.passTime(1000);
        // The connection started for Kitchen now belongs to Cellar, which is why name, serial and
        // instrument name must all be Cellar's.
        assertEquals(2, CommunicationService.mConnectionState);
        assertEquals("A0675-Cellar", CommunicationService.getRemoteDevice().getName());
        assertEquals("4711", CommunicationService.deviceSerial);
        assertEquals("Cellar", CommunicationService.getConnectedInstrumentName());
        home.back(scan);
        assertDeviceButtons(true);

        // one keep-alive read every 10 s, not one for each connection made
        int reads = cellar.reads("000100400010");
        // The count is taken just before exactly 10 s pass, so only the reads made in that window
        // are compared.
        Phone.passTime(10000);
        assertEquals(reads + 1, cellar.reads("000100400010"));
    }

    @Test
    public void aFailedServiceDiscoveryKeepsTheAppsFiles() throws Exception {
        // A marker file in the app's files folder that must still exist after the failed
        // discovery.
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kept");
        assertTrue(kept.createNewFile());
        kitchen.failsDiscovery = true;
        home.connect("A0675-Kitchen");
        assertDeviceButtons(false);
        assertTrue(kept.exists());
    }

    @Test
    public void bluetoothOffAndASilentLoggerBringTheirNotices() {
        ActivityController<ScanActivity> scan = home.open(R.id.main_scan_button, ScanActivity.class);
        Home.tapDevice(scan.get(), "A0675-Kitchen");
        Phone.passTime(1000);
        kitchen.silent = true;
        // the keep-alive read after 10 s gets no answer: the watchdog gives up on the logger 10 s later
        Phone.passTime(19000);
        // After 19 s of silence the state is still 2, so the loss has to be reported within the
        // next 2 s.
        assertEquals(2, CommunicationService.mConnectionState);
        Phone.passTime(2000);
        assertEquals("Connection with the instrument has been lost.", Home.lastMessage());
        home.back(scan);
        assertDeviceButtons(false);

        kitchen.silent = false;
        home.connect("A0675-Kitchen");
        assertDeviceButtons(true);
        // Bluetooth is switched off while a logger is connected, which must bring a notice and
        // disable the buttons.
        Phone.turnBluetoothOff();
        assertEquals("Bluetooth has been turned off.", Home.lastMessage());
        assertDeviceButtons(false);
    }

    @Test
    public void withBluetoothOffTheScanButtonAsksToTurnItOn() {
        // Bluetooth is disabled before the click, so the scan button takes the prompt path instead
        // of opening the scan screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        home.get().findViewById(R.id.main_scan_button).performClick();

        // No activity was started, so the scan screen did not open.
        assertNull(shadowOf(home.get()).peekNextStartedActivity());
        assertEquals("Bluetooth is disabled. Do you want to enable it?", Home.lastMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home.get()).getNextStartedActivity().getAction());
    }
}
