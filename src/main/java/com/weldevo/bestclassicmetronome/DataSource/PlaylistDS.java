package com.weldevo.bestclassicmetronome.DataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.weldevo.bestclassicmetronome.DatabaseHelper;
import com.weldevo.bestclassicmetronome.Model.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method goes through the shared MainDS database, so open() must have been called first, or
 * GetDatabase returns null.
 */
public class PlaylistDS {
    // Database fields
	private static String[] allColumns = {DatabaseHelper.COL_PLAYLIST_ID};

	/**
	 * Insert new row in Playlists table, without object
	 * @return new Playlist entity
	 */
	public static Playlist create() {
		// No columns are set, so the new row carries only the Id the database generates; "Id" is
		// named as the null column, since SQLite takes no insert without a column.
		ContentValues values = new ContentValues();

		long insertId =
				MainDS.GetInstance(null).GetDatabase().insert(DatabaseHelper.TABLE_PLAYLIST, DatabaseHelper.COL_PLAYLIST_ID, values);
		// The row is read back by the id insert returned, so the entity holds the stored Id.
		Cursor cursor = MainDS.GetInstance(null).GetDatabase().query(DatabaseHelper.TABLE_PLAYLIST,
				allColumns, DatabaseHelper.COL_PLAYLIST_ID + " = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		Playlist newModel = cursorToModel(cursor);
		cursor.close();

		return newModel;
	}

	/**
	 * Insert model in Playlists table, and return this object with ID field set
	 * @param model model to insert
	 * @return Model with new ID
	 */
	public static Playlist insert(Playlist model) {
		ContentValues values = new ContentValues();

		long insertId =
				MainDS.GetInstance(null).GetDatabase().insert(DatabaseHelper.TABLE_PLAYLIST, DatabaseHelper.COL_PLAYLIST_ID, values);
		// The model's Id is replaced by the new row id; nothing from the model is written to the
		// row.
		model.SetId(insertId);

		return model;
	}

	/**
	 * Delete row from Playlists table
	 * @param model Playlist model to delete
	 */
	public static void delete(Playlist model) {
		MainDS.GetInstance(null).
				GetDatabase().delete(DatabaseHelper.TABLE_PLAYLIST, DatabaseHelper.COL_PLAYLIST_ID
				+ " = " + model.GetId(), null);
	}

	/**
	 * Update the Playlists row of the sent model
	 * @param model Playlist object
	 * @return number of updated rows
	 */
	public static int update(Playlist model) {
		// Id is the only column, so the row is rewritten with its own Id.
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COL_PLAYLIST_ID, model.GetId());

		return MainDS.GetInstance( null).
				GetDatabase().update(DatabaseHelper.TABLE_PLAYLIST, values,
						DatabaseHelper.COL_PLAYLIST_ID + " = " + model.GetId(), null);
	}

	/**
	 * Get Playlist from Playlists table by ID
	 * @param id ID
	 * @return Playlist entity
	 */
	public static Playlist getById(long id) {
		Cursor cursor = MainDS.GetInstance(null).
				GetDatabase().query(DatabaseHelper.TABLE_PLAYLIST, allColumns,
						DatabaseHelper.COL_PLAYLIST_ID + "=" + id, null, null, null, null);

		Playlist model;

		cursor.moveToFirst();
		// An unknown id gives null instead of an exception.
		if (cursor.isAfterLast()) {
			model = null;
		} else {
			model = cursorToModel(cursor);
		}
		cursor.close();
		return model;
	}

	/**
	 * Get all Playlists entities from Playlists table
	 * @return List of Playlists
	 */
	public static List<Playlist> getAll() {
		List<Playlist> models = new ArrayList<>();

		Cursor cursor = MainDS.GetInstance(null).
				GetDatabase().query(DatabaseHelper.TABLE_PLAYLIST, allColumns,
						null, null, null, null, null);

		cursor.moveToFirst();
		Playlist model;
		// An empty table yields an empty list, never null.
		while (!cursor.isAfterLast()) {
			model = cursorToModel(cursor);
			models.add(model);
			cursor.moveToNext();
		}
		cursor.close();

		return models;
	}

	/**
	 * Convert cursor to model
	 * @param cursor
	 * @return model
	 */
	private static Playlist cursorToModel(Cursor cursor) {
		Playlist model = new Playlist();

		// Only Id is read, matching the single column in allColumns.
		model.SetId(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COL_PLAYLIST_ID)));

		return model;
	}
}
