/*
 * Part of the logger stand-in (the hardware is not rebuilt): writes the .icp session files it
 * stores, in the layout that logger.iop.com.parser.ParsingActivity documents and reads.
 */
package clamp;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class IcpFile {

    /** A channel of a file: its name, unit, data format code and multiply factor. */
    public static final class Column {
        final String name;
        final String unit;
        final int format;
        final float factor;

        public Column(String name, String unit, int format, float factor) {
            this.name = name;
            this.unit = unit;
            this.format = format;
            this.factor = factor;
        }
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private IcpFile(String app, String model) {
        out.write(fixed("ICP1", 4), 0, 4);
        out.write(fixed(app, 4), 0, 4);
        entry(0x0001, 0x0001, fixed(model, 16));
    }

    /**
     * A recording: raw[n][k] is the raw value of channel k in record n.
     */
    public static byte[] recording(String model, String sessionName, long startSeconds, int stepSeconds,
                                   Column[] columns, double[][] raw) {
        IcpFile file = new IcpFile("REC", model);
        file.entry(0x0040, 0x0008, fixed(sessionName, 100));
        file.entry(0x0040, 0x0010, ByteBuffer.allocate(4).putInt((int) startSeconds).array());
        long stop = startSeconds + (long) Math.max(0, raw.length - 1) * stepSeconds;
        file.entry(0x0040, 0x0011, ByteBuffer.allocate(4).putInt((int) stop).array());
        file.entry(0x0040, 0x0012, ByteBuffer.allocate(4).putInt((int) (stop - startSeconds)).array());
        file.entry(0x0040, 0x0013, ByteBuffer.allocate(4).putInt(stepSeconds * 1000).array());
        file.entry(0x0010, 0x0008, ByteBuffer.allocate(2).putShort((short) columns.length).array());
        file.channels(columns);
        file.end();
        for (double[] record : raw) {
            for (int k = 0; k < columns.length; k++) {
                file.value(columns[k].format, record[k]);
            }
        }
        return file.out.toByteArray();
    }

    /**
     * A map ("MAP") or objects ("OBJ") file: slots has six places, null where no channel is;
     * record n is at times[n] (Unix s) with raw[n][k] for each channel present.
     */
    public static byte[] records(String app, String model, Column[] slots, long[] times, double[][] raw) {
        IcpFile file = new IcpFile(app, model);
        file.channels(slots);
        file.end();
        for (int n = 0; n < times.length; n++) {
            file.out.write(ByteBuffer.allocate(4).putInt((int) times[n]).array(), 0, 4);
            for (int k = 0; k < slots.length; k++) {
                if (slots[k] != null) {
                    file.value(slots[k].format, raw[n][k]);
                }
            }
        }
        return file.out.toByteArray();
    }

    private void channels(Column[] columns) {
        for (int k = 0; k < columns.length; k++) {
            Column c = columns[k];
            if (c == null) {
                continue;
            }
            entry(0x0020 + k, 0x0001, fixed(c.name, 64));
            entry(0x0020 + k, 0x0020, fixed(c.unit, 32));
            entry(0x0020 + k, 0x0022, ByteBuffer.allocate(2).putShort((short) c.format).array());
            entry(0x0020 + k, 0x0024, ByteBuffer.allocate(4).putFloat(c.factor).array());
        }
    }

    private void entry(int dir, int elem, byte[] value) {
        ByteBuffer header = ByteBuffer.allocate(6).putShort((short) dir).putShort((short) elem)
                .putShort((short) value.length);
        out.write(header.array(), 0, 6);
        out.write(value, 0, value.length);
    }

    private void end() {
        out.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0}, 0, 6);
    }

    private void value(int format, double v) {
        ByteBuffer b = ByteBuffer.allocate(8);
        put(b, format, v);
        out.write(b.array(), 0, b.position());
    }

    /** Puts a raw value in that data format. */
    static void put(ByteBuffer buffer, int format, double raw) {
        switch (format) {
            case 0x2: case 0x3: buffer.put((byte) (long) raw); break;
            case 0x8: case 0x9: buffer.putShort((short) (long) raw); break;
            case 0x10: case 0x11: buffer.putInt((int) (long) raw); break;
            case 0x20: case 0x21: buffer.putLong((long) raw); break;
            case 0x100: buffer.putFloat((float) raw); break;
            case 0x101: buffer.putDouble(raw); break;
            default: throw new IllegalArgumentException("unknown data format " + format);
        }
    }

    /** The text in UTF-8, NUL-padded to that length. */
    static byte[] fixed(String text, int length) {
        byte[] bytes = new byte[length];
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(utf8, 0, bytes, 0, Math.min(length, utf8.length));
        return bytes;
    }
}
