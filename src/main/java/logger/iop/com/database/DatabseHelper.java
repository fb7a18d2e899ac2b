/*
 * Creates the logger.db schema through SQLiteOpenHelper, which calls onCreate the first time the
 * database is opened and onUpgrade when DATABASE_VERSION is above the stored version.
 */
package logger.iop.com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's database with its screenshot table.
 */
public class DatabseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "logger.db";
	/**
	 * Raising this number makes onUpgrade drop the screenshot table and create it again, losing
	 * its rows.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DatabaseStructure.CREATE_TABLE_SCREENSHOT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseStructure.TABLE_SCREENSHOT);
		onCreate(db);
	}
}
