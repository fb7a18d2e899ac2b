/*
 * Runs DatabaseStructure screenshot operations off the main thread, choosing each method by a
 * numeric code through a reflection table. The constructor sets up DatabaseManager and passes the
 * handle from its openDatabase to a DatabaseStructure. doInBackground invokes each
 * DatabaseOperation in order and collects the return values, then onPostExecute calls
 * closeDatabase before handing the list to the ResponseReceiver. AsyncTask runs an instance only
 * once, so each constructor's openDatabase is paired with at most one closeDatabase.
 */
package logger.iop.com.database;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import logger.iop.com.models.Screenshot;

public class AbstractDatabaseLoader
extends AsyncTask<DatabaseOperation, Void, List> {
    
    /**
     * Operation codes; each is a key into bddMethods and so selects one DatabaseStructure method.
     */
    public static final long BDD_INSERT_SCREENSHOT = 1;
    public static final long BDD_GET_SCREENSHOT_WITH_NAME = 2;
    public static final long BDD_GET_SCREENSHOT_WITH_IMAGE_PATH = 3;
    public static final long BDD_UPDATE_SCREENSHOT_COMMENT = 4;
    public static final long BDD_UPDATE_SCREENSHOT = 5;
    public static final long BDD_GET_ALL_SCREENSHOTS = 6;
    public static final long BDD_GET_ALL_SCREENSHOTS_ORDRERBY_DATE = 7;
    public static final long BDD_DELETE_SCREENSHOT = 8;
    public static final long BDD_DELETE_ALL_SCREENSHOT = 9;

    
    
    private final static String TAG = AbstractDatabaseLoader.class.getSimpleName();
    private DatabaseManager mDatabaseManager;
    private ResponseReceiver mReceiver;
    private Context mContext;
    private DatabaseStructure mDatabaseStructure;
    /**
     * getMethod finds only public methods with these exact parameter types; if one lookup fails,
     * the entries after it in the try block are not added.
     */
    private static LongSparseArray<Method> bddMethods = new LongSparseArray<Method>();
    static {	
	try {
	    bddMethods.put(BDD_INSERT_SCREENSHOT, DatabaseStructure.class.getMethod("BDD_InsertScreenshot", Screenshot.class));
	    bddMethods.put(BDD_UPDATE_SCREENSHOT_COMMENT, DatabaseStructure.class.getMethod("BDD_UpdateScreenshotComment", String.class,String.class));
	    bddMethods.put(BDD_UPDATE_SCREENSHOT, DatabaseStructure.class.getMethod("BDD_UpdateScreenshot", Screenshot.class));
	    bddMethods.put(BDD_DELETE_SCREENSHOT, DatabaseStructure.class.getMethod("BDD_DeleteScreenShot", String.class));
	    bddMethods.put(BDD_GET_SCREENSHOT_WITH_NAME, DatabaseStructure.class.getMethod("BDD_GetScreenshotWithName", String.class));
	    bddMethods.put(BDD_GET_SCREENSHOT_WITH_IMAGE_PATH, DatabaseStructure.class.getMethod("BDD_GetScreenshotWithImagePath", String.class));
	    bddMethods.put(BDD_GET_ALL_SCREENSHOTS, DatabaseStructure.class.getMethod("BDD_GetAllScreenshots"));
	    bddMethods.put(BDD_GET_ALL_SCREENSHOTS_ORDRERBY_DATE, DatabaseStructure.class.getMethod("BDD_GetAllScreenshotOrdredByDate"));
	    bddMethods.put(BDD_DELETE_ALL_SCREENSHOT, DatabaseStructure.class.getMethod("BDD_RemoveAllScreenshots"));
	} catch (NoSuchMethodException e) {
	    e.printStackTrace();
	}
    }
    
    
    public AbstractDatabaseLoader(Context ctx, ResponseReceiver receiver) {
	mContext = ctx;
	mReceiver = receiver;
	DatabaseManager.initializeInstance(new DatabseHelper(mContext.getApplicationContext(), null));
	this.mDatabaseManager = DatabaseManager.getInstance();
	mDatabaseStructure = new DatabaseStructure(mDatabaseManager.openDatabase(), mContext.getApplicationContext());
    }

    
    @Override
    protected void onPreExecute() {
	super.onPreExecute();
	// Runs on the main thread before doInBackground starts.
	mReceiver.onStart();
    }

    @Override
    protected List doInBackground(DatabaseOperation... params) {
	List results = new ArrayList();
	DatabaseOperation operation;
	Object result;
	Log.e("Task", "params " + params.length);
	for (int i = 0; i < params.length; i++) {
	    operation = params[i];
	    Log.e("Task", "op " + operation);
	    try {
			Method methoToExecute = bddMethods.get(operation.getWhat());
			Log.e("Task", "methoToExecute " + methoToExecute);
			// The params array becomes the argument list, so its length and types must match the
			// method; primitive returns arrive boxed, for example an insert's long as a Long.
			result = methoToExecute.invoke(mDatabaseStructure, operation.getParams());
			Log.e(TAG, "operation.getWhat " + operation.getWhat());
			Log.e(TAG, "operation param " + operation.getParams());
			Log.e(TAG, "result " + result);
			results.add(result);
	    } catch (IllegalArgumentException e) {
		// A failing call is logged and skipped, so later results shift: with three operations and
		// the second throwing, results holds the first and third values at positions 0 and 1.
		e.printStackTrace();
	    } catch (IllegalAccessException e) {
		e.printStackTrace();
	    } catch (InvocationTargetException e) {
		e.printStackTrace();
	    }
	}
	return results;
    }
    
    @Override
    protected void onPostExecute(List result) {
	super.onPostExecute(result);
	// Calls closeDatabase before delivering results, pairing it with the openDatabase call in the
	// constructor.
	mDatabaseManager.closeDatabase();
	mReceiver.onResponseReceived(result);
    }
    
    public <T> void doExecute(DatabaseOperation...params){
	// T is unused; this just starts the task with the given operations.
	execute(params);
    }
}
