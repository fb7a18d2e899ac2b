package logger.iop.com.communication;

import logger.iop.com.communication.ICommunicationServiceCallBack;
import logger.iop.com.models.Device;

/** What the screens ask of CommunicationService. */
interface ICommunicationService {
    void registerCallBack(ICommunicationServiceCallBack callback);
    void unregisterCallBack(ICommunicationServiceCallBack callback);
    void connect(in Device device);
    void disconnect();
    void discoverServices();
}
