/*
 * Models one measurement channel of a Bluetooth GATT logger and fills it in two steps. Each
 * retrieve method builds a service UUID and a characteristic UUID by appending an eight-digit
 * suffix to the channel's uuid prefix, then hands that characteristic to
 * CommunicationService.getCharacteristic; none of them sets a field. parseChannelData later takes
 * a characteristic carrying a value, matches the same eight-digit suffix, decodes the bytes as
 * text, a little-endian integer, a float or a double, and stores the result. The rtm fields are
 * filled only through their setters, and getRtmStatus returns the stored status reversed.
 */
package logger.iop.com.models;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.UUID;

import logger.iop.com.communication.CommunicationService;
import logger.iop.com.communication.ReceivedCommands;

public class Channel {
    /**
     * Set by the constructor; nothing in this class reads it.
     */
    public int ID;
    /**
     * Prefix of every UUID built here: the service is uuid plus "00000000" and each characteristic
     * is uuid plus its own suffix. The joined text must parse with UUID.fromString, which throws
     * IllegalArgumentException otherwise. For parseChannelData to find the suffix again, the eight
     * appended digits must end up as the last eight of the UUID's fifth group. Changing uuid
     * redirects every later request.
     */
    public String uuid;
    private String quantityName;
    private int quantityCode;
    private String quantityAbbrevationName;
    private int quantityMeasurmentStatus;
    /**
     * Starts as an empty string while the other text fields start null, so toString shows '' for
     * the unit before any value is parsed.
     */
    private String quantityUnitName = "";
    private int quantityUnitCode;
    private int quantityDataFormatCode;
    /**
     * Decoded from eight bytes; the multiply factor and the two range fields below are decoded
     * from four.
     */
    private double quantityDataValue;
    private float quantityMultiplyFactorValue;
    private float overRangeValue;
    private float underRangeValue;
    /**
     * parseChannelData never writes rtmValue or rtmStatus; only their setters do.
     */
    private float rtmValue;
    private String rtmStatus;

    public Channel(int ID, String uuid) {
        this.ID = ID;
        this.uuid = uuid;
    }

    /**
     * Returns nothing and sets no field; quantityName is stored only when parseChannelData later
     * receives the characteristic ending in 00010040. BluetoothGatt.getService returns null when
     * the device has no such service, and the chained getCharacteristic call then throws
     * NullPointerException; the same holds for every retrieve method below.
     */
    public void retrieveQuantityName() {
        UUID serviceUUID = UUID.fromString(uuid +"00000000");
        UUID characteristicUUID = UUID.fromString(uuid + "00010040");
        BluetoothGattCharacteristic characteristic = CommunicationService.mBluetoothGatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        CommunicationService.getCharacteristic(characteristic, false);

    }

    /**
     * Pairs with the 00020002 case, which decodes a little-endian signed integer.
     */
    public void retrieveQuantityCode() {
        UUID serviceUUID = UUID.fromString(uuid +"00000000");
        UUID characteristicUUID = UUID.fromString(uuid + "00020002");
        BluetoothGattCharacteristic characteristic = CommunicationService.mBluetoothGatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        CommunicationService.getCharacteristic(characteristic, false);
    }

    /**
     * Pairs with the 00030020 case, which decodes text.
     */
    public void retrieveQuantityAbbrevationName () {
        UUID serviceUUID = UUID.fromString(uuid +"00000000");
        UUID characteristicUUID = UUID.fromString(uuid + "00030020");
        BluetoothGattCharacteristic characteristic = CommunicationService.mBluetoothGatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        CommunicationService.getCharacteristic(characteristic, false);
    }

    /**
     * Pairs with the 00040002 case, which decodes a little-endian signed integer.
     */
    public void retrieveQuantityMeasurmentStatus() {
        UUID serviceUUID = UUID.fromString(uuid +"00000000");
        UUID characteristicUUID = UUID.fromString(uuid + "00040002");
        BluetoothGattCharacteristic characteristic = CommunicationService.mBluetoothGatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        CommunicationService.getCharacteristic(characteristic, false);
    }

    /**
     * Pairs with the 00200020 case, which decodes text.
     */
    public void retrieveQuantityUnitName() {
        UUID serviceUUID = UUID.fromString(uuid +"00000000");
        UUID characteristicUUID = UUID.fromString(uuid + "00200020");
        BluetoothGattCharacteristic characteristic = CommunicationService.mBluetoothGatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        CommunicationService.getCharacteristic(characteristic, false);
    }

