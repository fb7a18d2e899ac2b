/*
 * Part of the logger stand-in (the hardware is not rebuilt): the GATT link to a logger in range,
 * as a Robolectric shadow of BluetoothGatt. Every answer comes later on the main looper, one per
 * request and in request order, as a Bluetooth LE link delivers them; a read answers from the
 * logger's state, a write hands the logger the bytes written and echoes the same characteristic.
 */
package clamp;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

@Implements(BluetoothGatt.class)
public class LoggerGatt extends ShadowBluetoothGatt {

    /** How long an answer takes, in milliseconds. */
    public static final long ANSWER_DELAY = 20;

    @RealObject
    private BluetoothGatt gatt;
    private boolean linked;
    private long lastAnswer;

    /** A new connection to a logger in range: it is accepted. */
    static void accept(BluetoothGatt gatt) {
        LoggerGatt link = Shadow.extract(gatt);
        link.linked = true;
        link.answer(() -> link.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED));
    }

    private Logger logger() {
        return Logger.at(gatt.getDevice().getAddress());
    }

    private static String shortUuid(UUID uuid) {
        return uuid.toString().substring(Logger.PREFIX.length());
    }

    /**
     * Runs the answer after the previous one, later on the main looper, while the link is up.
     */
    private void answer(Runnable runnable) {
        long now = SystemClock.uptimeMillis();
        lastAnswer = Math.max(now, lastAnswer) + ANSWER_DELAY;
        new Handler(Looper.getMainLooper()).postAtTime(() -> {
            if (linked) {
                runnable.run();
            }
        }, lastAnswer);
    }

    @Implementation
    protected boolean discoverServices() {
        int status = logger().failsDiscovery ? BluetoothGatt.GATT_FAILURE : BluetoothGatt.GATT_SUCCESS;
        answer(() -> getGattCallback().onServicesDiscovered(gatt, status));
        return true;
    }

    @Implementation
    protected List<BluetoothGattService> getServices() {
        return logger().services();
    }

    @Implementation
    protected BluetoothGattService getService(UUID uuid) {
        for (BluetoothGattService service : logger().services()) {
            if (service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }

    @Implementation
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        Logger logger = logger();
        if (!logger.silent) {
            answer(() -> {
                characteristic.setValue(logger.read(shortUuid(characteristic.getUuid())));
                getGattCallback().onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            });
        }
        return true;
    }

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        Logger logger = logger();
        if (!logger.silent) {
            byte[] value = characteristic.getValue().clone();
            answer(() -> {
                logger.write(shortUuid(characteristic.getUuid()), value);
                getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            });
        }
        return true;
    }

    @Implementation
    protected void disconnect() {
        if (!linked) {
            return;
        }
        BluetoothGattCallback callback = getGattCallback();
        linked = false;
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onConnectionStateChange(gatt,
                BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED), ANSWER_DELAY);
    }

    @Implementation
    protected void close() {
        linked = false;
    }
}
