/*
 * Holds one shared SQLite connection for the data-source classes: GetInstance(null) returns the
 * cached instance, open() obtains the writable database once, and GetDatabase() returns it, or
 * null before open() and after close().
 */
package com.weldevo.bestclassicmetronome.DataSource;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.weldevo.bestclassicmetronome.DatabaseHelper;
import com.weldevo.bestclassicmetronome.MetronomeApplication;

public class MainDS {

	static MainDS _instance = null;
	private SQLiteDatabase database = null;
	private DatabaseHelper dbHelper;

	private MainDS(Context context) {
		dbHelper = new DatabaseHelper(context);
		database = null;
	}

	public Boolean IsOpen() {
		if (database == null)
			return false;
		else
			return true;
	}

	public static MainDS GetInstance(Context context) {
		if (context == null) {
			if (_instance == null) {
				_instance = new MainDS(MetronomeApplication.getAppContext());
			}
		} else {
			// A non-null context always builds a new instance with no open database and replaces
			// the cached one, so open() must run again before use.
			_instance = new MainDS(context);
		}
		return _instance;
	}

	public void open() throws SQLException {
		if (!IsOpen()) {
			database = dbHelper.getWritableDatabase();
		}
	}

	public void close() {
		if(IsOpen()) {
			dbHelper.close();
			database = null;
		}
	}

	public SQLiteDatabase GetDatabase() {
		return database;
	}
}
