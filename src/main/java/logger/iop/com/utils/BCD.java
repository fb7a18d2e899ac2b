package logger.iop.com.utils;

/**
 * Packed binary-coded decimal, as the logger sends its serial number and versions.
 */
public class BCD {

    /**
     * Two digits a byte, high nibble first, most significant byte first: {0x12, 0x34} is 1234.
     */
    public static int BCDToDecimal(byte[] bcd) {
        int result = 0;
        for (byte b : bcd) {
            result = result * 100 + ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
        }
        return result;
    }
}
