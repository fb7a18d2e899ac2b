/*
 * One displayed row: a date string and up to six value strings, all starting empty.
 */
package logger.iop.com.parser;

public class Measurement {

    public String Date = "";

    public String Value1 = "";
    public String Value2 = "";
    public String Value3 = "";
    public String Value4 = "";
    public String Value5 = "";
    public String Value6 = "";

}
