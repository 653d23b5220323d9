package com.weldevo.bestclassicmetronome.DataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.weldevo.bestclassicmetronome.DatabaseHelper;
import com.weldevo.bestclassicmetronome.Model.PlaylistSong;

import java.util.ArrayList;
import java.util.List;

/**
 * A row is identified by the pair IdList and IdSong; lookup, update and delete all match on both.
 * All methods need MainDS to be open.
 */
public class PlaylistSongDS {

	// Database fields
	private static String[] allColumns = {
			DatabaseHelper.COL_PLAYLISTSONG_LISTID,
			DatabaseHelper.COL_PLAYLISTSONG_SONGID,
			DatabaseHelper.COL_PLAYLISTSONG_ORDER };

	/**
	 * Insert new PlaylistSong row by values
	 * @param listId ID of playlist
	 * @param songId ID of song
	 * @param playOrder Order of song
	 * @return Model of PlaylistSong
	 */
	public static PlaylistSong create(long listId, long songId, long playOrder) {
		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.COL_PLAYLISTSONG_LISTID, listId);
		values.put(DatabaseHelper.COL_PLAYLISTSONG_SONGID, songId);
		values.put(DatabaseHelper.COL_PLAYLISTSONG_ORDER, playOrder);

		MainDS.GetInstance(null).
				GetDatabase().insert(DatabaseHelper.TABLE_PLAYLISTSONG, null, values);

		// The row is read back by its id pair rather than by the insert id. If the pair occurs
		// more than once, the first row returned is used.
		Cursor cursor = MainDS.GetInstance(null).GetDatabase().query(DatabaseHelper.TABLE_PLAYLISTSONG,
				allColumns, DatabaseHelper.COL_PLAYLISTSONG_LISTID
				+ " = " + listId + " and " + DatabaseHelper.COL_PLAYLISTSONG_SONGID + " = " + songId, null, null, null, null);
		cursor.moveToFirst();
		PlaylistSong newModel = cursorToModel(cursor);
		cursor.close();

