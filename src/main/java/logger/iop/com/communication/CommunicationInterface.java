/*
 * Sends read requests and writes to a Bluetooth Low Energy instrument, with one method per GATT
 * characteristic. Most methods turn a fixed UUID string into a UUID and look up the owning service
 * on the shared static CommunicationService.mBluetoothGatt. They take the characteristic from that
 * service and hand it to CommunicationService.getCharacteristic, passing false for a plain request
 * or true once a value has been stored on the characteristic. Only haveAirVentSurface returns
 * anything, so values read from the device are handled outside this class. Composite operations
 * such as saveSession, syncDeviceTime and setAirVentSurface first pack dates, periods and floats
 * into big-endian byte arrays and then write them.
 */
package logger.iop.com.communication;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import logger.iop.com.models.Channel;
import logger.iop.com.models.Session;

/**
 * Holds no connection of its own: characteristic UUIDs are string constants and service UUIDs are
 * fields, and every GATT access goes through static members of CommunicationService, so all
 * instances act on the same connection.
 */
public class CommunicationInterface {

    //**Identification Service UUID **//
    public static final String IDENTIFICATION_SERVICE_UUID =
            "223c590b-00b5-45fb-a220-000000000000";

   /**
    * The identification getters and setInstrumentName look each of these up in the service held in
    * suuid; this class does not use IDENTIFICATION_SERVICE_UUID for that lookup.
    */
   public static final String MODEL_NAME_UUID =
            "223c590b-00b5-45fb-a220-000100010010";

    public static final String MODEL_NUMBER_UUID =
            "223c590b-00b5-45fb-a220-000100020004";

    public static final String COMMENT_UUID =
            "223c590b-00b5-45fb-a220-000100030020";

    public static final String BRAND_UUID =
            "223c590b-00b5-45fb-a220-000100040020";

    public static final String FAMILY_UUID =
            "223c590b-00b5-45fb-a220-000100050020";

    public static final String SERIAL_NUMBER_UUID =
            "223c590b-00b5-45fb-a220-000100060004";

    public static final String GUARANTEE_NUMBER_UUID =
            "223c590b-00b5-45fb-a220-00010007000a";

    public static final String INSTRUMENT_NAME_UUID =
            "223c590b-00b5-45fb-a220-000100100020";

    public static final String PIN_NUMBER_CHECKING_UUID =
            "223c590b-00b5-45fb-a220-000100200004";

    public static final String FIRMWARE_VERSION_UUID =
            "223c590b-00b5-45fb-a220-000100300004";

    public static final String HARDWARE_VERSION_UUID =
            "223c590b-00b5-45fb-a220-000100310004";

    public static final String BLUETOOTH_UUID_CODES_UUID =
            "223c590b-00b5-45fb-a220-000100400010";

    public static final String CAPABILITY_UUID =
            "223c590b-00b5-45fb-a220-000100000002";


    //**RTM Service UUID **//

    public static final String RTM_BUNDLE_UUID =
            "223c590b-00b5-45fb-a220-001000800028";

    /**
     * Written as a single byte by setRTMLock and setRTMUnlock, unlike the two-byte values this
     * class writes to the session, RTM count and remote mode characteristics.
     */
    public static final String RTM_LOCK_UUID =
            "223c590b-00b5-45fb-a220-001000010002";

    public static final String RTM_CAPABILITY_UUID =
            "223c590b-00b5-45fb-a220-001000000002";

    public static final String RTM_TAG_UUID =
            "223c590b-00b5-45fb-a220-001000030004";

    public static final String RTM_PERIOD_UUID =
            "223c590b-00b5-45fb-a220-001000040004";

    public static final String RTM_CH_NUMBER_UUID =
            "223c590b-00b5-45fb-a220-001000080002";

    /**
     * Read by getRTMCount and written with the two bytes 0x00, 0x01 by resetRTMCount.
     */
    public static final String RTM_COUNT_UUID =
            "223c590b-00b5-45fb-a220-001000020002";

    /**
     * Holds only the first seven hex digits of the last UUID group; getChannelSID appends one hex
     * digit for the channel position and the suffix 0002 to reach the twelve digits a UUID needs.
     */
    public static final String RTM_CH_UUID_BASE =
            "223c590b-00b5-45fb-a220-0010001";

    //**Logger Service UUID **//

    public static final String SESSION_NAME_UUID =
            "223c590b-00b5-45fb-a220-004000080064";

