package logger.iop.com.communication;

/**
 * Holds the GATT service UUID string used to find the logger's service.
 */
public class SampleGattAttributes {

    // UUID of the logger's BLE service
    public static String SERVICE = "223c590b-00b5-45fb-a220-000100000000";
}