    /**
     * Pairs with the 00210002 case, which decodes a little-endian signed integer.
     */
    public void retrieveQuantityUnitCode() {
        UUID serviceUUID = UUID.fromString(uuid +"00000000");
        UUID characteristicUUID = UUID.fromString(uuid + "00210002");
        BluetoothGattCharacteristic characteristic = CommunicationService.mBluetoothGatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        CommunicationService.getCharacteristic(characteristic, false);
    }

    /**
     * Pairs with the 00220002 case, which decodes a little-endian signed integer.
     */
    public void retrieveQuantityDataFormatCode() {
        UUID serviceUUID = UUID.fromString(uuid +"00000000");
        UUID characteristicUUID = UUID.fromString(uuid + "00220002");
        BluetoothGattCharacteristic characteristic = CommunicationService.mBluetoothGatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        CommunicationService.getCharacteristic(characteristic, false);
    }

    /**
     * Pairs with the 00230008 case, the only one decoded as a double.
     */
    public void retrieveQuantityDataValue() {
        UUID serviceUUID = UUID.fromString(uuid +"00000000");
        UUID characteristicUUID = UUID.fromString(uuid + "00230008");
        BluetoothGattCharacteristic characteristic = CommunicationService.mBluetoothGatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        CommunicationService.getCharacteristic(characteristic, false);
    }

    /**
     * Pairs with the 00240004 case, which decodes a float.
     */
    public void retrieveQuantityMultiplyFactorValue() {
        UUID serviceUUID = UUID.fromString(uuid +"00000000");
        UUID characteristicUUID = UUID.fromString(uuid + "00240004");
        BluetoothGattCharacteristic characteristic = CommunicationService.mBluetoothGatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        CommunicationService.getCharacteristic(characteristic, false);
    }

    /**
     * Pairs with the 00250004 case, which decodes a float.
     */
    public void retrieveOverRangeValue() {
        UUID serviceUUID = UUID.fromString(uuid +"00000000");
        UUID characteristicUUID = UUID.fromString(uuid + "00250004");
        BluetoothGattCharacteristic characteristic = CommunicationService.mBluetoothGatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        CommunicationService.getCharacteristic(characteristic, false);
    }

    /**
     * Pairs with the 00260004 case, which decodes a float.
     */
    public void retrieveUnderRangeValue() {
        UUID serviceUUID = UUID.fromString(uuid +"00000000");
        UUID characteristicUUID = UUID.fromString(uuid + "00260004");
        BluetoothGattCharacteristic characteristic = CommunicationService.mBluetoothGatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        CommunicationService.getCharacteristic(characteristic, false);
    }

    /**
     * Sends all eleven requests one after another. This method itself changes no field, so the
     * getters still return the old values when it returns. If one retrieve throws, the requests
     * after it are not sent.
     */
    public void retrieveChannelData() {
        retrieveQuantityName();
        retrieveQuantityCode();
        retrieveQuantityAbbrevationName();
        retrieveQuantityMeasurmentStatus();
        retrieveQuantityUnitName();
        retrieveQuantityUnitCode();
        retrieveQuantityDataFormatCode();
        retrieveQuantityDataValue();
        retrieveQuantityMultiplyFactorValue();
        retrieveOverRangeValue();
        retrieveUnderRangeValue();
    }

    public String getQuantityName() {
        return quantityName;
    }

    public void setQuantityName(String quantityName) {
        this.quantityName = quantityName;
    }

    public int getQuantityCode() {
        return quantityCode;
    }

    public void setQuantityCode(int quantityCode) {
        this.quantityCode = quantityCode;
    }

    public String getQuantityAbbrevationName() {
        return quantityAbbrevationName;
    }

    public void setQuantityAbbrevationName(String quantityAbbrevationName) {
        this.quantityAbbrevationName = quantityAbbrevationName;
    }

    public int getQuantityMeasurmentStatus() {
        return quantityMeasurmentStatus;
    }

    public void setQuantityMeasurmentStatus(int quantityMeasurmentStatus) {
        this.quantityMeasurmentStatus = quantityMeasurmentStatus;
    }

    public String getQuantityUnitName() {
        return quantityUnitName;
    }

    public void setQuantityUnitName(String quantityUnitName) {
        this.quantityUnitName = quantityUnitName;
    }

    public int getQuantityUnitCode() {
        return quantityUnitCode;
    }

    public void setQuantityUnitCode(int quantityUnitCode) {
        this.quantityUnitCode = quantityUnitCode;
    }

    public int getQuantityDataFormatCode() {
        return quantityDataFormatCode;
    }

    public void setQuantityDataFormatCode(int quantityDataFormatCode) {
        this.quantityDataFormatCode = quantityDataFormatCode;
    }

    public double getQuantityDataValue() {
        return quantityDataValue;
    }