    public static final String FILE_NAME_UUID =
            "223c590b-00b5-45fb-a220-004000090064";

    public static final String TRIGGER_MODE_UUID =
            "223c590b-00b5-45fb-a220-004000180002";

    public static final String SESSION_STATE_UUID =
            "223c590b-00b5-45fb-a220-004000300002";

    /**
     * Memory size and memory used are only read here, through getMemory_Size and getMemoryUsed; no
     * method in this class writes them.
     */
    public static final String MEMORY_SIZE_UUID =
            "223c590b-00b5-45fb-a220-004000210008";

    public static final String MEMORY_USER_UUID =
            "223c590b-00b5-45fb-a220-004000220008";

    public static final String SESSION_MEMORY_NEED_UUID =
            "223c590b-00b5-45fb-a220-004000230008";

    public static final String LOCKED_STATE_UUID =
            "223c590b-00b5-45fb-a220-004000320002";

    /**
     * saveSession writes 0x00, 0x01 here as its last step, after all the other session parameters;
     * getSession_Request reads the same characteristic.
     */
    public static final String SESSION_REQUEST_UUID =
            "223c590b-00b5-45fb-a220-004000310002";

    /**
     * Start and stop times, like the device time, are written as four big-endian bytes of whole
     * seconds; saveSession shows how they are built.
     */
    public static final String START_TIME_UUID =
            "223c590b-00b5-45fb-a220-004000100004";

    public static final String STOP_TIME_UUID =
            "223c590b-00b5-45fb-a220-004000110004";

    public static final String DURATION_UUID =
            "223c590b-00b5-45fb-a220-004000120004";

    public static final String RECORD_PERIOD_UUID =
            "223c590b-00b5-45fb-a220-004000130004";

    public static final String LOGGER_CAPABILITY_UUID =
            "223c590b-00b5-45fb-a220-004000000002";

    public static final String SESSION_LOCATION_UUID =
           "223c590b-00b5-45fb-a220-0040000a0064";



    //**File Access Service UUID **//

    public static final String File_Access_LOGGER_CAPABILITY_UUID =
            "223c590b-00b5-45fb-a220-010000000002";

    /**
     * Every file access method looks these up in the service held in File_Access_service_uuid;
     * only the index and command characteristics are also written.
     */
    public static final String File_Number_UUID =
            "223c590b-00b5-45fb-a220-010000010004";

    public static final String File_Index_UUID =
            "223c590b-00b5-45fb-a220-010000020004";

    public static final String File_Attributes_UUID =
            "223c590b-00b5-45fb-a220-010000030002";

    public static final String File_Size_UUID =
            "223c590b-00b5-45fb-a220-010000040004";

    public static final String File_ACCESS_Name_UUID =
            "223c590b-00b5-45fb-a220-010000080064";

    /**
     * Read by getFile_Command and written by setFile_Command with whatever bytes the caller
     * supplies.
     */
    public static final String File_Command_UUID =
            "223c590b-00b5-45fb-a220-010000100006";

    public static final String File_Buffer_UUID =
            "223c590b-00b5-45fb-a220-010000200064";


    //**Real Time Clock Service UUID **//
    public static final String Device_Time_Date_UUID =
            "223c590b-00b5-45fb-a220-000300010004";


    //**Instrument Configuration Service UUID **//

    public static final String RemoteMode_UUID =
            "223c590b-00b5-45fb-a220-000600010002";

    /**
     * Written by setAirVentSurface as a four-byte big-endian IEEE 754 float; haveAirVentSurface
     * checks whether the device exposes this characteristic at all.
     */
    public static final String AirVentSurface_UUID =
            "223c590b-00b5-45fb-a220-000680110004";


    /**
     * Service UUIDs passed to getService. Each has zeros in its last eight hex digits, and the
     * characteristics used with it share the first four digits of that last group, for example
     * 0040 for sessionuuid and the logger constants.
     */
    UUID suuid= UUID.fromString("223c590b-00b5-45fb-a220-000100000000");
    UUID sessionuuid=UUID.fromString("223c590b-00b5-45fb-a220-004000000000");
    UUID File_Access_service_uuid = UUID.fromString("223c590b-00b5-45fb-a220-010000000000");
    UUID RealTimeClock_service_uuid=UUID.fromString("223c590b-00b5-45fb-a220-000300000000");
    UUID Manufacturing_service_uuid= UUID.fromString("223c590b-00b5-45fb-a220-000500000000");
    UUID InstrumentConfiguration_service_uuid= UUID.fromString("223c590b-00b5-45fb-a220-000600000000");
    /**
     * Static, unlike the other service UUIDs, so all instances share it; every RTM method looks
     * its characteristic up in this service.
     */
    static UUID RTM_SERVICE_UUID = UUID.fromString("223c590b-00b5-45fb-a220-001000000000");


