/*
 * Decodes a real-time measurement bundle into static fields and into the channel objects held by
 * CommunicationService. The bundle starts with three 4-byte big-endian integers (tag, timestamp,
 * period). Next comes one value per channel, whose width and type come from that channel's
 * quantity format code. Last comes one 2-byte status per channel. Channel count and order come
 * from CommunicationService.machine.channel_number and ChannelList, so both must be set up before
 * parseBundle is called. Each length check returns early, keeping whatever was already written to
 * the fields and channels.
 */
package logger.iop.com.models;

import android.util.Log;

import java.nio.ByteBuffer;

import logger.iop.com.communication.CommunicationService;

/**
 * Hold the real time measurement bundle
 */
public class RealTimeMeasurement {
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // Attributes.


    //  ----------- Logger  -----------
    /**
     * Class tag.
     */
    private static final String log_tag = RealTimeMeasurement.class.getName();

    //----------- Real time Measurement Area -----------
    /**
     * The RTM message tag
     */
    public static int TAG;
    /**
     * The RTM message timestamp
     */
    public static int timestamp;
    /**
     * The RTM message period
     */
    public static int period;

    /**
     * The RTM message measure
     */
    public static float measure;
    /**
     * The RTM message status
     */
    public static int status;


    // ------------------------------------------------------------------------
    // Methods.

