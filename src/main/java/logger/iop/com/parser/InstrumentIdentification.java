/*
 * Holds an instrument's model name and number and a package-private comment.
 */
package logger.iop.com.parser;

public class InstrumentIdentification {

    String Comment;
    public String Model_name;
    public int Model_number;

}