    /**
     * Like the other getters, this assumes service discovery has found the service:
     * BluetoothGatt.getService returns null otherwise, and the chained getCharacteristic call then
     * throws NullPointerException.
     */
    public void getCapability(){
        UUID charUuid = UUID.fromString(CAPABILITY_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

    }

    public void getModelName(){
        UUID charUuid = UUID.fromString(MODEL_NAME_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);
    }
    public void getModelNumber(){
        UUID charUuid = UUID.fromString(MODEL_NUMBER_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

    }

    public void getComment(){
        UUID charUuid = UUID.fromString(COMMENT_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

    }

    public void getBrand(){
        UUID charUuid = UUID.fromString(BRAND_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

    }

    public void getFamily(){
        UUID charUuid = UUID.fromString(FAMILY_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

    }

    public void getSerialNumber(){
        UUID charUuid = UUID.fromString(SERIAL_NUMBER_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

    }

    public void getGuaranteeNumber(){
        UUID charUuid = UUID.fromString(GUARANTEE_NUMBER_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

    }

    public void getInstrumentName(){
        UUID charUuid = UUID.fromString(INSTRUMENT_NAME_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

    }

    public void getPINNumberChecking(){
        UUID charUuid = UUID.fromString(PIN_NUMBER_CHECKING_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

    }

    public void getFirmwareVersion(){
        UUID charUuid = UUID.fromString(FIRMWARE_VERSION_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

    }

    public void getHardwareVersion(){
        UUID charUuid = UUID.fromString(HARDWARE_VERSION_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

    }

    /**
     * The only getter that checks for the identification service first; when getService returns
     * null it does nothing, so no request is made and no error is raised.
     */
    public void getBluetoothUUIDCodes(){
        UUID charUuid = UUID.fromString(BLUETOOTH_UUID_CODES_UUID);
        if (CommunicationService.mBluetoothGatt.getService(suuid) != null){
            CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid),false);

        }
    }

    /**
     * Stores the name's bytes, encoded in the platform default charset, on the characteristic and
     * then passes it on with true. A null name throws before anything is stored, and an empty name
     * stores a zero-length value.
     */
    public void setInstrumentName(String name){
        UUID charUuid = UUID.fromString(INSTRUMENT_NAME_UUID);
        BluetoothGattCharacteristic mCustomCharacteristic = CommunicationService.mBluetoothGatt.getService(suuid).getCharacteristic(charUuid);
        mCustomCharacteristic.setValue( name.getBytes());
        CommunicationService.getCharacteristic(mCustomCharacteristic,true);
    }




    /**
     * The RTM methods below share RTM_SERVICE_UUID and the same rule that the service must already
     * be discovered.
     */
    public void getRTMCapability(){
        UUID charUuid = UUID.fromString(RTM_CAPABILITY_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid),false);

    }

    public void getRTMLock() {
        UUID charUuid = UUID.fromString(RTM_LOCK_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid),false);
    }

    /**
     * Stores the single byte 0x01 on the lock characteristic, then looks the characteristic up
     * again and passes it on with true.
     */
    public void setRTMLock(){
        byte[] b =new byte[] {0x01};
        UUID charUuid = UUID.fromString(RTM_LOCK_UUID);
        CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid).setValue(b);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid),true);
    }

    /**
     * Mirrors setRTMLock, writing the single byte 0x00 to the same characteristic.
     */
    public void setRTMUnlock(){
        byte[] b =new byte[] {0x00};
        UUID charUuid = UUID.fromString(RTM_LOCK_UUID);
        CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid).setValue(b);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid),true);
    }


    public void getConfigTAG() {
        UUID charUuid = UUID.fromString(RTM_TAG_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid), false);
    }


