/*
 * Runs the app's Bluetooth Low Energy link as a bound Android service. Clients bind, register AIDL
 * callbacks and call connect, which opens a GATT connection; its callbacks run service discovery,
 * start a 10 s keep-alive loop, announce the connected address and request the serial number and
 * instrument name. Reads and writes go through the static queue in getCharacteristic, with one
 * operation in flight at a time, under a 10 s watchdog that clears the queue and disconnects when
 * it expires. Each completed operation goes to the ReceivedCommands parser. The service's own
 * mCallback sits in the same RemoteCallbackList as client callbacks and sends string events to the
 * FSMBundle machine. Connection state, the queue, device details and FSM inputs are static, and
 * mCallbacks, rc and the watchdog exist only after onCreate.
 */
package logger.iop.com.communication;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import logger.iop.com.activities.RealTimeActivity;
import logger.iop.com.models.Channel;
import logger.iop.com.models.Device;
import logger.iop.com.models.FSMBundle;
import logger.iop.com.models.RealTimeMeasurement;

/**
 * Connection state lives in static fields, shared by every instance and read by the static
 * getCharacteristic and getters; only the Bluetooth manager and adapter are per instance, set in
 * initialize.
 */
public class CommunicationService extends Service {

    private static final String TAG = CommunicationService.class.getSimpleName();
    public final static String ACTION_GATT_CONNECTED = "com.ble.connection.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_CONNECTING = "com.ble.connection.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_DISCONNECTED = "com.ble.connection.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.ble.connection.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.ble.connection.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.ble.connection.EXTRA_DATA";
    public final static String CONNECTED_DEVICE = "com.ble.connection.CONNECTED_DEVICE";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /**
     * Holds the client callbacks plus mCallback; null until onCreate, and static so the watchdog
     * and GATT callbacks can reach it.
     */
    public static RemoteCallbackList<ICommunicationServiceCallBack> mCallbacks;
    /**
     * Parser for completed reads and writes; created in onCreate and null-checked by both GATT
     * completion callbacks.
     */
    public static ReceivedCommands rc;
    public static Device remoteDevice;
    public static ConditionVariable conditionVariable = new ConditionVariable();
    /**
     * Null whenever no state machine is active, so each handler in mCallback checks it before
     * sending an event.
     */
    public static FSMBundle machine = null;
    public static String mBluetoothDeviceName = "";
    public static Intent serviceIntent;
    /**
     * Written by rtmConfigTAGReceived and compared with RealTimeMeasurement.TAG in
     * rtmBundleReceived to detect a changed device configuration.
     */
    public static int config_TAG = 0;
    /**
     * Holds one of the STATE_ values; written on the GATT callback thread and read by the
     * keep-alive runnable on the main thread.
     */
    public static int mConnectionState;
    public static BluetoothGatt mBluetoothGatt;
    /**
     * Serves both as the 10 s watchdog and as the lock for the command queue; it is created in
     * onCreate, so getCharacteristic and disconnectBLE need onCreate to have run.
     */
    public static CountDownTimer countDownTimer;
    static List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
    static List<Boolean> characteristicsCommands = new ArrayList<>();
    public static final UUID UUID_SERVICE = UUID.fromString(SampleGattAttributes.SERVICE);
    /**
     * Emptied in rtmBundleReceived when the device TAG changes, and passed to initializeChannels
     * when channel SIDs arrive.
     */
    public static ArrayList<Channel> ChannelList = new ArrayList<>();
    public static String deviceSerial ="";
    public static String connectedInstrumentName ="";
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    /**
     * In-process handler set that onCreate registers into mCallbacks; most methods log, store a
     * decoded value where needed and forward one named event to machine.
     */
    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        @Override
        public void rtmCapabilityReceived(String characteristic) throws RemoteException {
            Log.e(TAG, "Capability Received  " + characteristic);
            // The decimal string is parsed and rewritten in binary, whose first digit is the
            // highest set bit. "5" gives "101" and passes, while "0" gives "0" and logs Error. Any
            // positive value passes, and non-numeric text throws NumberFormatException.
            String cap = Integer.toBinaryString(Integer.parseInt(characteristic));
            Log.e(TAG, "int " + cap);
            if (cap.charAt(0) == '1') {
                // The machine is gone once the live screen has been left, also while it
                // initialises.
                if (machine != null) {
                    machine.onEvent("Capability Read");
                }
            } else {
                Log.e(TAG, "Error");
            }
        }

