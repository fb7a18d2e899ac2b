/*
 * Lists loggers found by a Bluetooth LE scan filtered on the service UUID, adds the device already
 * connected when the screen opens, and passes taps on rows to the bound communication service. A
 * scan runs for at most SCAN_PERIOD: scanLeDevice posts stopScan on the shared handler, and the
 * scanning flag keeps start and stop calls paired. The scan callback, the service callbacks and
 * the adapter all work on the one devices list, and each change to it is followed by
 * notifyDataSetChanged. When the service reports a connection, the screen sets its result to that
 * device's address and name for the caller.
 */
package logger.iop.com.activities;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logger.iop.com.R;
import logger.iop.com.adapters.DeviceAdapter;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.models.Device;
import logger.iop.com.views.CustomDialogFragment;

/**
 * Scans for loggers over Bluetooth LE and lists them; tapping one connects to it, tapping the
 * connected one disconnects it. CommunicationService is started here, so the connection outlives
 * the screens that bind it.
 */
public class ScanActivity extends GeneralActivity {

    private static final String TAG = ScanActivity.class.getSimpleName();
    /**
     * Milliseconds, as it goes to Handler.postDelayed: a scan stops by itself 10 seconds after it
     * starts.
     */
    private static final long SCAN_PERIOD = 10000;

    /**
     * The same list object the adapter shows. Each MAC address appears at most once, because the
     * scan callback skips addresses already present.
     */
    private final List<Device> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    private BluetoothLeScanner scanner;
    /**
     * True between startScan and the matching stopScan. It keeps scanLeDevice from starting a
     * second scan or stopping one that is not running.
     */
    private boolean scanning;
    private final Handler handler = new Handler();
    private CustomDialogFragment mDialogFragment;

    /**
     * Posted by scanLeDevice(true) to end the scan after SCAN_PERIOD, and removed at the start of
     * every scanLeDevice call.
     */
    private final Runnable stopScan = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(false);
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Scan results may arrive off the main thread, so the list is read and changed only
            // inside runOnUiThread, where the adapter also reads it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A logger is reported again on each advertisement, so rows are matched by MAC
                    // address. This also matches the connected device added in onCreate.
                    for (Device device : devices) {
                        if (device.getAddress().equals(result.getDevice().getAddress())) {
                            return;
                        }
                    }
                    devices.add(new Device(result.getDevice()));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Callbacks from CommunicationService, handed over through getmCallback. Each one moves to the
     * UI thread before it touches views or the list.
     */
    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        @Override
        public void notificationDeviceConnected(final String mac) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    // The result carries the connected address and the name read from the
                    // service's remote device, so the screen that opened this one learns which
                    // logger is now linked.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, mac)
                            .putExtra(EXTRA_DEVICE_NAME, CommunicationService.getRemoteDevice().getName()));
                }
            });
        }

        @Override
        public void disconnectedSuccessfully() throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After a disconnect no row can still be connecting or connected, so every row
                    // is reset in one pass.
                    for (Device device : devices) {
                        device.setStatus(CommunicationService.STATE_DISCONNECTED);
                    }
                    adapter.notifyDataSetChanged();
                    showDisconnectPopupOnly();
                }
            });
        }

        @Override
        public void notificationBluetoothTurnedOFF() throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The running scan is stopped before the warning is shown, because Bluetooth
                    // is now off.
                    scanLeDevice(false);
                    show_BluetoothTurnedOFF(true);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, CommunicationService.class));
        Gen_SetMainLayout(R.layout.activity_scan);
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.btn_select_device), null);
        Gen_SetBottombarFirstIcon(R.drawable.refresh_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanLeDevice(true);
            }
        });

        // A logger that is already connected is listed at once with its status, so tapping it
        // disconnects it.
        Device connected = CommunicationService.getRemoteDevice();
        if (CommunicationService.mConnectionState == CommunicationService.STATE_CONNECTED && connected != null) {
            devices.add(connected);
        }
        adapter = new DeviceAdapter(this, R.layout.itemlistrow, devices);
        ListView list = (ListView) findViewById(R.id.deviceList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes devices directly because the adapter is built on that same
                // list.
                onDeviceClicked(devices.get(position));
            }
        });

        // getBluetoothLeScanner returns null while Bluetooth is off; scanLeDevice then does
        // nothing.
        scanner = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        showReminder();
        scanLeDevice(true);
    }

    private void showReminder() {
        // The default is true, so the reminder shows unless a false value is stored under
        // SELECT_DEVICE_REMINDER_KEY, the key that setReminder hands to the dialog.
        if (mSharedPreferences.getBoolean(SELECT_DEVICE_REMINDER_KEY, true)) {
            mDialogFragment = Gen_ShowMessageDialog(R.string.title_popup_bluetooth_disable,
                    getString(R.string.first_select_device_click), R.drawable.info_blanc, true);
            mDialogFragment.setReminder(SELECT_DEVICE_REMINDER_KEY);
            mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogFragment.dismiss();
                }
            });
            mDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * With true, starts a filtered scan if none is running; with false, stops a running one. Other
     * combinations only drop the pending stopScan. For example, tapping refresh while a scan runs
     * starts no new scan.
     */
    private void scanLeDevice(boolean enable) {
        if (scanner == null) {
            return;
        }
        handler.removeCallbacks(stopScan);
        if (enable && !scanning) {
            scanning = true;
            Gen_ShowBottombarWaiting();
            handler.postDelayed(stopScan, SCAN_PERIOD);
            // Only advertisers of CommunicationService.UUID_SERVICE are reported, so other BLE
            // devices never reach the list.
            ScanFilter filter = new ScanFilter.Builder()
                    .setServiceUuid(new ParcelUuid(CommunicationService.UUID_SERVICE)).build();
            scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), scanCallback);
        } else if (!enable && scanning) {
            scanning = false;
            scanner.stopScan(scanCallback);
            Gen_HideBottombarWaiting();
        }
    }

    /**
     * Does nothing until the service is bound (mBounded). A tap on a connected or connecting row
     * disconnects it. A tap on any other row first disconnects every row that is not disconnected,
     * then connects the tapped one, so the list asks for one link at a time.
     */
    private void onDeviceClicked(Device device) {
        if (!mBounded) {
            return;
        }
        scanLeDevice(false);
        try {
            if (device.getStatus() == CommunicationService.STATE_CONNECTED
                    || device.getStatus() == CommunicationService.STATE_CONNECTING) {
                remoteICommunicationService.disconnect();
                // The status is set locally without waiting for the service;
                // disconnectedSuccessfully resets every row again when the service confirms.
                device.setStatus(CommunicationService.STATE_DISCONNECTED);
            } else {
                for (Device other : devices) {
                    if (other.getStatus() != CommunicationService.STATE_DISCONNECTED) {
                        remoteICommunicationService.disconnect();
                        other.setStatus(CommunicationService.STATE_DISCONNECTED);
                    }
                }
                // Marked connecting so the row shows progress and a second tap disconnects it;
                // notificationDeviceConnected refreshes the list once the link is made.
                device.setStatus(CommunicationService.STATE_CONNECTING);
                remoteICommunicationService.connect(device);
            }
        } catch (RemoteException e) {
            // A failed remote call is only logged. The statuses set above stay as they are, and
            // the list is refreshed anyway.
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scan stops whenever the screen leaves the foreground, so it never runs behind
        // another screen.
        scanLeDevice(false);
    }

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }
}