		return newModel;
	}

	/**
	 * Insert PlaylistSong in DB
	 * @param model Model to insert
	 * @return Model
	 */
	public static PlaylistSong insert(PlaylistSong model) {
		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.COL_PLAYLISTSONG_LISTID, model.GetIdPlaylist());
		values.put(DatabaseHelper.COL_PLAYLISTSONG_SONGID, model.GetIdSong());
		values.put(DatabaseHelper.COL_PLAYLISTSONG_ORDER, model.GetPlayOrder());

		// The insert result is not read, so the model comes back exactly as passed in.
		MainDS.GetInstance(null).
				GetDatabase().insert(DatabaseHelper.TABLE_PLAYLISTSONG, null, values);

		return model;
	}

	/**
	 * Delete PlaylistSong from DB
	 * @param model Model of PlaylistSong
	 */
	public static void delete(PlaylistSong model) {
		MainDS.GetInstance(null).
				GetDatabase().delete(DatabaseHelper.TABLE_PLAYLISTSONG, DatabaseHelper.COL_PLAYLISTSONG_LISTID
				+ " = " + model.GetIdPlaylist() + " and " + DatabaseHelper.COL_PLAYLISTSONG_SONGID
				+ " = " + model.GetIdSong(), null);
	}

	/**
	 * Delete all rows from DB with list ID
	 * @param idList
	 */
	public static void deleteByPlaylist(int idList) {
		// Removes only the playlist's PlaylistSong entries; rows in Songs stay.
		MainDS.GetInstance(null).
				GetDatabase().delete(DatabaseHelper.TABLE_PLAYLISTSONG, DatabaseHelper.COL_PLAYLISTSONG_LISTID
				+ " = " + idList, null);
	}

	/**
	 * Only PlayOrder is written; the id pair selects the row. Returns the number of rows changed,
	 * 0 when the pair is absent.
	 */
	public static int update(PlaylistSong model) {
		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.COL_PLAYLISTSONG_ORDER,
				model.GetPlayOrder());

		return MainDS.GetInstance( null).
				GetDatabase().update(DatabaseHelper.TABLE_PLAYLISTSONG, values,
						DatabaseHelper.COL_PLAYLISTSONG_LISTID + " = "
								+ model.GetIdPlaylist() + " and "
								+ DatabaseHelper.COL_PLAYLISTSONG_SONGID + " = "
								+ model.GetIdSong(), null);
	}

	/**
	 * Returns PlaylistSong for given ID list and ID song
	 * @param idList ID list
	 * @param idSong ID song
	 * @return PlaylistSong object
	 */
	public static PlaylistSong getById(long idList, long idSong) {
		Cursor cursor = MainDS.GetInstance(null).GetDatabase().query(DatabaseHelper.TABLE_PLAYLISTSONG,
				allColumns, DatabaseHelper.COL_PLAYLISTSONG_LISTID + " = " + idList
						+ " and " + DatabaseHelper.COL_PLAYLISTSONG_SONGID + " = " + idSong, null,
				null, null, null);

		cursor.moveToFirst();
		PlaylistSong model;
		// No row for the pair gives null.
		if ( cursor.isAfterLast()) {
			model = null;
		} else {
			model = cursorToModel(cursor);
		}
		cursor.close();

		return model;
	}

	/**
	 * Returns list of all PlaylistSong with given song ID
	 * @param idSong ID song
	 * @return List of PlaylistSong
	 */
	public static List<PlaylistSong> getBySong(long idSong) {
		List<PlaylistSong> models = new ArrayList<>();

		// No ORDER BY here, so the rows come back in no set order, unlike getByPlaylist.
		Cursor cursor = MainDS.GetInstance(null).
				GetDatabase().query(DatabaseHelper.TABLE_PLAYLISTSONG, allColumns, DatabaseHelper.COL_PLAYLISTSONG_SONGID
				+ " = " + idSong, null, null, null, null);

		cursor.moveToFirst();
		PlaylistSong model;
		while (!cursor.isAfterLast()) {
			model = cursorToModel(cursor);
			models.add(model);
			cursor.moveToNext();
		}
		cursor.close();

		return models;
	}

	/**
	 * Returns all songs from DB for given playlist
	 * @param idList ID playlist
	 * @return List of PlaylistSong
	 */
	public static List<PlaylistSong> getByPlaylist(long idList) {
		List<PlaylistSong> models = new ArrayList<>();

		// Sorted by PlayOrder ascending so the list follows play order; entries with equal
		// PlayOrder have no defined order.
		Cursor cursor = MainDS.GetInstance(null).
				GetDatabase().query(DatabaseHelper.TABLE_PLAYLISTSONG, allColumns, DatabaseHelper.COL_PLAYLISTSONG_LISTID
				+ " = " + idList, null, null, null, DatabaseHelper.COL_PLAYLISTSONG_ORDER + " ASC");

		cursor.moveToFirst();
		PlaylistSong model;
		while (!cursor.isAfterLast()) {
			model = cursorToModel(cursor);
			models.add(model);
			cursor.moveToNext();
		}
		cursor.close();

		return models;
	}

	/**
	 * Returns all PlaylistSong from DB
	 * @return List of PlaylistSong
	 */
	public static List<PlaylistSong> getAll() {
		List<PlaylistSong> models = new ArrayList<>();

		Cursor cursor = MainDS.GetInstance(null).
				GetDatabase().query(DatabaseHelper.TABLE_PLAYLISTSONG, allColumns, null, null, null,
				null, null);
		cursor.moveToFirst();
		PlaylistSong model;
		while (!cursor.isAfterLast()) {
			model = cursorToModel(cursor);
			models.add(model);
			cursor.moveToNext();
		}
		cursor.close();

		return models;
	}

	/**
	 * Convert cursor to PlaylistSong object
	 * @param cursor to convert
	 * @return PlaylistSong
	 */
	private static PlaylistSong cursorToModel(Cursor cursor) {
		PlaylistSong model = new PlaylistSong();

		// All three columns are stored as integers and read back as long.
		model.SetIdPlaylist(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COL_PLAYLISTSONG_LISTID)));
		model.SetIdSong(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COL_PLAYLISTSONG_SONGID)));
		model.SetPlayOrder(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COL_PLAYLISTSONG_ORDER)));

		return model;
	}
}
