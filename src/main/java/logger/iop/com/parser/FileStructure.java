/*
 * Gathers the parts of one parsed file. The constructor creates the instrument identification,
 * clock, session and measurement bundle empty, so none of them is null at first. The DEA, protocol
 * and app fields are left for callers to fill.
 */
package logger.iop.com.parser;

import logger.iop.com.models.Session;

public class FileStructure {

    public InstrumentIdentification instrumentIdentification;
    public RealTimeClock realTimeClock;
    public Session session;
    public MeasurementBundle measurementBundle;
    public int[] DEA_address;
    public int DEA_length;
    public String DEA;
    public String protocole;
    public String App;

    public FileStructure() {
        instrumentIdentification = new InstrumentIdentification();
        realTimeClock = new RealTimeClock();
        session = new Session();
        measurementBundle = new MeasurementBundle();
        // Twelve zero slots; DEA_length is not set here and starts at 0.
        DEA_address = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    @Override
    public String toString() {
        // instrumentIdentification is left out of this string.
        return "FileStructure{" +
                "measurementBundle=" + measurementBundle +
                ", session=" + session +
                ", realTimeClock=" + realTimeClock +
                '}';
    }
}