    // ============================ Logic ==================================================
    public static void parseBundle(byte[] bundle)
    {
        // Read offset into the bundle. Each field advances it by its own width, so the channel and
        // status sections have no fixed offsets and depend on every earlier channel's format.
        int currentPtr = 0;

        // The 12 bytes cover the tag, timestamp and period. A null or shorter bundle leaves all
        // fields and channels unchanged.
        if (!hasBytes(bundle, currentPtr, 12)) {
            Log.e(log_tag, "RTM bundle too short");
            return;
        }

        // ---------- RTM TAG ----------
        byte[] TAGValue = {bundle[currentPtr], bundle[currentPtr + 1], bundle[currentPtr + 2], bundle[currentPtr + 3]};
        // ByteBuffer reads big-endian by default, so bytes 00 00 01 2C give 300.
        TAG = ByteBuffer.wrap(TAGValue).getInt();
        Log.e(log_tag, "TAG = " + TAG);
        currentPtr += 4;

        // ---------- RTM TIMESTAMP ----------
        byte[] TimestampValue = {bundle[currentPtr], bundle[currentPtr + 1], bundle[currentPtr + 2], bundle[currentPtr + 3]};
        timestamp = ByteBuffer.wrap(TimestampValue).getInt();
        Log.e(log_tag, "Timestamp = " + timestamp);
        currentPtr += 4;

        // ---------- RTM PERIOD ----------
        byte[] PeriodValue = {bundle[currentPtr], bundle[currentPtr + 1], bundle[currentPtr + 2], bundle[currentPtr + 3]};
        period = ByteBuffer.wrap(PeriodValue).getInt();
        Log.e(log_tag, "Period = " + period);
        currentPtr += 4;

        // ---------- RTM Channel Value ----------
        for (int i = 0; i < CommunicationService.machine.channel_number; i++) {

            // Cast the channel quantity in the correct data type
            CommunicationService.ChannelList.get(i).getQuantityDataFormatCode();
            // Checks there is room for this channel's value before reading it. A short bundle
            // stops here with earlier channels already updated. A format code formatSize does not
            // know has size 0, so it passes this check and reaches the default case below.
            if (!hasBytes(bundle, currentPtr, formatSize(CommunicationService.ChannelList.get(i).getQuantityDataFormatCode()))) {
                Log.e(log_tag, "RTM bundle too short for channel " + i);
                return;
            }
            // Each case decodes the raw value, multiplies it by the channel's factor, stores it in
            // measure and on the channel, then advances by the value's width. Example: uint16
            // bytes 01 2C with a factor of 0.1 give 300 × 0.1 = 30.0.
            switch (CommunicationService.ChannelList.get(i).getQuantityDataFormatCode()) {
                case 2: // uint8
                    byte[] uint8Value = new byte[1];
                    uint8Value[0] = bundle[currentPtr];
                    // Masking with 0xFF keeps the byte unsigned, so 0xFF reads as 255, not -1.
                    float uint8Float = ByteBuffer.wrap(uint8Value).get() & 0xFF;
                    measure = uint8Float * CommunicationService.ChannelList.get(i).getQuantityMultiplyFactorValue();
                    Log.e(log_tag, "value " + measure);

                    CommunicationService.ChannelList.get(i).setRtmValue(measure);

                    currentPtr += 1;
                    break;
                case 8: // uint16
                    byte[] uint16Value = {bundle[currentPtr], bundle[currentPtr + 1]};
                    // Masking with 0xFFFF turns bytes FF FF into 65535 instead of -1.
                    float uint16Float = ByteBuffer.wrap(uint16Value).getShort() & 0xFFFF;
                    measure = uint16Float * CommunicationService.ChannelList.get(i).getQuantityMultiplyFactorValue();
                    Log.e(log_tag, "value " + measure);

                    CommunicationService.ChannelList.get(i).setRtmValue(measure);

                    currentPtr += 2;
                    break;
                case 16: // uint32
                    byte[] uint32Value = {bundle[currentPtr], bundle[currentPtr + 1], bundle[currentPtr + 2], bundle[currentPtr + 3]};
                    // The long mask keeps the 32-bit value unsigned (FF FF FF FF gives 4294967295,
                    // not -1) before it widens to float. Above 2^24 the float keeps only the
                    // high-order digits.
                    float uint32Float = ByteBuffer.wrap(uint32Value).getInt() & 0xFFFFFFFFL;
                    measure = uint32Float * CommunicationService.ChannelList.get(i).getQuantityMultiplyFactorValue();
                    Log.e(log_tag, "value " + measure);

                    CommunicationService.ChannelList.get(i).setRtmValue(measure);

                    currentPtr += 4;
                    break;
                case 32: // uint64
                    byte[] uint64Value = new byte[8];
                    uint64Value[0] = bundle[currentPtr];
                    uint64Value[1] = bundle[currentPtr + 1];
                    uint64Value[2] = bundle[currentPtr + 2];
                    uint64Value[3] = bundle[currentPtr + 3];
                    uint64Value[4] = bundle[currentPtr + 4];
                    uint64Value[5] = bundle[currentPtr + 5];
                    uint64Value[6] = bundle[currentPtr + 6];
                    uint64Value[7] = bundle[currentPtr + 7];
                    float uint64Float = ByteBuffer.wrap(uint64Value).getLong();
                    measure = uint64Float * CommunicationService.ChannelList.get(i).getQuantityMultiplyFactorValue();
                    Log.e(log_tag, "value " + measure);

                    CommunicationService.ChannelList.get(i).setRtmValue(measure);

                    currentPtr += 8;
                    break;
                case 3: // sint8
                    byte[] sint8Value = {bundle[currentPtr]};
                    // Without a mask the byte's sign is kept, so 0xFF reads as -1.
                    float sint8Float = ByteBuffer.wrap(sint8Value).get();
                    measure = sint8Float * CommunicationService.ChannelList.get(i).getQuantityMultiplyFactorValue();
                    Log.e(log_tag, "value " + measure);

                    CommunicationService.ChannelList.get(i).setRtmValue(measure);

                    currentPtr += 1;
                    break;
                case 9: // sint16
                    byte[] sint16Value = {bundle[currentPtr], bundle[currentPtr + 1]};
                    float sint16Float = ByteBuffer.wrap(sint16Value).getShort();
                    measure = sint16Float * CommunicationService.ChannelList.get(i).getQuantityMultiplyFactorValue();
                    Log.e(log_tag, "value " + measure);

                    CommunicationService.ChannelList.get(i).setRtmValue(measure);

                    currentPtr += 2;
                    break;
                case 17: // sint32
                    byte[] sint32Value = {bundle[currentPtr], bundle[currentPtr + 1], bundle[currentPtr + 2], bundle[currentPtr + 3]};
                    float sint32Float = ByteBuffer.wrap(sint32Value).getInt();
                    measure = sint32Float * CommunicationService.ChannelList.get(i).getQuantityMultiplyFactorValue();
                    Log.e(log_tag, "value " + measure);

                    CommunicationService.ChannelList.get(i).setRtmValue(measure);

                    currentPtr += 4;
                    break;
                case 33: // sint64
                    byte[] sint64Value = {bundle[currentPtr], bundle[currentPtr + 1], bundle[currentPtr + 2], bundle[currentPtr + 3], bundle[currentPtr + 4], bundle[currentPtr + 5], bundle[currentPtr + 6], bundle[currentPtr + 7]};
                    float sint64Float = ByteBuffer.wrap(sint64Value).getLong();
                    measure = sint64Float * CommunicationService.ChannelList.get(i).getQuantityMultiplyFactorValue();
                    Log.e(log_tag, "value " + measure);

                    CommunicationService.ChannelList.get(i).setRtmValue(measure);

                    currentPtr += 8;
                    break;
                case 256: // float32
                    byte[] float32Value = {bundle[currentPtr], bundle[currentPtr + 1], bundle[currentPtr + 2], bundle[currentPtr + 3]};
                    float float32Float = ByteBuffer.wrap(float32Value).getFloat();
                    measure = float32Float * CommunicationService.ChannelList.get(i).getQuantityMultiplyFactorValue();
                    Log.e(log_tag, "value " + measure);

                    CommunicationService.ChannelList.get(i).setRtmValue(measure);

                    currentPtr += 4;
                    break;
                case 257: // float64
                    byte[] float64Value = {bundle[currentPtr], bundle[currentPtr + 1], bundle[currentPtr + 2], bundle[currentPtr + 3], bundle[currentPtr + 4], bundle[currentPtr + 5], bundle[currentPtr + 6], bundle[currentPtr + 7]};
                    // The double is narrowed to float to fit measure's type, keeping about seven
                    // significant digits.
                    float float64Float = (float) ByteBuffer.wrap(float64Value).getDouble();
                    measure = float64Float * CommunicationService.ChannelList.get(i).getQuantityMultiplyFactorValue();
                    Log.e(log_tag, "value " + measure);

                    CommunicationService.ChannelList.get(i).setRtmValue(measure);

                    currentPtr += 8;
                    break;

                // A format code with no case reads nothing and leaves the pointer where it is. The
                // next channel is then decoded from the same offset, and this channel's stored
                // value stays as it was.
                default:
                    break;
            }
        }

        //  ---------- RTM Status ----------
        for (int i = 0; i < CommunicationService.machine.channel_number; i++) {

            // Each channel's status takes 2 bytes after all the values. A short bundle stops here
            // with earlier statuses already stored.
            if (!hasBytes(bundle, currentPtr, 2)) {
                Log.e(log_tag, "RTM bundle too short for status of channel " + i);
                return;
            }

            // The two leading zero bytes make getInt read the status as an unsigned 16-bit number,
            // so bytes FF FF give 65535 rather than -1.
            byte[] statusValue = {0, 0, bundle[currentPtr], bundle[currentPtr + 1]};
            status = ByteBuffer.wrap(statusValue).getInt();
            Log.e(log_tag, "Status for channel " + i + " is " + Integer.toBinaryString(status));

            // The channel receives the status as a binary string without leading zeros, e.g. 5
            // becomes "101".
            CommunicationService.ChannelList.get(i).setRtmStatus(Integer.toBinaryString(status));

            currentPtr += 2;
        }

    }

    /**
     * True when count bytes starting at offset fit in the bundle. Comparing offset with length
     * minus count avoids the int overflow that offset plus count could hit. For example, with
     * length 12 and count 12, offset 0 passes and offset 1 fails. A null bundle or a negative
     * argument fails.
     */
    private static boolean hasBytes(byte[] bundle, int offset, int count) {
        return bundle != null && offset >= 0 && count >= 0 && offset <= bundle.length - count;
    }

    /**
     * Byte width of each format code parseBundle decodes: 1 for the 8-bit codes and 2 for the
     * 16-bit codes. The 32-bit integers and float32 take 4, and the 64-bit integers and float64
     * take 8. Any other code gives 0.
     */
    private static int formatSize(int formatCode) {
        switch (formatCode) {
            case 2:
            case 3:
                return 1;
            case 8:
            case 9:
                return 2;
            case 16:
            case 17:
            case 256:
                return 4;
            case 32:
            case 33:
            case 257:
                return 8;
            default:
                return 0;
        }
    }
}
