/*
 * Receives the loader's start signal and then its list of results.
 */
package logger.iop.com.database;

import java.util.List;

public abstract class ResponseReceiver {
    
    public abstract void onStart();
    public abstract void onResponseReceived(List pResults);

}
