/*
 * Pairs an operation code with the arguments for the database method it selects.
 */
package logger.iop.com.database;

import java.util.Arrays;

public class DatabaseOperation {
    private long What;
    private Object [] Params;
    
    /**
     * Params must follow that method's parameter order, for example the comment and then the image
     * path for BDD_UPDATE_SCREENSHOT_COMMENT.
     */
    public DatabaseOperation(long what, Object...params) {
	super();
	What = what;
	Params = params;
    }
    
    public long getWhat() {
        return What;
    }
    public void setWhat(long what) {
        What = what;
    }
    public Object [] getParams() {
        return Params;
    }
    public void setParams(Object [] params) {
        Params = params;
    }

    @Override
    public String toString() {
	return "DatabaseOperation [What=" + What + ", Params="
		+ Arrays.toString(Params) + "]";
    }
}