    public void getRTMperiod(){
        UUID charUuid = UUID.fromString(RTM_PERIOD_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid),false);

    }

    public void getRTMchannelNumber() {
        UUID charUuid = UUID.fromString(RTM_CH_NUMBER_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid),false);
    }


    /**
     * Builds the characteristic UUID from the position in hex. Position 3 gives
     * 223c590b-00b5-45fb-a220-001000130002, and position 10 gives hex a, so the last group is
     * 0010001a0002. From 16 upward Integer.toHexString returns two or more digits, so the last
     * group grows past twelve digits and loses the standard UUID shape. The Log.e call prints the
     * same string before it is parsed.
     */
    public void getChannelSID(int position) {
        Log.e("Com","UUID = "+ RTM_CH_UUID_BASE+Integer.toHexString(position)+"0002");
        UUID charUuid = UUID.fromString(RTM_CH_UUID_BASE+Integer.toHexString(position)+"0002");
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid),false);
    }



    public void getRTMCount() {
        UUID charUuid = UUID.fromString(RTM_COUNT_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid),false);

    }

    /**
     * Writes the fixed two-byte value 0x00, 0x01, not a caller value, to the same characteristic
     * that getRTMCount reads.
     */
    public void resetRTMCount() {
        UUID charUuid = UUID.fromString(RTM_COUNT_UUID);
        BluetoothGattCharacteristic mCustomCharacteristic = CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid);
        byte[] b = new byte[]{0x00,0x01};
        mCustomCharacteristic.setValue(b);
        CommunicationService.getCharacteristic(mCustomCharacteristic,true);
    }


    public void getRTMBundle() {
        UUID charUuid = UUID.fromString(RTM_BUNDLE_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RTM_SERVICE_UUID).getCharacteristic(charUuid),false);
    }




    /**
     * Asks each Channel, in list order, to fetch its own data through retrieveChannelData. An
     * empty list makes no calls, and a null list throws NullPointerException.
     */
    public void initializeChannels(ArrayList<Channel> mChannels) {
        for (int i = 0; i < mChannels.size(); i++) {
            if (mChannels.size() > 0) {
                    mChannels.get(i).retrieveChannelData();
            }
        }
    }



    //*Logger Service Interaction *//

    public void getLogger_Capabilities(){
        UUID charUuid = UUID.fromString(LOGGER_CAPABILITY_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),false);

    }

    public void getSession_Name(){
        UUID charUuid = UUID.fromString(SESSION_NAME_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),false);

    }

    /**
     * Works the same way as setInstrumentName, but targets the session name in the logger service:
     * the bytes come from the platform default charset, and a null name throws before any write.
     */
    public void setSession_Name(String name){
        UUID charUuid = UUID.fromString(SESSION_NAME_UUID);
        BluetoothGattCharacteristic mCustomCharacteristic = CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid);
        mCustomCharacteristic.setValue( name.getBytes());
        CommunicationService.getCharacteristic(mCustomCharacteristic,true);
    }

    public void getTrigger_Mode(){
        UUID charUuid = UUID.fromString(TRIGGER_MODE_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),false);

    }

    /**
     * Stores the caller's bytes unchanged, with no length check; saveSession passes 0x00, 0x04.
     */
    public void setTrigger_Mode(byte[] val){
        UUID charUuid = UUID.fromString(TRIGGER_MODE_UUID);
        CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid).setValue(val);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),true);
    }

    public void getSession_State(){
        UUID charUuid = UUID.fromString(SESSION_STATE_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),false);

    }

    public void getMemory_Size(){
        UUID charUuid = UUID.fromString(MEMORY_SIZE_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),false);

    }

    public void getMemoryUsed(){
        UUID charUuid = UUID.fromString(MEMORY_USER_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),false);

    }

    /**
     * saveSession calls this last with 0x00, 0x01, so the request is issued after the name, times,
     * period, lock state and trigger mode writes.
     */
    public void setSession_Request(byte[] val){
        UUID charUuid = UUID.fromString(SESSION_REQUEST_UUID);
        CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid).setValue(val);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),true);
    }


    /**
     * Writes the caller's bytes unchanged; saveSession always passes 0x00, 0x00.
     */
    public void setLock_State(byte[] b){
        UUID charUuid = UUID.fromString(LOCKED_STATE_UUID);
        CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid).setValue(b);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),true);
    }


    public void getSession_Request(){
        UUID charUuid = UUID.fromString(SESSION_REQUEST_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),false);

    }

    public void getStart_Time(){
        UUID charUuid = UUID.fromString(START_TIME_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),false);

    }

    /**
     * Expects the four-byte big-endian seconds value that saveSession builds; the array is written
     * as given, with no length check.
     */
    public void setStart_Time(byte[] c){
        UUID charUuid = UUID.fromString(START_TIME_UUID);
        CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid).setValue(c);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),true);

    }

    public void getStop_Time(){
        UUID charUuid = UUID.fromString(STOP_TIME_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),false);

    }

    /**
     * Works like setStart_Time, but on the stop time characteristic.
     */
    public void setSop_Time(byte[] st){
        UUID charUuid = UUID.fromString(STOP_TIME_UUID);
        CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid).setValue(st);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),true);

    }

    public void getRecordPeriod_Time(){
        UUID charUuid = UUID.fromString(RECORD_PERIOD_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),false);

    }

    /**
     * Expects four big-endian bytes; saveSession builds them from the session step multiplied by
     * 1000.
     */
    public void setRecordPeriod_Time(byte[] rpt){
        UUID charUuid = UUID.fromString(RECORD_PERIOD_UUID);
        CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid).setValue(rpt);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),true);

    }

    public void getSession_Location(){
        UUID charUuid = UUID.fromString(SESSION_LOCATION_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(sessionuuid).getCharacteristic(charUuid),false);

    }

    /**
     * Pushes a Session to the logger as a series of writes in this order: name, start time, stop
     * time, record period, lock state 0x0000, trigger mode 0x0004, and finally session request
     * 0x0001. Each write goes to CommunicationService.getCharacteristic separately. A null start
     * or end date throws NullPointerException only after the name write has already been issued.
     */
    public void saveSession(Session currentSession) {

        setSession_Name(currentSession.getmName());

        // Date.getTime is in milliseconds, so dividing by 1000 gives whole seconds and drops any
        // sub-second part; the long is then packed big-endian into eight bytes.
        long temps = (currentSession.getmStartDate().getTime()/1000);
        byte startArray[] = ByteBuffer.allocate(8).putLong(temps).array();

        long tempsp = (currentSession.getmEndDate().getTime()/1000);
        byte stopArray[] = ByteBuffer.allocate(8).putLong(tempsp).array();

        Log.e("Communication Interface","startArray = "+ Arrays.toString(startArray)+" stopArray = "+ Arrays.toString(stopArray));

        // Keeps the low four bytes of each big-endian long. For example, seconds 0x12345678 give
        // startArray [0,0,0,0,0x12,0x34,0x56,0x78] and strt [0x12,0x34,0x56,0x78]. Any value above
        // 0xFFFFFFFF loses its high bytes.
        byte[] strt ={startArray[4],startArray[5],startArray[6],startArray[7]};
        byte[] stp ={stopArray[4],stopArray[5],stopArray[6],stopArray[7]};

        setStart_Time(strt);

        setSop_Time(stp);

        // Scales the step by 1000 in int arithmetic, so a step above 2147483 overflows and wraps.
        // For example, step 60 gives 60000, which is encoded big-endian as 0x00, 0x00, 0xEA, 0x60.
        int step = currentSession.getmStep()*1000;

        byte stepArray[] = ByteBuffer.allocate(4).putInt(step).array();

        setRecordPeriod_Time(stepArray);

        Log.e("Communication Interface","RecordPeriod_Time = "+ Arrays.toString(stepArray));

        // Written as 0x0000 on every save, before the trigger mode and the session request.
        setLock_State(new byte[]{0x00, 0x00});

        setTrigger_Mode(new byte[]{0x00, 0x04});// Trigger mode 0x0004

        setSession_Request(new byte[]{0x00, 0x01});// Ask for session creation

    }

    //* File Access service Interaction *//

    public  void  getFile_Access_Logger_Capabilities(){
        UUID charUuid = UUID.fromString(File_Access_LOGGER_CAPABILITY_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid),false);

    }

    public  void  getFile_Number(){
        UUID charUuid = UUID.fromString(File_Number_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid),false);

    }

    public  void  getFile_Index(){
        UUID charUuid = UUID.fromString(File_Index_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid),false);

    }

    public  void  getFile_Attributes(){
        UUID charUuid = UUID.fromString(File_Attributes_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid),false);

    }

    public  void  getFile_Size(){
        UUID charUuid = UUID.fromString(File_Size_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid),false);

    }

    public  void  getFile_Name(){
        UUID charUuid = UUID.fromString(File_ACCESS_Name_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid),false);

    }

    public  void  getFile_Command(){
        UUID charUuid = UUID.fromString(File_Command_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid),false);

    }

    public  void  getFile_Buffer(){
        UUID charUuid = UUID.fromString(File_Buffer_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid),false);

    }

    /**
     * Writes the caller's bytes unchanged to the file index characteristic; the caller chooses the
     * length and byte order.
     */
    public  void setFile__Index(byte[] b){
        UUID charUuid = UUID.fromString(File_Index_UUID);
        CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid).setValue(b);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid),true);

    }

    /**
     * Like setFile__Index, but for the command characteristic: the bytes are passed through
     * without checks, and the value is then handed on with true.
     */
    public  void setFile_Command(byte[] b){
        UUID charUuid = UUID.fromString(File_Command_UUID);
        CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid).setValue(b);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(File_Access_service_uuid).getCharacteristic(charUuid),true);

    }

    //**Real Time Clock Interaction **//

    public  void getDevice_Time(){
        UUID charUuid = UUID.fromString(Device_Time_Date_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RealTimeClock_service_uuid).getCharacteristic(charUuid),false);

    }

    /**
     * Applies the same encoding as saveSession to the phone's clock, read once at call time. The
     * epoch milliseconds are divided by 1000, packed big-endian into a long, and only the low four
     * bytes are written. The real-time clock service must already be discovered, or the lookup
     * throws NullPointerException.
     */
    public void syncDeviceTime() {
        Date date = new Date();
        long temps = (date.getTime()/1000);
        byte startArray[] = ByteBuffer.allocate(8).putLong(temps).array();
        byte[] strt ={startArray[4],startArray[5],startArray[6],startArray[7]};
        UUID charUuid = UUID.fromString(Device_Time_Date_UUID);
        CommunicationService.mBluetoothGatt.getService(RealTimeClock_service_uuid).getCharacteristic(charUuid).setValue(strt);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(RealTimeClock_service_uuid).getCharacteristic(charUuid),true);
    }

    //**Instrument Configuration Interaction **//

    public  void  getAirVentSurface(){
        UUID charUuid = UUID.fromString(AirVentSurface_UUID);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(InstrumentConfiguration_service_uuid).getCharacteristic(charUuid),false);

    }


    /**
     * ByteBuffer is big-endian by default, so the float is sent as its IEEE 754 bits with the most
     * significant byte first; 1.0f becomes 0x3F, 0x80, 0x00, 0x00.
     */
    public  void setAirVentSurface(float surface){
        byte airVentArray[] = ByteBuffer.allocate(4).putFloat(surface).array();
        UUID charUuid = UUID.fromString(AirVentSurface_UUID);
        CommunicationService.mBluetoothGatt.getService(InstrumentConfiguration_service_uuid).getCharacteristic(charUuid).setValue(airVentArray);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(InstrumentConfiguration_service_uuid).getCharacteristic(charUuid),true);

    }

    /**
     * Stores the caller's bytes on the remote mode characteristic in the instrument configuration
     * service and passes it on with true; lockKeyboard and unlockKeyboard are the only callers in
     * this class.
     */
    public  void setRemote_Mode(byte[] lock){
        UUID charUuid = UUID.fromString(RemoteMode_UUID);
        CommunicationService.mBluetoothGatt.getService(InstrumentConfiguration_service_uuid).getCharacteristic(charUuid).setValue(lock);
        CommunicationService.getCharacteristic(CommunicationService.mBluetoothGatt.getService(InstrumentConfiguration_service_uuid).getCharacteristic(charUuid),true);

    }


    /**
     * Writes 0x00, 0x01 through setRemote_Mode; unlockKeyboard writes 0x00, 0x00 to the same
     * characteristic.
     */
    public  void lockKeyboard(){
        byte[] b =new byte[] { 0x00, 0x01 };
        setRemote_Mode(b);
    }

    public  void unlockKeyboard(){
        byte[] b =new byte[] { 0x00, 0x00 };
        setRemote_Mode(b);
    }


    /**
     * Reports whether the device's configuration service lists the air vent surface
     * characteristic, without reading it, because getCharacteristic returns null when the
     * characteristic is absent. The configuration service itself must be present: only a missing
     * characteristic yields false.
     */
    public boolean haveAirVentSurface() {
        UUID charUuid = UUID.fromString(AirVentSurface_UUID);
        BluetoothGattCharacteristic Char =  CommunicationService.mBluetoothGatt.getService(InstrumentConfiguration_service_uuid).getCharacteristic(charUuid);
        if(Char == null){
            return false;
        }else {
            return true;
        }
    }
}
