/*
 * Feeds Bluetooth characteristics to ReceivedCommands and checks what reaches the callbacks
 * registered through the service's binder. Each test binds the service through Phone, registers a
 * callback, builds characteristics with a UUID and a raw value, and parses them. The callbacks
 * store what they receive in a shared array for the assertions, and the second test also reads the
 * channel list left in CommunicationService.
 */
package logger.iop.com;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.UUID;

import host.Phone;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.communication.ICommunicationService;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.communication.ReceivedCommands;
import logger.iop.com.models.FSMBundle;

@RunWith(RobolectricTestRunner.class)
public class ReceivedCommandsTest {

    /**
     * Filled by the callbacks; index 0 and 1 hold the values each test asserts.
     */
    private final String[] received = new String[2];

    @Test
    public void bcdSerialAndFirmwareReachTheRegisteredCallbacks() throws Exception {
        CommunicationService service = Phone.bindCommunicationService();
        ICommunicationService binder = ICommunicationService.Stub.asInterface(service.mBinder);
        // Only the overridden methods record anything.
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
        // Packed BCD, two digits a byte: 0x12 0x34 0x56 0x78 read as 12345678.
        commands.parseRecievedCharacteristic(characteristic("223c590b-00b5-45fb-a220-000100060004",
                new byte[]{0x12, 0x34, 0x56, 0x78}));
        commands.parseRecievedCharacteristic(characteristic("223c590b-00b5-45fb-a220-000100300004",
                new byte[]{0x01, 0x02, 0x00, 0x07}));

        assertEquals("12345678", received[0]);
        assertEquals("1.2.0.7", received[1]);
    }

    @Test
    public void aBundleReachesTheCallbacksAsItsBytesAndAChannelNumberBelow0x1000NamesItsService() throws Exception {
        CommunicationService service = Phone.bindCommunicationService();
        ICommunicationService.Stub.asInterface(service.mBinder).registerCallBack(new InstanceCommunicationCallBack() {
            @Override
            public void rtmBundleReceived(String bundle) {
                received[0] = bundle;
            }
        });
        ReceivedCommands commands = new ReceivedCommands();
        // The channel count is static and set before parsing, since the parser reads it.
        FSMBundle.channel_number = 0;
        byte[] bundle = {0, 0, 0, 1, 0, 0, 0, 60, 0, 0, 3, -24};
        commands.parseRecievedCharacteristic(characteristic("223c590b-00b5-45fb-a220-001000800028", bundle));
        // The callback receives Arrays.toString of the raw signed bytes, so 0xE8 appears as -24.
        assertEquals(Arrays.toString(bundle), received[0]);

        // the first of two channels
        FSMBundle.channel_number = 2;
        // The two value bytes 0x00 0x0A name the channel.
        commands.parseRecievedCharacteristic(characteristic("223c590b-00b5-45fb-a220-001000110002",
                new byte[]{0x00, 0x0A}));
        // The stored UUID ends with those two bytes in lower-case hex, "000a".
        assertEquals("223c590b-00b5-45fb-a220-000a", CommunicationService.ChannelList.get(0).uuid);
    }

    private static BluetoothGattCharacteristic characteristic(String uuid, byte[] value) {
        // Built readable, so setValue can hold the raw bytes the parser reads back.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }
}
