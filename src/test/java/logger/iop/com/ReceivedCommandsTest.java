package logger.iop.com;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import host.Phone;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.communication.ICommunicationService;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.communication.ReceivedCommands;

@RunWith(RobolectricTestRunner.class)
public class ReceivedCommandsTest {

    private final String[] received = new String[2];

    @Test
    public void bcdSerialAndFirmwareReachTheRegisteredCallbacks() throws Exception {
        CommunicationService service = Phone.bindCommunicationService();
        ICommunicationService binder = ICommunicationService.Stub.asInterface(service.mBinder);
        binder.registerCallBack(new InstanceCommunicationCallBack() {
            @Override
            public void serialNumberReceived(String serial) {
                received[0] = serial;
            }

            @Override
            public void firmwareVersionReceived(String version) {
                received[1] = version;
            }
        });

        ReceivedCommands commands = new ReceivedCommands();
        commands.parseRecievedCharacteristic(characteristic("223c590b-00b5-45fb-a220-000100060004",
                new byte[]{0x12, 0x34, 0x56, 0x78}));
        commands.parseRecievedCharacteristic(characteristic("223c590b-00b5-45fb-a220-000100300004",
                new byte[]{0x01, 0x02, 0x00, 0x07}));

        assertEquals("12345678", received[0]);
        assertEquals("1.2.0.7", received[1]);
    }

    private static BluetoothGattCharacteristic characteristic(String uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }
}
