package logger.iop.com.communication;

/** Events the service sends to every registered screen; each carries the received value as text. */
interface ICommunicationServiceCallBack {
    void modelNameReceived(String characteristic);
    void commentReceived(String characteristic);
    void brandReceived(String characteristic);
    void firmwareVersionReceived(String characteristic);
    void rtmCapabilityReceived(String characteristic);
    void rtmLockSetSuccessReceived(String characteristic);
    void rtmConfigTAGReceived(String characteristic);
    void rtmCountReceived(String characteristic);
    void rtmPeriodReceived(String characteristic);
    void rtmLockReceived(String characteristic);
    void rtmBundleReceived(String characteristic);
    void rtmChannelNumberReceived(String characteristic);
    void channelSIDReceived(String characteristic);
    void modelNumberReceived(String characteristic);
    void disconnectedSuccessfully();
    void hardwareVersionReceived(String characteristic);
    void sessionStateReceived(String characteristic);
    void sessionRequestWriten(String characteristic);
    void sessionTriggerModeReceived(String characteristic);
    void sessionMemoryUsedReceived(String characteristic);
    void sessionMemoeySizeReceived(String characteristic);
    void fileAccessLoggerRecieved(String fileAccessLogger);
    void fileNumberRecieved(String fileNumber);
    void fileIndexRecieved(String fileIndex);
    void fileAttributesRecieved(String fileAttributes);
    void fileSizeRecieved(String fileSize);
    void fileNameRecieved(String fileName);
    void fileCommandRecieved(String fileCommande);
    void fileBufferRecieved(String fileBuffer);
    void fileCommandWriten(String fileCommand);
    void instruementNameWriten(String nameSetSuccessfully);
    void notificationDeviceConnected(String mac);
    void notificationBluetoothTurnedOFF();
    void serialNumberReceived(String characteristic);
    void guaranteeNumberReceived(String characteristic);
    void channelsDataInitialized();
    void instrumentNameReceived(String characteristic);
    void familyReceived(String characteristic);
    void synckDateTimeSuccess(String date);
    void deviceTimeRecieved(String date);
    void airVentWriten(String airVent);
    void airVentRecieved(String airVent);
}
