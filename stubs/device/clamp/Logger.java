/*
 * The logger stand-in (the hardware is a device: it is not rebuilt). It holds the GATT services
 * and characteristics the app uses and answers from its own state; LoggerGatt delivers the answers
 * as a Bluetooth LE link would. A logger in range is found by the app's scan.
 */
package clamp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Logger {

    static final String PREFIX = "223c590b-00b5-45fb-a220-";
    private static final Map<String, Logger> IN_RANGE = new HashMap<>();

    public final String address;
    public String model = "A0675";
    public String instrumentName;
    public byte[] serialNumber = {0x12, 0x34, 0x56, 0x78};
    public byte[] firmwareVersion = {0x01, 0x02, 0x00, 0x07};
    public String guaranteeNumber = "G123456789";
    /** The air-vent surface in m², or null for a logger without it. */
    public Float airVentSurface = 1.5f;
    /** The keyboard lock written by the app (remote mode): 1 locked, 0 free. */
    public int remoteMode;
    /** A silent logger keeps the link but answers no request. */
    public volatile boolean silent;

    private long clockSeconds;
    private long clockSetAt;
    private final Map<String, byte[]> written = new HashMap<>();
    private List<BluetoothGattService> services;

    public Logger(String address, String instrumentName) {
        this.address = address;
        this.instrumentName = instrumentName;
        setClock(System.currentTimeMillis() / 1000);
    }

    static Logger at(String address) {
        return IN_RANGE.get(address);
    }

    /** The name the logger advertises: its model and instrument name. */
    public String advertisedName() {
        return model + "-" + instrumentName;
    }

    /**
     * Puts the logger in range of the phone's Bluetooth LE scan: it advertises the logger service
     * and its name, and accepts a GATT connection.
     */
    public BluetoothDevice putInRange() {
        IN_RANGE.put(address, this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(advertisedName());
        shadowOf(device).setGattConnectionInterceptor(gatt -> LoggerGatt.accept(gatt));
        byte[] name = advertisedName().getBytes(StandardCharsets.UTF_8);
        ByteBuffer advert = ByteBuffer.allocate(3 + 18 + 2 + name.length).order(ByteOrder.LITTLE_ENDIAN);
        advert.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        UUID service = uuid("000100000000");
        advert.put((byte) 17).put((byte) 0x07)
                .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        advert.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advert.array()), -50,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        return device;
    }

    /** The logger's clock, in Unix seconds; it runs with the host's clock. */
    public long clockSeconds() {
        return clockSeconds + (SystemClock.uptimeMillis() - clockSetAt) / 1000;
    }

    public void setClock(long seconds) {
        clockSeconds = seconds;
        clockSetAt = SystemClock.uptimeMillis();
    }

    /** The last bytes the app wrote to that characteristic (last 12 hex digits of its UUID). */
    public byte[] lastWritten(String shortUuid) {
        return written.get(shortUuid);
    }

    static UUID uuid(String shortUuid) {
        return UUID.fromString(PREFIX + shortUuid);
    }

    /**
     * The GATT services, built once: every service and characteristic the app looks up.
     */
    synchronized List<BluetoothGattService> services() {
        if (services == null) {
            services = new ArrayList<>();
            service("000100000000", "000100000002", "000100010010", "000100020004", "000100030020",
                    "000100040020", "000100050020", "000100060004", "00010007000a", "000100100020",
                    "000100200004", "000100300004", "000100310004", "000100400010");
            service("000300000000", "000300010004");
            if (airVentSurface != null) {
                service("000600000000", "000600010002", "000680110004");
            } else {
                service("000600000000", "000600010002");
            }
            service("001000000000", "001000000002", "001000010002", "001000020002", "001000030004",
                    "001000040004", "001000080002", "001000110002", "001000120002", "001000130002",
                    "001000140002", "001000150002", "001000160002", "001000800028");
            service("004000000000", "004000000002", "004000080064", "004000090064", "0040000a0064",
                    "004000100004", "004000110004", "004000120004", "004000130004", "004000180002",
                    "004000210008", "004000220008", "004000230008", "004000300002", "004000310002",
                    "004000320002");
            service("010000000000", "010000000002", "010000010004", "010000020004", "010000030002",
                    "010000040004", "010000080064", "010000100006", "010000200064");
        }
        return services;
    }

    private void service(String serviceUuid, String... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid(serviceUuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : characteristics) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        services.add(service);
    }

    /**
     * The value of a characteristic, from the logger's state.
     */
    synchronized byte[] read(String shortUuid) {
        switch (shortUuid) {
            case "000100010010":
                return text(model, 16);
            case "000100060004":
                return serialNumber.clone();
            case "00010007000a":
                return text(guaranteeNumber, 10);
            case "000100100020":
                return text(instrumentName, 32);
            case "000100300004":
                return firmwareVersion.clone();
            case "000300010004":
                return ByteBuffer.allocate(4).putInt((int) clockSeconds()).array();
            case "000600010002":
                return ByteBuffer.allocate(2).putShort((short) remoteMode).array();
            case "000680110004":
                return ByteBuffer.allocate(4).putFloat(airVentSurface).array();
            default:
                // last four hex digits: the length of the value
                return new byte[Integer.parseInt(shortUuid.substring(8), 16)];
        }
    }

    /**
     * Takes in the bytes the app wrote to a characteristic.
     */
    synchronized void write(String shortUuid, byte[] value) {
        written.put(shortUuid, value);
        switch (shortUuid) {
            case "000100100020":
                instrumentName = new String(value, StandardCharsets.UTF_8);
                break;
            case "000300010004":
                setClock(ByteBuffer.wrap(value).getInt() & 0xFFFFFFFFL);
                break;
            case "000600010002":
                remoteMode = ByteBuffer.wrap(value).getShort();
                break;
            case "000680110004":
                airVentSurface = ByteBuffer.wrap(value).getFloat();
                break;
            default:
                break;
        }
    }

    static byte[] text(String value, int length) {
        byte[] bytes = new byte[length];
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(utf8, 0, bytes, 0, Math.min(length, utf8.length));
        return bytes;
    }
}