        @Override
        public void rtmLockSetSuccessReceived(String characteristic) throws RemoteException {
            Log.e(TAG, "Lock writen " + characteristic);
            // "1" is tested before "0", so a reply holding both, such as "10", counts as locked; a
            // reply with neither digit sends no event.
            if (characteristic.contains("1")) {
                if (machine != null) {
                    machine.onEvent("Lock Writen");
                }
            } else if (characteristic.contains("0")) {
                if (machine != null) {
                    machine.onEvent("Unlock Writen");
                }
            }
        }

        @Override
        public void rtmLockReceived(String characteristic) throws RemoteException {
            Log.e(TAG, "Lock read " + characteristic);
            // The lock value itself is not examined; any read reply starts the FSM.
            if (machine != null) {
                machine.onEvent("Launch FSM");
            }
        }

        @Override
        public void rtmConfigTAGReceived(String characteristic) throws RemoteException {
            Log.e(TAG, "TAG Recieved " + characteristic);
            // Stored before the event so the FSM and rtmBundleReceived see the new TAG; a
            // non-numeric reply throws before either happens.
            config_TAG = Integer.parseInt(characteristic);
            if (machine != null) {
                machine.onEvent("TAG Read");
            }
        }

        @Override
        public void rtmPeriodReceived(String characteristic) throws RemoteException {
            Log.e(TAG, "Period Recieved " + characteristic);
            if (machine != null) {
                machine.onEvent("Period Read");
            }
        }

        @Override
        public void rtmChannelNumberReceived(String characteristic) throws RemoteException {
            Log.e(TAG, "Channel Number Recieved " + characteristic);
            // Kept in the static FSMBundle.channel_number, so it is set even while machine is
            // null.
            FSMBundle.channel_number = Integer.parseInt(characteristic);
            if (machine != null) {
                machine.onEvent("Channel Number Read");
            }
        }


        @Override
        public void channelSIDReceived(String characteristic) throws RemoteException {
            Log.e(TAG, "Channels SIDs Received " + characteristic);
            // No FSM event is sent here; the machine advances only when channelsDataInitialized
            // reports that the channel data is ready.
            CommunicationInterface cm = new CommunicationInterface();
            cm.initializeChannels(CommunicationService.ChannelList);

        }


        @Override
        public void channelsDataInitialized() throws RemoteException {
            Log.e(TAG, "channelsDataInitialized  ");
            if (machine != null) {
                machine.onEvent("Channel Informations Read");
            }
        }

        @Override
        public void rtmCountReceived(String characteristc) throws RemoteException {
            Log.e(TAG, "Count Received " + characteristc);
            if (machine != null) {
                // A positive count fetches the bundle, otherwise the count is asked for again.
                // Together with rtmBundleReceived this forms a polling loop that stops once
                // machine is null.
                if (Integer.parseInt(characteristc) > 0) {
                    CommunicationInterface cm = new CommunicationInterface();
                    cm.getRTMBundle();
                } else {
                    CommunicationInterface cm = new CommunicationInterface();
                    cm.getRTMCount();
                    Log.e(TAG, "No new data");
                }
            }
        }

        @Override
        public void rtmBundleReceived(String characteristic) throws RemoteException {
            // Cleared on every bundle and set again only when the TAG mismatch below forces
            // re-initialisation.
            RealTimeActivity.isInitializing = false;
            Log.e(TAG, "Bundle Received " + characteristic);
            if (machine != null) {
                // A mismatch means the device configuration changed since the channels were read.
                // With RealTimeMeasurement.TAG 3 and config_TAG 4, the channel list is emptied and
                // the FSM gets "TAG Changed". When they match, polling continues with another
                // count request.
                if (RealTimeMeasurement.TAG != config_TAG) {
                    RealTimeActivity.isInitializing = true;
                    CommunicationService.ChannelList.clear();
                    machine.onEvent("TAG Changed");
                } else {
                    CommunicationInterface cm = new CommunicationInterface();
                    cm.getRTMCount();
                }
            }
        }