    public void setQuantityDataValue(double quantityDataValue) {
        this.quantityDataValue = quantityDataValue;
    }

    public float getQuantityMultiplyFactorValue() {
        return quantityMultiplyFactorValue;
    }

    public void setQuantityMultiplyFactorValue(float quantityMultiplyFactorValue) {
        this.quantityMultiplyFactorValue = quantityMultiplyFactorValue;
    }

    public float getOverRangeValue() {
        return overRangeValue;
    }

    public void setOverRangeValue(float overRangeValue) {
        this.overRangeValue = overRangeValue;
    }

    public float getUnderRangeValue() {
        return underRangeValue;
    }

    public void setUnderRangeValue(float underRangeValue) {
        this.underRangeValue = underRangeValue;
    }

    /**
     * Dispatches on characters 4 to 12 of the UUID's fifth group, which has twelve hex digits. For
     * example, a fifth group "abcd00220002" yields "00220002", and the value is stored in
     * quantityDataFormatCode. UUID.toString gives lowercase hex, but every case label is digits
     * only, so letter case cannot cause a mismatch.
     */
    public void parseChannelData(BluetoothGattCharacteristic characteristic) {
        String characteristicsUUID = characteristic.getUuid().toString().split("-")[4].substring(4, 12);
        Log.e("Channel parse", "parsing data for  UUID " + characteristic.getUuid());
        // There is no default branch: an unknown suffix leaves every field unchanged, and only the
        // log line above runs.
        switch (characteristicsUUID) {
            case "00010040":
                // The three text cases all pass the raw bytes to ReceivedCommands.arrayToString
                // and store what it returns.
                String  retrieveQuantityName = ReceivedCommands.arrayToString(characteristic.getValue());
                quantityName = retrieveQuantityName;
                Log.e("Channel parse", "parse Recieved Channel UUID " + characteristic.getUuid() + " retrieveQuantityName " + retrieveQuantityName);
                break;
            case "00020002":
                byte[] bites = characteristic.getValue();
                reverse(bites);
                // The logger sends it little-endian, so the bytes are reversed first. BigInteger
                // then reads them as big-endian two's complement, so a set top bit gives a
                // negative code: bytes 0x01 0x80 give -32767, not 32769. An empty value throws
                // NumberFormatException, and intValue keeps only the low 32 bits.
                int  retrieveQuantityCode = new BigInteger(bites).intValue();
                quantityCode = retrieveQuantityCode;
                Log.e("Channel parse", "parse Recieved Channel UUID " + characteristic.getUuid() + " retrieveQuantityCode " + Integer.toHexString(retrieveQuantityCode));
                break;
            case "00030020":
                String retrieveQuantityAbbrevationName = ReceivedCommands.arrayToString(characteristic.getValue());
                quantityAbbrevationName = retrieveQuantityAbbrevationName;
                Log.e("Channel parse", "parse Recieved Channel UUID " + characteristic.getUuid() + " retrieveQuantityAbbrevationName " + retrieveQuantityAbbrevationName);
                break;
            case "00040002":
                byte[] bites2 = characteristic.getValue();
                reverse(bites2);
                // Decoded like the quantity code: status bytes 0x05 0x00 reverse to 0x00 0x05 and
                // give 5.
                int  retrieveQuantityMeasurmentStatus = new BigInteger(bites2).intValue();
                quantityMeasurmentStatus = retrieveQuantityMeasurmentStatus;
                Log.e("Channel parse", "parse Recieved Channel UUID " + characteristic.getUuid() + " retrieveQuantityMeasurmentStatus " + Integer.toHexString(retrieveQuantityMeasurmentStatus));
                break;
            case "00200020":
                String  retrieveQuantityUnitName = ReceivedCommands.arrayToString(characteristic.getValue());
                quantityUnitName = retrieveQuantityUnitName;
                Log.e("Channel parse", "parse Recieved Channel UUID " + characteristic.getUuid() + " retrieveQuantityUnitName " + retrieveQuantityUnitName);
                break;
            case "00210002":
                byte[] bites3 = characteristic.getValue();
                reverse(bites3);
                // A leading zero byte after reversal keeps the result positive: bytes 0xFF 0x00
                // reverse to 0x00 0xFF and give 255, not -1.
                int  retrieveQuantityUnitCode = new BigInteger(bites3).intValue();
                quantityUnitCode = retrieveQuantityUnitCode;
                Log.e("Channel parse", "parse Recieved Channel UUID " + characteristic.getUuid() + " retrieveQuantityUnitCode " + Integer.toHexString(retrieveQuantityUnitCode));
                break;
            case "00220002":
                byte[] bites4 = characteristic.getValue();
                reverse(bites4);
                // A single-byte value is unchanged by the reversal, and its sign bit still counts:
                // 0x80 gives -128.
                int  retrieveQuantityDataFormatCode = new BigInteger(bites4).intValue();
                quantityDataFormatCode = retrieveQuantityDataFormatCode;
                Log.e("Channel parse", "parse Recieved Channel UUID " + characteristic.getUuid() + " retrieveQuantityDataFormatCode " + Integer.toHexString(retrieveQuantityDataFormatCode));
                break;
            case "00230008":
                byte[] bites8 = characteristic.getValue();
                reverse(bites8);
                // getDouble reads the reversed bytes big-endian: 00 00 00 00 00 00 F0 3F as sent
                // become 3F F0 00 00 00 00 00 00, which is 1.0. Fewer than eight bytes throws
                // BufferUnderflowException.
                double retrieveQuantityDataValue = ByteBuffer.wrap(bites8).getDouble();
                quantityDataValue = retrieveQuantityDataValue;
                Log.e("Channel parse", "parse Recieved Channel UUID " + characteristic.getUuid() + " retrieveQuantityDataValue " + retrieveQuantityDataValue);
                break;
            case "00240004":
                byte[] bites5 = characteristic.getValue();
                reverse(bites5);
                // The little-endian bytes are reversed, then getFloat reads the first 4 in
                // ByteBuffer's default big-endian order, so 0x00 0x00 0x80 0x3F gives 1.0f. Fewer
                // than 4 bytes throws BufferUnderflowException.
                float retrieveQuantityMultiplyFactorValue = ByteBuffer.wrap(bites5).getFloat();
                quantityMultiplyFactorValue = retrieveQuantityMultiplyFactorValue;
                Log.e("Channel parse", "parse Recieved Channel UUID " + characteristic.getUuid() + " retrieveQuantityMultiplyFactorValue " + retrieveQuantityMultiplyFactorValue);
                break;
            case "00250004":
                byte[]bites6 = characteristic.getValue();
                reverse(bites6);
                // Decoded like the multiply factor: 0x00 0x00 0x48 0x42 as sent reverse to
                // 0x42480000, which is 50.0f.
                float  retrieveOverRangeValue =ByteBuffer.wrap(bites6).getFloat();
                overRangeValue = retrieveOverRangeValue;
                Log.e("Channel parse", "parse Recieved Channel UUID " + characteristic.getUuid() + " retrieveOverRangeValue " + retrieveOverRangeValue);
                break;
            case "00260004":
                byte[]bites7 = characteristic.getValue();
                reverse(bites7);
                // If more than four bytes arrive, only the first four after reversal are read,
                // which are the last four as sent.
                float  retrieveUnderRangeValue = ByteBuffer.wrap(bites7).getFloat();
                underRangeValue = retrieveUnderRangeValue;
                Log.e("Channel parse", "parse Recieved Channel UUID " + characteristic.getUuid() + " retrieveUnderRangeValue " + retrieveUnderRangeValue);
                break;
        }
    }

