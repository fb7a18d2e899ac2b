package logger.iop.com.parser;

import logger.iop.com.models.Session;

/**
 * Holds one parsed file. The constructor creates all four sections, so they are never null. DEA,
 * protocole and App stay null until assigned.
 */
public class FileStructure {

    public InstrumentIdentification direc1;
    public RealTimeClock direc2;
    public Session direc3;
    public MeasurementBundle direc4;
    public int[] DEA_address;
    public int DEA_length;
    public String DEA;
    public String protocole;
    public String App;

    public FileStructure() {
        direc1 = new InstrumentIdentification();
        direc2 = new RealTimeClock();
        direc3 = new Session();
        direc4 = new MeasurementBundle();
        // Twelve address slots, all zero until filled in.
        DEA_address = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    @Override
    public String toString() {
        // direc1 is left out of this string.
        return "FileStructure{" +
                "direc4=" + direc4 +
                ", direc3=" + direc3 +
                ", direc2=" + direc2 +
                '}';
    }
}
