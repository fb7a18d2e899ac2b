/*
 * Reads and writes screenshot records in one SQLite table through a database handle supplied by
 * the caller. Each read builds Screenshot objects with BDD_ParseScreenShot, which fetches columns
 * by position, so the NUM_COL constants must follow the column order in CREATE_TABLE_SCREENSHOT.
 * Dates are written as epoch milliseconds into a TEXT column and parsed back with Long.parseLong.
 * Two methods also touch image files through SDCardManager: the date-ordered read deletes rows for
 * which fileExists is false, and removing all rows first passes their image paths to deleteImages.
 */
package logger.iop.com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logger.iop.com.models.Screenshot;
import logger.iop.com.utils.SDCardManager;

public class DatabaseStructure {

	// constantes table_screenshot
	public static final String TABLE_SCREENSHOT = "table_screenshot";
	/**
	 * Returns columns in table order, which the indexes in BDD_ParseScreenShot depend on.
	 */
	public static final String SELECT_ALL_SCREENSHOTS = " select * from " + TABLE_SCREENSHOT;
	private final static String TAG = DatabaseStructure.class.getSimpleName();

	private static final String COL_SCREENSHOT_NAME = "screenshot_name";
	/**
	 * Index of this column in a full-row cursor; keep it equal to the column's place in the CREATE
	 * statement.
	 */
	private static final int NUM_COL_SCREENSHOT_NAME = 0;

	private static final String COL_COMMENT = "comment";
	private static final int NUM_COL_COMMENT = 1;

	private static final String COL_DATE = "date";
	private static final int NUM_COL_DATE = 2;        

	private static final String COL_IMAGE_PATH = "image_path";
	private static final int NUM_COL_IMAGE_PATH = 3;

	private static final String COL_SERIAL_NUMBER = "serial_number";
	private static final int NUM_COL_SERIAL_NUMBER = 4;

	private static final String COL_BT_NAME = "Bluetooth_name";
	private static final int NUM_COL_BT_NAME = 5;

	//request creation table_screenshot
	public static String CREATE_TABLE_SCREENSHOT = "CREATE TABLE " + TABLE_SCREENSHOT + " ("
			+ COL_SCREENSHOT_NAME + " TEXT PRIMARY KEY NOT NULL,"
			+ COL_COMMENT + " TEXT,"
			+ COL_DATE + " TEXT NOT NULL,"
			+ COL_IMAGE_PATH + " TEXT,"
			+ COL_SERIAL_NUMBER + " TEXT,"
			+ COL_BT_NAME + " TEXT);";

	private SQLiteDatabase mDatabase = null;
	private Context mContext;

	public DatabaseStructure(SQLiteDatabase paramDataBase, Context ctx) {
		mDatabase = paramDataBase;
		mContext = ctx;
	}

	public long BDD_InsertScreenshot(final Screenshot pScreenshot) {
		ContentValues cv = new ContentValues();
		cv.put(COL_SCREENSHOT_NAME, pScreenshot.getScreenshotName());
		cv.put(COL_COMMENT, pScreenshot.getComment());
		// getTime stores milliseconds, and the TEXT column keeps them as digits, so 1000 becomes
		// "1000".
		cv.put(COL_DATE, pScreenshot.getDate().getTime());
		cv.put(COL_IMAGE_PATH, pScreenshot.getImagepath());
		cv.put(COL_SERIAL_NUMBER, pScreenshot.getSerialNumber());
		cv.put(COL_BT_NAME, pScreenshot.getBluetoothName());
		// insert returns the new row id, or -1 on failure, such as a second record with an
		// existing screenshot name, which is the primary key.
		return mDatabase.insert(TABLE_SCREENSHOT, null, cv);
	}

	public int BDD_UpdateScreenshotComment(final String pNewComment, final String pImagePath) {		
		ContentValues values = new ContentValues();
		values.put(COL_COMMENT, pNewComment);
		// Matches by image path, not by name, and returns the number of rows changed; a null path
		// is sent as the text "null".
		return mDatabase.update(TABLE_SCREENSHOT, values, COL_IMAGE_PATH + " = ?", new String[]{String.valueOf(pImagePath)});
	}

	public int BDD_UpdateScreenshot(final Screenshot pNewScreenshot) {
		int Result = -1;
		// A null screenshot returns -1 without touching the database.
		if (pNewScreenshot == null)
			return Result;
		ContentValues values = new ContentValues();
		values.put(COL_COMMENT, pNewScreenshot.getComment());
		values.put(COL_DATE, pNewScreenshot.getDate().getTime());
		values.put(COL_IMAGE_PATH, pNewScreenshot.getImagepath());
		values.put(COL_SERIAL_NUMBER, pNewScreenshot.getSerialNumber());
		values.put(COL_BT_NAME, pNewScreenshot.getBluetoothName());
		// The name is the key and is never updated; every other column is overwritten, and 0 means
		// no row has that name.
		Result = mDatabase.update(TABLE_SCREENSHOT, values, COL_SCREENSHOT_NAME + " = ?", new String[]{String.valueOf(pNewScreenshot.getScreenshotName())});
		return Result;
	}