    /** Reverses the bytes in place: the logger sends multi-byte values little-endian. */
    private static void reverse(byte[] bytes) {
        // Swaps the outer pair and moves both indices inward until they meet. The middle byte of
        // an odd-length array stays in place, and an empty or one-byte array is left untouched
        // because j starts at or below i.
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }

    public float getRtmValue() {
        return rtmValue;
    }

    public void setRtmValue(float rtmValue) {
        this.rtmValue = rtmValue;
    }

    /**
     * Returns a reversed copy character by character, so a stored "abc" reads as "cba", and null
     * comes back as null. The field itself is not changed, so toString prints the text in its
     * stored order.
     */
    public String getRtmStatus() {
        if (rtmStatus != null) {
            return new StringBuilder(rtmStatus).reverse().toString();
        } else return rtmStatus;
    }

    /**
     * Stores the text as given; reversal happens only in the getter.
     */
    public void setRtmStatus(String rtmStatus) {
        this.rtmStatus = rtmStatus;
    }

    @Override
    public String toString() {
        // Includes only the name, status, unit name and the two rtm fields. It uses the raw,
        // unreversed rtmStatus followed by the literal text " rtmstatus".
        return "Channel{" +
                "quantityName='" + quantityName + '\'' +
                ", quantityMeasurmentStatus=" + quantityMeasurmentStatus +
                ", quantityUnitName='" + quantityUnitName + '\'' +
                ", rtmValue=" + rtmValue +
                ", rtmStatus='" + rtmStatus + " rtmstatus'"+
                '}';
    }
}
