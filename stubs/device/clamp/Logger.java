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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
    /** A logger whose service discovery fails. */
    public boolean failsDiscovery;

    /** The live-measurement channels, at most six. */
    private List<Channel> channels = new ArrayList<>();
    /** The TAG of the channel set: it changes with the set, from 1 to 15. */
    private int rtmTag = 1;
    /** A new sample is taken every RTM period of the logger's clock. */
    public int rtmPeriodMillis = 1000;
    private int rtmLock;
    private long lastSampleSent;

    /** The memory of the logger, in bytes: its files use it. */
    public long memorySize = 8L * 1024 * 1024;
    /** The session the app programmed last, or null. */
    public Session session;
    private final List<StoredFile> files = new ArrayList<>();
    private int fileIndex;
    private int fileOffset;
    private int chunkLength = 60;
    private byte[] openFile = new byte[0];

    private long clockSeconds;
    private long clockSetAt;
    private final Map<String, byte[]> written = new HashMap<>();
    private final Map<String, Integer> reads = new HashMap<>();
    private List<BluetoothGattService> services;

    public Logger(String address, String instrumentName) {
        this.address = address;
        this.instrumentName = instrumentName;
        setClock(System.currentTimeMillis() / 1000);
        channels.add(new Channel("Temperature", "°C", 0x9, 0.01f, 85f, -40f, 21.5, 2.0, 600));
        channels.add(new Channel("Humidity", "%RH", 0x8, 0.1f, 100f, 0f, 45.0, 5.0, 900));
    }

    /**
     * A channel of the live measurements: its name, unit, data format code, multiply factor and
     * range, and its simulated sensor, whose reading at a time of the logger's clock is
     * offset + amplitude * sin(2 pi t / cycle). A reading out of range, or a disconnected sensor,
     * shows in the channel's status.
     */
    public static class Channel {
        public final String name;
        public final String unit;
        public final int format;
        public final float factor;
        public final float overRange;
        public final float underRange;
        final double offset;
        final double amplitude;
        final double cycleSeconds;
        public boolean disconnected;

        public Channel(String name, String unit, int format, float factor, float overRange, float underRange,
                       double offset, double amplitude, double cycleSeconds) {
            this.name = name;
            this.unit = unit;
            this.format = format;
            this.factor = factor;
            this.overRange = overRange;
            this.underRange = underRange;
            this.offset = offset;
            this.amplitude = amplitude;
            this.cycleSeconds = cycleSeconds;
        }

        /** The raw number the sensor gives at that time (Unix ms): the reading over the factor. */
        public double rawAt(long millis) {
            double reading = offset + amplitude * Math.sin(2 * Math.PI * (millis / 1000.0) / cycleSeconds);
            double raw = reading / factor;
            return format == 0x100 || format == 0x101 ? raw : Math.round(raw);
        }

        int statusAt(long millis) {
            double reading = rawAt(millis) * factor;
            return (reading > overRange || reading < underRange ? 0x01 : 0) | (disconnected ? 0x10 : 0);
        }
    }

    /**
     * A recording session the app programmed: the logger records its channels from start to
     * stop (Unix s) every period, unless a stop request ends it sooner.
     */
    public class Session {
        public final String name;
        public final long start;
        public long stop;
        public final int periodMillis;
        final List<Channel> recorded;

        Session(String name, long start, long stop, int periodMillis) {
            this.name = name;
            this.start = start;
            this.stop = stop;
            this.periodMillis = periodMillis;
            this.recorded = new ArrayList<>(channels);
        }

        /** Whether it is programmed or recording: its stop time has not come. */
        public boolean isRecording() {
            return clockSeconds() < stop;
        }

        /** The .icp file of what it has recorded so far. */
        byte[] file() {
            int step = Math.max(1, periodMillis / 1000);
            long end = Math.min(stop, clockSeconds());
            int samples = end < start ? 0 : (int) ((end - start) / step) + 1;
            return recording(name, start, step, recorded, samples);
        }
    }

    /** A file of the logger's file table; a deleted one keeps its place, empty. */
    private static class StoredFile {
        String name;
        Session session;
        byte[] content;

        byte[] bytes() {
            return session != null ? session.file() : content;
        }

        int attributes() {
            // 0x0002: hidden, a recording that goes on
            return session != null && session.isRecording() ? 0x0002 : 0;
        }
    }

    /** The names in the file table, deleted files left out. */
    public synchronized List<String> fileNames() {
        List<String> names = new ArrayList<>();
        for (StoredFile file : files) {
            if (file.name != null) {
                names.add(file.name);
            }
        }
        return names;
    }

    /** The content of a file in the table, or null. */
    public synchronized byte[] file(String name) {
        for (StoredFile file : files) {
            if (name.equals(file.name)) {
                return file.bytes();
            }
        }
        return null;
    }

    /**
     * Records the logger's channels in a finished session file: samples every step seconds from
     * start (Unix s), named after its start.
     */
    public synchronized String record(String sessionName, long start, int stepSeconds, int samples) {
        StoredFile file = new StoredFile();
        file.name = "REC" + fileDate(start) + ".icp";
        file.content = recording(sessionName, start, stepSeconds, channels, samples);
        files.add(file);
        return file.name;
    }

    /**
     * Stores a map ("MAP") or the objects file ("OBJ"): one record of the logger's channels at
     * each of the times (Unix s).
     */
    public synchronized String recordPoints(String app, long... times) {
        IcpFile.Column[] slots = new IcpFile.Column[6];
        double[][] raw = new double[times.length][6];
        for (int k = 0; k < channels.size(); k++) {
            Channel c = channels.get(k);
            slots[k] = new IcpFile.Column(c.name, c.unit, c.format, c.factor);
            for (int n = 0; n < times.length; n++) {
                raw[n][k] = c.rawAt(times[n] * 1000);
            }
        }
        StoredFile file = new StoredFile();
        file.name = "OBJ".equals(app) ? "objects.icp" : "MAP" + fileDate(times[0]) + ".icp";
        file.content = IcpFile.records(app, model, slots, times, raw);
        files.removeIf(f -> file.name.equals(f.name));
        files.add(file);
        return file.name;
    }

    private byte[] recording(String sessionName, long start, int stepSeconds, List<Channel> set, int samples) {
        IcpFile.Column[] columns = new IcpFile.Column[set.size()];
        double[][] raw = new double[samples][set.size()];
        for (int k = 0; k < set.size(); k++) {
            Channel c = set.get(k);
            columns[k] = new IcpFile.Column(c.name, c.unit, c.format, c.factor);
            for (int n = 0; n < samples; n++) {
                raw[n][k] = c.rawAt((start + (long) n * stepSeconds) * 1000);
            }
        }
        return IcpFile.recording(model, sessionName, start, stepSeconds, columns, raw);
    }

    private static String fileDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd_HH'H'mm'M'ss").format(new Date(seconds * 1000));
    }

    private long memoryUsed() {
        long used = 0;
        for (StoredFile file : files) {
            used += file.name == null ? 0 : file.bytes().length;
        }
        return used;
    }

    private StoredFile indexed() {
        return fileIndex >= 0 && fileIndex < files.size() ? files.get(fileIndex) : new StoredFile();
    }

    public List<Channel> channels() {
        return channels;
    }

    /**
     * Gives the logger another channel set, as a configuration change does: its TAG changes.
     */
    public synchronized void setChannels(Channel... set) {
        channels = new ArrayList<>(Arrays.asList(set));
        rtmTag = rtmTag % 15 + 1;
    }

    /** The number of the latest sample taken, counted from the clock's start. */
    private long latestSample() {
        return clockMillis() / rtmPeriodMillis;
    }

    /** The time (Unix ms) of the latest sample taken. */
    public long latestSampleTime() {
        return latestSample() * rtmPeriodMillis;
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
        return clockMillis() / 1000;
    }

    long clockMillis() {
        return clockSeconds * 1000 + SystemClock.uptimeMillis() - clockSetAt;
    }

    public void setClock(long seconds) {
        clockSeconds = seconds;
        clockSetAt = SystemClock.uptimeMillis();
    }

    /** How many times the app has read that characteristic (last 12 hex digits of its UUID). */
    public int reads(String shortUuid) {
        return reads.getOrDefault(shortUuid, 0);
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
            for (int k = 1; k <= 6; k++) {
                String id = "001" + k;
                service(id + "00000000", id + "00010040", id + "00020002", id + "00030020", id + "00040002",
                        id + "00200020", id + "00210002", id + "00220002", id + "00230008", id + "00240004",
                        id + "00250004", id + "00260004");
            }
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
        reads.merge(shortUuid, 1, Integer::sum);
        switch (shortUuid) {
            case "000100010010":
                return IcpFile.fixed(model, 16);
            case "000100060004":
                return serialNumber.clone();
            case "00010007000a":
                return IcpFile.fixed(guaranteeNumber, 10);
            case "000100100020":
                return IcpFile.fixed(instrumentName, 32);
            case "000100300004":
                return firmwareVersion.clone();
            case "000300010004":
                return ByteBuffer.allocate(4).putInt((int) clockSeconds()).array();
            case "000600010002":
                return ByteBuffer.allocate(2).putShort((short) remoteMode).array();
            case "000680110004":
                return ByteBuffer.allocate(4).putFloat(airVentSurface).array();
            case "001000000002":
                return new byte[]{0x00, 0x01};
            case "001000010002":
                return new byte[]{0x00, (byte) rtmLock};
            case "001000020002":
                long count = latestSample() - lastSampleSent;
                return ByteBuffer.allocate(2).putShort((short) Math.max(0, Math.min(0x7FFF, count))).array();
            case "001000030004":
                return ByteBuffer.allocate(4).putInt(rtmTag).array();
            case "001000040004":
                return ByteBuffer.allocate(4).putInt(rtmPeriodMillis).array();
            case "001000080002":
                return ByteBuffer.allocate(2).putShort((short) channels.size()).array();
            case "001000800028":
                return bundle();
            case "004000180002":
                return new byte[]{0x00, (byte) (session != null && session.isRecording() ? 0x04 : 0x00)};
            case "004000210008":
                return ByteBuffer.allocate(8).putLong(memorySize).array();
            case "004000220008":
                return ByteBuffer.allocate(8).putLong(memoryUsed()).array();
            case "010000000002":
                return new byte[]{0x00, 0x01};
            case "010000010004":
                return ByteBuffer.allocate(4).putInt(files.size()).array();
            case "010000080064":
                return IcpFile.fixed(indexed().name == null ? "" : indexed().name, 100);
            case "010000030002":
                return ByteBuffer.allocate(2).putShort((short) indexed().attributes()).array();
            case "010000040004":
                return ByteBuffer.allocate(4).putInt(indexed().name == null ? 0 : indexed().bytes().length).array();
            case "010000200064":
                int length = Math.max(0, Math.min(chunkLength, openFile.length - fileOffset));
                ByteBuffer chunk = ByteBuffer.allocate(100).putShort((short) length).put(openFile, fileOffset, length);
                fileOffset += length;
                return chunk.array();
            default:
                if (shortUuid.startsWith("001") && !shortUuid.startsWith("0010")) {
                    return channelAttribute(shortUuid);
                }
                if (shortUuid.startsWith("0010001")) {
                    // the SID of channel k: its service 0x001k
                    return new byte[]{0x00, (byte) (0x10 + Character.digit(shortUuid.charAt(7), 16))};
                }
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
            case "001000010002":
                rtmLock = value[0];
                break;
            case "001000020002":
                lastSampleSent = latestSample();
                break;
            case "004000310002":
                sessionRequest(value[1]);
                break;
            case "010000020004":
                fileIndex = ByteBuffer.wrap(value).getInt();
                openFile = new byte[0];
                fileOffset = 0;
                break;
            case "010000100006":
                fileCommand(value);
                break;
            default:
                break;
        }
    }

    /**
     * 1 creates the session from the name, start, stop and period written before it; 2 stops the
     * session that records.
     */
    private void sessionRequest(int request) {
        if (request == 1) {
            program(new String(written.get("004000080064"), StandardCharsets.UTF_8),
                    ByteBuffer.wrap(written.get("004000100004")).getInt() & 0xFFFFFFFFL,
                    ByteBuffer.wrap(written.get("004000110004")).getInt() & 0xFFFFFFFFL,
                    ByteBuffer.wrap(written.get("004000130004")).getInt());
        } else if (request == 2 && session != null && session.isRecording()) {
            session.stop = clockSeconds();
        }
    }

    /**
     * Programs a session, as the app's create request does: it records from start to stop (Unix s)
     * every period, in a new file of the table.
     */
    public synchronized void program(String sessionName, long start, long stop, int periodMillis) {
        session = new Session(sessionName, start, stop, periodMillis);
        StoredFile file = new StoredFile();
        file.name = "REC" + fileDate(session.start) + ".icp";
        file.session = session;
        files.add(file);
    }

    /**
     * On the file at the current index: 1 opens it, 2 (with the chunk length) reads it from its
     * start, 5 closes it, 8 deletes it (its place in the table stays, empty).
     */
    private void fileCommand(byte[] command) {
        StoredFile file = indexed();
        switch (command[1]) {
            case 1:
            case 2:
                openFile = file.name == null ? new byte[0] : file.bytes();
                fileOffset = 0;
                if (command.length >= 6) {
                    chunkLength = ByteBuffer.wrap(command, 2, 4).getInt();
                }
                break;
            case 5:
                openFile = new byte[0];
                break;
            case 8:
                file.name = null;
                file.session = null;
                file.content = null;
                break;
            default:
                break;
        }
    }

    /**
     * The latest sample: TAG, time (Unix s), period (ms), one value a channel in its format, then a
     * status a channel.
     */
    private byte[] bundle() {
        lastSampleSent = latestSample();
        long time = lastSampleSent * rtmPeriodMillis;
        ByteBuffer bundle = ByteBuffer.allocate(12 + channels.size() * 10);
        bundle.putInt(rtmTag).putInt((int) (time / 1000)).putInt(rtmPeriodMillis);
        for (Channel channel : channels) {
            IcpFile.put(bundle, channel.format, channel.rawAt(time));
        }
        for (Channel channel : channels) {
            bundle.putShort((short) channel.statusAt(time));
        }
        return Arrays.copyOf(bundle.array(), bundle.position());
    }

    /**
     * An attribute of live channel k, from the service 0x001k; its numbers are little-endian.
     */
    private byte[] channelAttribute(String shortUuid) {
        int k = Character.digit(shortUuid.charAt(3), 16);
        String element = shortUuid.substring(4, 8);
        int length = Integer.parseInt(shortUuid.substring(8), 16);
        if (k > channels.size()) {
            return new byte[length];
        }
        Channel channel = channels.get(k - 1);
        switch (element) {
            case "0001": return IcpFile.fixed(channel.name, length);
            case "0002": return new byte[]{(byte) k, 0x00};
            case "0020": return IcpFile.fixed(channel.unit, length);
            case "0021": return new byte[]{0x01, 0x00};
            case "0022": return littleEndian(2).putShort((short) channel.format).array();
            case "0023": return littleEndian(8).putDouble(channel.rawAt(latestSampleTime()) * channel.factor).array();
            case "0024": return littleEndian(4).putFloat(channel.factor).array();
            case "0025": return littleEndian(4).putFloat(channel.overRange).array();
            case "0026": return littleEndian(4).putFloat(channel.underRange).array();
            default: return new byte[length];
        }
    }

    private static ByteBuffer littleEndian(int length) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }
}