	public int BDD_DeleteScreenShot(final String pScreenshotName ) {
		return mDatabase.delete(TABLE_SCREENSHOT, COL_SCREENSHOT_NAME + " = ?", new String[]{String.valueOf(pScreenshotName)});
	}

	public Screenshot BDD_GetScreenshotWithName(final String pName) {
		Screenshot Result = null;
		
		Cursor c = mDatabase.query(TABLE_SCREENSHOT, null, COL_SCREENSHOT_NAME + " = ?", new String[]{String.valueOf(pName)}, null, null, null);

		// Only the first matching row is used; no match returns null.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			Result = BDD_ParseScreenShot(c);
			c.close();
		} else {
			Log.e(TAG, "BDD_GetScreenshotWithName : cursor not valid " + c);
			if (c != null) c.close();
		}
		return Result;
	}

	public Screenshot BDD_GetScreenshotWithImagePath(final String pImagePath) {
		Screenshot Result = null;
		Cursor c = mDatabase.query(TABLE_SCREENSHOT, null, COL_IMAGE_PATH + " = ?", new String[]{String.valueOf(pImagePath)}, null, null, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			Result = BDD_ParseScreenShot(c);
			c.close();
		} else {
			Log.e(TAG, "BDD_GetScreenshotWithImagePath : cursor not valid " + c);
			if (c != null) c.close();
		}
		return Result;
	}	

	public List<Screenshot> BDD_GetAllScreenshotOrdredByDate () {
		List<Screenshot> ScreenshotList = new ArrayList<Screenshot>();
		// COL_DATE is TEXT, so DESC orders digit strings; for millisecond values of equal length
		// this puts the newest first.
		Cursor c = mDatabase.query(TABLE_SCREENSHOT, null, null, null, null, null, COL_DATE + " DESC", null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {

				Screenshot screenshot = BDD_ParseScreenShot(c);
				if(SDCardManager.fileExists(screenshot.getImagepath())){
					Log.e(TAG, "file exists !!! ");
					ScreenshotList.add(screenshot);
				}else{
					Log.e(TAG, "file not exists so delete screenshot !!! ");
					// Rows whose image file is missing are deleted as they are met, so this read
					// also prunes the table and returns only screenshots with files.
					BDD_DeleteScreenShot(screenshot.getScreenshotName());
				}
				
			} while (c.moveToNext());
			c.close();
		} 
		else {
			Log.e(TAG, "BDD_GetAllScreenshots : cursor not valid " + c);
			if (c != null) c.close();
		}
		return ScreenshotList;
	}

	protected Screenshot BDD_ParseScreenShot(Cursor cursor) {
		Screenshot l_screenshot = new Screenshot();
		l_screenshot.setScreenshotName(cursor.getString(NUM_COL_SCREENSHOT_NAME));
		l_screenshot.setComment(cursor.getString(NUM_COL_COMMENT));
		// Assumes the date text is a whole number; anything else throws NumberFormatException.
		l_screenshot.setDate(new Date(Long.parseLong(cursor.getString(NUM_COL_DATE))));
		l_screenshot.setImagepath(cursor.getString(NUM_COL_IMAGE_PATH));
		l_screenshot.setSerialNumber(cursor.getString(NUM_COL_SERIAL_NUMBER));
		l_screenshot.setBluetoothName(cursor.getString(NUM_COL_BT_NAME));
		return l_screenshot;
	}

	public int BDD_RemoveAllScreenshots() {
		List<String> images = new ArrayList<String>();

		List<Screenshot> screenshotList = BDD_GetAllScreenshots();
		for (Screenshot screenshot : screenshotList) {
			images.add(screenshot.getImagepath());
		}
		// Image files go before the rows; the return value is the number of rows deleted.
		SDCardManager.deleteImages(mContext, images);
		return mDatabase.delete(TABLE_SCREENSHOT, null, null);
	}
	
	public List<Screenshot> BDD_GetAllScreenshots() {
		List<Screenshot> ScreenshotList = new ArrayList<Screenshot>();
		// Unlike the date-ordered read, this neither sorts nor checks files.
		Cursor c = mDatabase.rawQuery(SELECT_ALL_SCREENSHOTS, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				Screenshot screenShot = BDD_ParseScreenShot(c);
				ScreenshotList.add(screenShot);
			} while (c.moveToNext());
			c.close();
		} 
		else {
			Log.e(TAG, "BDD_GetAllScreenshots : cursor not valid " + c);
			if (c != null) c.close();
		}
		Log.e(TAG,"GGG BDD_GetAllScreenshots size:" + ScreenshotList.size());
		return ScreenshotList;
	}
}
