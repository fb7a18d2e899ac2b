/*
 * Provides a do-nothing implementation of ICommunicationServiceCallBack that is also a Binder.
 * Every callback body is empty, so any notification delivered to an instance is dropped; a
 * subclass can override only the callbacks it needs and inherit silence for the rest. asBinder
 * returns the object itself, so one instance serves both as the callback interface and as the
 * IBinder handed to whatever registers it.
 */
package logger.iop.com.communication;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public class InstanceCommunicationCallBack extends Binder  implements ICommunicationServiceCallBack {

    /**
     * Returning this makes the callback its own binder, with no separate stub or proxy object.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Device identity callbacks such as this one, comment and brand each get a characteristic
     * string and ignore it.
     */
    @Override
    public void modelNameReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void commentReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void brandReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void firmwareVersionReceived(String characteristic) throws RemoteException {

    }

    /**
     * The rtm callbacks are likewise empty; none reads or stores the received value.
     */
    @Override
    public void rtmCapabilityReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void rtmLockSetSuccessReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void rtmConfigTAGReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void rtmCountReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void rtmPeriodReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void rtmLockReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void rtmBundleReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void rtmChannelNumberReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void channelSIDReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void modelNumberReceived(String characteristic) throws RemoteException {

    }

    /**
     * The disconnection notice carries no value and is ignored here.
     */
    @Override
    public void disconnectedSuccessfully() throws RemoteException {

    }

    @Override
    public void hardwareVersionReceived(String characteristic) throws RemoteException {

    }

    /**
     * Session state, trigger mode and memory callbacks do nothing; override them to react.
     */
    @Override
    public void sessionStateReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void sessionRequestWriten(String characteristic) throws RemoteException {

    }

    @Override
    public void sessionTriggerModeReceived(String characteristic) throws RemoteException {

    }


    @Override
    public void sessionMemoryUsedReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void sessionMemoeySizeReceived(String characteristic) throws RemoteException {

    }



    /**
     * The file transfer callbacks from fileAccessLoggerRecieved to fileBufferRecieved discard what
     * they receive.
     */
    @Override
    public void fileAccessLoggerRecieved(String fileAccessLogger) throws RemoteException {

    }

    @Override
    public void fileNumberRecieved(String fileNumber) throws RemoteException {

    }


    @Override
    public void fileIndexRecieved(String fileIndex) throws RemoteException {

    }

    @Override
    public void fileAttributesRecieved(String fileAttributes) throws RemoteException {

    }

    @Override
    public void fileSizeRecieved(String fileSize) throws RemoteException {

    }

    @Override
    public void fileNameRecieved(String fileName) throws RemoteException {

    }

    @Override
    public void fileCommandRecieved(String fileCommande) throws RemoteException {

    }

    @Override
    public void fileBufferRecieved(String fileBuffer) throws RemoteException {

    }


    /**
     * Write confirmations, here and for the instrument name and air vent, are also ignored.
     */
    @Override
    public void fileCommandWriten(String fileCommand) throws RemoteException {

    }



    @Override
    public void instruementNameWriten(String nameSetSuccessfully) throws RemoteException {

    }

    /**
     * Receives a mac string on connection and drops it.
     */
    @Override
    public void notificationDeviceConnected(String mac) throws RemoteException {

    }

    /**
     * Nothing happens here when Bluetooth is reported off, so a subclass must override this to
     * react.
     */
    @Override
    public void notificationBluetoothTurnedOFF() throws RemoteException {

    }


    @Override
    public void serialNumberReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void guaranteeNumberReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void channelsDataInitialized() throws RemoteException {

    }

    @Override
    public void instrumentNameReceived(String characteristic) throws RemoteException {

    }

    @Override
    public void familyReceived(String characteristic) throws RemoteException {

    }

    /**
     * Date sync and device time results are ignored as well.
     */
    @Override
    public void synckDateTimeSuccess(String date) throws RemoteException {

    }

    @Override
    public void deviceTimeRecieved(String date) throws RemoteException {

    }

    @Override
    public void airVentWriten(String airVent) throws RemoteException {

    }

    /**
     * Like every callback here, it never throws the RemoteException it declares.
     */
    @Override
    public void airVentRecieved(String airVent) throws RemoteException {

    }
}
