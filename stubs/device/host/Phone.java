/*
 * The phone's part in the app's host, Robolectric: what Android and the phone's user would have
 * set up for the app (Bluetooth on with LE, location on, the storage, the permissions granted,
 * the app's service bound). Used by the start command and the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import logger.iop.com.communication.CommunicationService;
import logger.iop.com.database.DatabaseManager;
import logger.iop.com.models.FSMBundle;
import logger.iop.com.utils.SDCardManager;

public final class Phone {

    private Phone() {
    }

    /**
     * Bluetooth on with LE, location on, the storage mounted with room in it, the app's
     * permissions granted, and CommunicationService
     * bound as Android binds a service of the app's own process.
     */
    public static CommunicationService setUp() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = (LocationManager) application.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        // 4 GB, half of it free
        ShadowStatFs.registerStats(storage, 1024 * 1024, 512 * 1024, 512 * 1024);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        return bindCommunicationService();
    }

    /**
     * Creates CommunicationService and hands its binder to every bindService of the app.
     */
    public static CommunicationService bindCommunicationService() {
        newAppProcess();
        Application application = RuntimeEnvironment.getApplication();
        CommunicationService service = Robolectric.buildService(CommunicationService.class).create().get();
        ComponentName component = new ComponentName(application, CommunicationService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent().setComponent(component)));
        return service;
    }

    /**
     * The app starts in a new process: the static state that an earlier run in this JVM left in
     * CommunicationService (its request queue, link and live channels), in the database manager
     * and in the pictures folder starts afresh.
     */
    private static void newAppProcess() {
        try {
            for (String queue : new String[]{"characteristics", "characteristicsCommands"}) {
                Field field = CommunicationService.class.getDeclaredField(queue);
                field.setAccessible(true);
                ((List<?>) field.get(null)).clear();
            }
            Field database = DatabaseManager.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CommunicationService.machine = null;
        CommunicationService.remoteDevice = null;
        CommunicationService.mBluetoothGatt = null;
        CommunicationService.ChannelList.clear();
        FSMBundle.channel_number = 0;
        CommunicationService.deviceSerial = "";
        CommunicationService.connectedInstrumentName = "";
        SDCardManager.DIR_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath();
    }

    /**
     * The user turns Bluetooth off: the system announces it to the app.
     */
    public static void turnBluetoothOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        passTime(0);
    }

    /**
     * Lets that much time pass on the phone, running what the app and the logger have to do in it.
     */
    public static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