        @Override
        public void serialNumberReceived(String characteristic) throws RemoteException {
            // Returned by getCurrentDeviceSerialNumber; stays "" until the first reply after
            // service discovery.
            deviceSerial = characteristic;
        }

        @Override
        public void instrumentNameReceived(String characteristic) throws RemoteException {
            super.instrumentNameReceived(characteristic);
            connectedInstrumentName = characteristic;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG,"onCreate  ");
        // Static state outlives a destroyed instance, so onCreate resets the connection state and
        // replaces the parser and the callback list.
        mConnectionState = STATE_DISCONNECTED;
        rc = new ReceivedCommands();
        mCallbacks = new RemoteCallbackList<>();
        // Because the service's own handler is registered here, every broadcast over mCallbacks
        // also reaches mCallback.
        mCallbacks.register(mCallback);
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);


        // 10000 ms total with a 1 ms tick interval; onTick is empty, so only onFinish matters.
        countDownTimer = new CountDownTimer(10000, 1) {
            public void onTick(long millisUntilFinished) {
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onFinish() {
                Log.e(TAG,"Counter Timeout ");
                characteristics.clear();
                characteristicsCommands.clear();
                disconnectBLE();

                try {
                    // Iterates from the last index down. finishBroadcast must pair with
                    // beginBroadcast, and the outer catch also covers the IllegalStateException
                    // that beginBroadcast throws if another broadcast is already open.
                    int N = mCallbacks.beginBroadcast();
                    while (N > 0) {
                        N--;
                        try {
                            mCallbacks.getBroadcastItem(N).disconnectedSuccessfully();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e(TAG, "EXCEPTION : " + e.getMessage());
                }
            }
        };
    }

    public class LocalBinder extends Binder {
        CommunicationService getService() {
            return CommunicationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Fills mBluetoothAdapter on every bind; the result is not checked here, but connectDevice
        // refuses to connect while the adapter is null.
        initialize();
        serviceIntent = intent;
        return mBinder;
    }

    /**
     * AIDL entry point returned to binding clients; calls from another process run these methods
     * on binder threads, not the main thread.
     */
    public final ICommunicationService.Stub mBinder = new ICommunicationService.Stub() {

        @Override
        public void registerCallBack(ICommunicationServiceCallBack cb) throws RemoteException {
            if (cb != null) {
                Log.e(TAG,"registerCallBack");
                mCallbacks.register(cb);
            }
        }

        @Override
        public void unregisterCallBack(ICommunicationServiceCallBack cb) throws RemoteException {
            if (cb != null) {
                Log.e(TAG,"unregisterCallBack");
                mCallbacks.unregister(cb);
            }
        }

        @Override
        public synchronized void connect(Device device) throws RemoteException {
            Log.e(TAG, "CONNEXION DEVICE : " + device.toString());
            remoteDevice = device;
            mBluetoothDeviceName = remoteDevice.getName();
            connectDevice(device);
        }

        @Override
        public void disconnect() throws RemoteException {
            disconnectBLE();
        }

        @Override
        public void discoverServices() throws RemoteException {
            discoverBLEServices();
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
       Log.e(TAG,"onUnbind");
        close();
        // Service.onUnbind returns false by default, so a later bind goes through onBind again
        // rather than onRebind.
        return super.onUnbind(intent);
    }

    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e(TAG,"Connected to GATT server.");
                discoverBLEServices();
                keepAlive();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
                mConnectionState = STATE_DISCONNECTED;
                Log.e("Service DISCONNECTED", "ACTION_GATT_DISCONNECTED sent");
                broadcastUpdate(intentAction);

                // Releases this GATT client after any disconnect, whether requested or lost.
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Connected state is set only once services are known, because queued reads and
                // writes look services up on mBluetoothGatt.
                mConnectionState = STATE_CONNECTED;
                remoteDevice.setStatus(STATE_CONNECTED);
                int N = mCallbacks.beginBroadcast();
                while (N > 0) {
                    N--;
                    try {
                        mCallbacks.getBroadcastItem(N).notificationDeviceConnected(remoteDevice.getAddress());
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
                mCallbacks.finishBroadcast();


                for (int i = 0; i < gatt.getServices().size(); i++) {

                    Log.e(TAG," service " + i + " " + gatt.getServices().get(i).getUuid());
                    for (final BluetoothGattCharacteristic gattCharacteristic : gatt.getServices().get(i).getCharacteristics()) {
                        Log.e(TAG," char for service " + i + " " + gattCharacteristic.getUuid());
                    }
                    // Sent inside the loop, once per service: three services give three
                    // broadcasts, and none give none.
                    broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                }

                // Serial number and instrument name are requested only after clients hear of the
                // connection; their replies arrive in serialNumberReceived and
                // instrumentNameReceived.
                CommunicationInterface cm = new CommunicationInterface();
                cm. getSerialNumber();
                cm. getInstrumentName();

            } else {
                // On a discovery error the link is left open and no callback is told; only the
                // state changes.
                mConnectionState = STATE_DISCONNECTED;
                Log.e(TAG, "onServicesDiscovered received error : " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The watchdog is cancelled only if the finished read matches the head's UUID and
                // the head is a read. The head is popped either way, and the next entry, if any,
                // is sent at once. A failed read does nothing and leaves the head in place until
                // the watchdog fires.
                synchronized (countDownTimer) {
                    Log.e("onCharacteristicRead", "on CharacteristicRead success " + characteristic.getUuid() + " Value array = " + Arrays.toString(characteristic.getValue()));
                    if (characteristics.size() > 0 && characteristics.get(0).getUuid().equals(characteristic.getUuid()) && !characteristicsCommands.get(0)) {
                        Log.e(TAG, "onCharacteristicRead cancel countDownTimer");
                        countDownTimer.cancel();
                    }
                   if (rc != null) {
                        rc.parseRecievedCharacteristic(characteristic);
                    }
                       if (characteristics.size() > 0) {
                       characteristics.remove(0);
                       characteristicsCommands.remove(0);
                   }
                    if (characteristics.size() > 0) {
                        getCharacteristic(null, false);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                synchronized (countDownTimer) {
                    Log.e(TAG, "onCharacteristicWrite success UUID " + characteristic.getUuid() + " Value " + Arrays.toString(characteristic.getValue()));

                    // Cancels only for a head marked as a write; for example, a head that is a
                    // read of the same UUID leaves the watchdog running.
                    if (characteristics.size() > 0 && characteristics.get(0).getUuid().equals(characteristic.getUuid()) && characteristicsCommands.get(0)) {
                        Log.e(TAG, "onCharacteristicWrite cancel countDownTimer");
                        countDownTimer.cancel();
                    }
                    if (rc != null) {
                        rc.parseWritenCharacteristic(characteristic);
                    }
                   if (characteristics.size()>0){
                   characteristics.remove(0);
                   characteristicsCommands.remove(0);}

                    if (characteristics.size() > 0) {
                        getCharacteristic(null, false);
                    }
                }
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                // Failures are only logged: the head stays queued, nothing sends the next entry,
                // and the watchdog disconnects 10 s after its last start.
                Log.e(TAG, "onCharacteristicWrite failure UUID " + characteristic.getUuid());
            } else {
                Log.e(TAG, "onCharacteristicWrite failure UUID status " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "onCharacteristicChanged");
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        Log.e(TAG, "broadcastUpdate()");

        final byte[] data = characteristic.getValue();
        Log.e(TAG, "data.length: " + data.length);
        Log.e(TAG, "data : " + data);
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data) {
                stringBuilder.append(String.format("%02X ", byteChar));
                Log.e(TAG, String.format("%02X ", byteChar));
            }
            // The extra holds the bytes decoded in the platform charset, a newline, then a hex
            // dump: bytes 0x41 0x42 give "AB\n41 42 ". A negative byte prints as two digits, so -1
            // becomes "FF ".
            intent.putExtra(EXTRA_DATA, new String(data) + "\n" + stringBuilder.toString());
        }
        sendBroadcast(intent);
    }

    public void discoverBLEServices() {
        // Only starts discovery, which needs mBluetoothGatt from connectDevice; results arrive in
        // onServicesDiscovered.
        boolean servicesList = mBluetoothGatt.discoverServices();
        Log.e(TAG, "Discover Services started: " + servicesList);
    }

    public boolean connectDevice(Device deviceToConnect) {
        Log.e(TAG, "connecting to " + deviceToConnect.getName());
        // Through the stub, remoteDevice and the argument are the same object, because connect
        // assigns remoteDevice first.
        if (mBluetoothAdapter == null || remoteDevice.getAddress() == null) {
            Log.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        final BluetoothDevice device = remoteDevice.getBTDevice();
        if (device == null) {
            Log.e(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // autoConnect false asks for a direct connection attempt; the outcome arrives in
        // onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.e(TAG, "Trying to create a new connection.");
        remoteDevice = deviceToConnect;
        mConnectionState = STATE_CONNECTING;
        Log.e(TAG, "ACTION_GATT_CONNECTING");
        broadcastUpdate(ACTION_GATT_CONNECTING);

        return true;
    }

    /**
     * Sends "End" to the FSM, empties the queue under its lock, then asks GATT to disconnect. The
     * disconnect finishes later, when onConnectionStateChange broadcasts and closes the client.
     * The state is marked disconnected at once, so keep-alive stops sending.
     */
    public void disconnectBLE() {
        Log.e("service DISCONNECTED", "DISCONNECT()");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }

        if (machine != null) {
            machine.onEvent("End");
        }
        synchronized (countDownTimer) {
            characteristics.clear();
            characteristicsCommands.clear();
        }
        mBluetoothGatt.disconnect();
        mConnectionState = STATE_DISCONNECTED;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Direct read that skips the queue and the watchdog; its completion still arrives in
        // onCharacteristicRead.
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Turns on local delivery of this characteristic's changes to onCharacteristicChanged.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before any connection; afterwards, the services from the latest discovery.
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    public void clearApplicationData() {
        // The parent of the cache directory is the app's data directory. Every entry in it except
        // "lib" is removed recursively, including the cache directory itself.
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Works depth first, because File.delete fails on a non-empty directory. The first failure
     * returns false at once and leaves later siblings and the parent in place; a plain file is
     * simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Issues one GATT operation at a time. The two static lists run in parallel: entry 0 of
     * characteristics is the operation in flight and entry 0 of characteristicsCommands says
     * whether it is a write (true) or a read (false). A non-null argument is appended, and it is
     * sent at once only if the queue was empty. A null argument resends the current head, which
     * the GATT callbacks do after popping a finished entry. The 10 s watchdog is started on every
     * call, including when an entry is only queued. The queue is used both on the main thread and
     * on the thread of the GATT callbacks, so every use holds the watchdog's lock, which the timer
     * itself holds while it runs onFinish.
     */
    public static void getCharacteristic(BluetoothGattCharacteristic characteristic, boolean write) {
        synchronized (countDownTimer) {
            Log.e("onCharacteristicRead", "start getCharacteristic size =  " + characteristics.size());
            if (characteristic != null) {
                if (characteristics.size() > 0) {
                    characteristics.add(characteristic);
                    characteristicsCommands.add(write);
                } else {
                    characteristics.add(characteristic);
                    characteristicsCommands.add(write);
                    if (characteristicsCommands.get(0)) {

                        // The queued value is copied onto the characteristic instance that
                        // mBluetoothGatt holds for the same service and characteristic UUIDs, and
                        // that instance is written. Both UUIDs must be among the discovered
                        // services, or the lookup returns null.
                        mBluetoothGatt.getService(characteristics.get(0).getService().getUuid())
                                .getCharacteristic(characteristics.get(0).getUuid())
                                .setValue(characteristics.get(0).getValue());
                        mBluetoothGatt.writeCharacteristic(mBluetoothGatt.getService(characteristics.get(0).getService().getUuid())
                                .getCharacteristic(characteristics.get(0).getUuid()));

                    } else {
                        mBluetoothGatt.readCharacteristic(characteristics.get(0));
                    }
                    Log.e("onCharacteristicRead", "start last getCharacteristic readCharacteristic " + characteristics.get(0).getUuid());
                }
            } else {
                // Requires a non-empty queue, which the completion callbacks check before calling;
                // the head is reissued as a write or a read according to its stored flag.
                if (characteristics.get(0) != null) {
                    if (characteristicsCommands.get(0)) {
                        mBluetoothGatt.getService(characteristics.get(0).getService().getUuid())
                                .getCharacteristic(characteristics.get(0).getUuid())
                                .setValue(characteristics.get(0).getValue());
                        mBluetoothGatt.writeCharacteristic(mBluetoothGatt.getService(characteristics.get(0).getService().getUuid())
                                .getCharacteristic(characteristics.get(0).getUuid()));

                    } else {
                        mBluetoothGatt.readCharacteristic(characteristics.get(0));
                    }
                    Log.e("onCharacteristicRead", "getCharacteristic  readCharacteristic " + characteristics.get(0).getUuid());
                }
            }
            Log.e(TAG, " getCharacteristic if start countDownTimer");
            countDownTimer.start();
        }
    }

    /**
     * Bound to the main looper, so the keep-alive runs on the main thread although keepAlive is
     * called from the GATT callback thread.
     */
    private final Handler keepAliveHandler = new Handler(Looper.getMainLooper());

    public void keepAlive() {

        // One CommunicationInterface is reused by every run of this loop.
        final CommunicationInterface cm = new CommunicationInterface();
        final Handler h = keepAliveHandler;
        // One loop at a time: a new connection replaces the loop of the one before.
        h.removeCallbacksAndMessages(null);
        final Runnable r = new Runnable()
        {
            public void run()
            {
                // Send a request only while connected and the command queue is idle
                if (mConnectionState == STATE_CONNECTED && characteristics.size()==0) {
                    cm.getBluetoothUUIDCodes();
                    Log.e("Service keepAlive", "keeping connection alive");
                }
                // Rescheduled every time, so the loop survives disconnects; only
                // removeCallbacksAndMessages in keepAlive or onDestroy stops it.
                h.postDelayed(this, 10000);// repeat every 10 seconds
            }
        };

        h.postDelayed(r, 10000);// first run after 10 seconds
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Service ", "onDestroy");
        unregisterReceiver(mReceiver);
        // Without this, the self-rescheduling keep-alive would keep running after the service is
        // gone.
        keepAliveHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Reads the first four bytes as a big-endian signed count of seconds since the Unix epoch and
     * formats it in the default time zone. Fewer than four bytes throw
     * ArrayIndexOutOfBoundsException, and a set top bit gives a time before the epoch.
     */
    public String unixToDate(byte[] unixSeconds)
    {

        byte[] bites = {unixSeconds[0], unixSeconds[1], unixSeconds[2], unixSeconds[3]};

        ByteBuffer wrapped1 = ByteBuffer.wrap(bites); // big-endian by default

       int secs = wrapped1.getInt();
        // The long literal keeps the product from overflowing int: for example, 3,000,000 seconds
        // times 1000 exceeds the int range.
        Date date = new Date(secs * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = sdf.format(date);
        System.out.println(formattedDate);
        return formattedDate.toString();
    }


    public int getUINT32 (byte[] bytes) {

        // Only the first four bytes are read, big-endian, into a signed int, so 00 00 01 00 gives
        // 256 and FF FF FF FF gives -1.
        byte[] bites = {bytes[0], bytes[1], bytes[2], bytes[3]};

        ByteBuffer wrapped1 = ByteBuffer.wrap(bites); // big-endian by default

        return  wrapped1.getInt();

    }
  public static String getRemoteDeviceName(){
        return mBluetoothDeviceName;
    }
    public static Device getRemoteDevice(){
        return remoteDevice;
    }
    public static String getCurrentDeviceSerialNumber(){
        return deviceSerial;
    }
    public static String getConnectedInstrumentName(){
        return connectedInstrumentName;
    }


    /**
     * Acts only on STATE_TURNING_OFF, so the link is dropped before the adapter reaches STATE_OFF.
     * A missing state extra yields BluetoothAdapter.ERROR and is ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e(TAG, "*** onReceive action : " + action +"***");
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Log.e("STATE", "state="+state);
                if (BluetoothAdapter.STATE_TURNING_OFF == state) {
                    bluetoothDeviceTurnedOff();
                }
            }
        }
    };

    public void bluetoothDeviceTurnedOff() {
        // disconnectBLE runs first, so the FSM gets "End" and the queue is empty before clients
        // receive notificationBluetoothTurnedOFF.
        disconnectBLE();
        int N = mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                Log.e(TAG,"call notificationBluetoothTurnedOFF callback");
                mCallbacks.getBroadcastItem(N).notificationBluetoothTurnedOFF();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * The manager is looked up once and kept, while the adapter is fetched on every call. A false
     * result leaves mBluetoothAdapter unset or null, so the connect, read and notification methods
     * return early.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }

    }
}
