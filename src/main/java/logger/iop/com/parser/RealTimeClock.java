/*
 * Holds one package-private integer clock offset, starting at zero.
 */
package logger.iop.com.parser;

public class RealTimeClock {

    int offset;

}
