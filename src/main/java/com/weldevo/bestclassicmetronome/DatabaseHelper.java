/*
 * Creates and versions the app's SQLite database: songs, six numbered playlists, a table linking
 * playlists to songs with a play order, and text key/value settings. SQLiteOpenHelper calls
 * onCreate on the first open and onUpgrade when DATABASE_VERSION is above the stored version. The
 * upgrade drops all four tables and rebuilds them through onCreate, so stored songs, playlist
 * contents and changed settings are replaced by the seed rows.
 */
package com.weldevo.bestclassicmetronome;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

	//database values
	private static final String DATABASE_NAME = "data.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which erases all stored data.
	 */
	private static final int DATABASE_VERSION = 12;
	
	//TABLE names
	public static final String TABLE_SONG = "Songs";
	public static final String TABLE_PLAYLIST= "Playlists";
	public static final String TABLE_PLAYLISTSONG= "PlaylistSong";
	public static final String TABLE_SETTING = "Settings";

	//Columns of tables

	//SONG
	public static final String COL_SONG_ID = "Id";
	public static final String COL_SONG_NAME = "Name";
	public static final String COL_SONG_TEMPO  = "Tempo";
	public static final String COL_SONG_METRUMUPPER  = "MetrumUp";
	public static final String COL_SONG_METRUMLOWER  = "MetrumLo";
	/**
	 * Bar is kept as text, unlike the other song fields, which are integers.
	 */
	public static final String COL_SONG_BAR  = "Bar";
	public static final String COL_SONG_SUBDIVISION = "SubDivision";
	public static final String COL_SONG_VOLUME = "Volume";
	
	//PLAYLIST
	public static final String COL_PLAYLIST_ID = "Id";
	
	//PLAYLISTSONG
	public static final String COL_PLAYLISTSONG_LISTID = "IdList";
	public static final String COL_PLAYLISTSONG_SONGID = "IdSong";
	public static final String COL_PLAYLISTSONG_ORDER = "PlayOrder";

	//SETTING
	public static final String COL_SETTING_KEY = "Key";
	public static final String COL_SETTING_VALUE  = "Value";
	
	/**
	 * Tables are created lazily, when getReadableDatabase or getWritableDatabase first opens
	 * data.db.
	 */
	public DatabaseHelper(Context context){
		super (context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Id uses autoincrement, so the id of a deleted song is not reused.
		db.execSQL("" +
				"create table " +TABLE_SONG+"( "+
				COL_SONG_ID+" integer primary key autoincrement, " +
				COL_SONG_NAME+" text not null, " +
				COL_SONG_TEMPO+" integer not null, " +
				COL_SONG_METRUMUPPER+" integer not null, " +
				COL_SONG_METRUMLOWER+" integer not null, " +
				COL_SONG_BAR+" text not null, " +
				COL_SONG_SUBDIVISION+" integer not null, " +
				COL_SONG_VOLUME+" integer not null " +
				");"); 
		
		// Playlists has only an id column; its rows are the fixed slots seeded below.
		db.execSQL("create table "+TABLE_PLAYLIST+"( "+
				COL_PLAYLIST_ID+" integer primary key autoincrement " +			
				");");
		
		// PlaylistSong has no key or uniqueness rule, so the same song can be linked to a list
		// more than once; PlayOrder gives its position.
		db.execSQL("" +
				"create table "+TABLE_PLAYLISTSONG+"( " +
				COL_PLAYLISTSONG_LISTID + " integer not null, " +
				COL_PLAYLISTSONG_SONGID + " integer not null, " +
				COL_PLAYLISTSONG_ORDER + " integer not null " +
				");");
								
		// Settings stores every value as text, numbers included, and Key has no unique constraint.
		db.execSQL("" +
				"create table "+TABLE_SETTING+"( " +
				COL_SETTING_KEY + " text not null, " +
				COL_SETTING_VALUE + " text not null " +			
				");");
		
		//SEED values
		ContentValues values0 = new ContentValues();
        // Seeds defaults so that reads of these keys find a row on a fresh database.
        values0.put(COL_SETTING_KEY, "instrument");
        values0.put(COL_SETTING_VALUE, "0");
        db.insert(TABLE_SETTING, null, values0);  
        
        ContentValues values1 = new ContentValues();        
        values1.put(COL_SETTING_KEY, "vibro");
        values1.put(COL_SETTING_VALUE, "1");
        db.insert(TABLE_SETTING, null, values1);      
                
        ContentValues values2 = new ContentValues();
        values2.put(COL_SETTING_KEY, "flashLevel");
        values2.put(COL_SETTING_VALUE, "10");
        db.insert(TABLE_SETTING, null, values2);      
        
        ContentValues values3 = new ContentValues();
        values3.put(COL_SETTING_KEY, "flash");
        values3.put(COL_SETTING_VALUE, "0");
        db.insert(TABLE_SETTING, null, values3);
        
        ContentValues values4 = new ContentValues();
        values4.put(COL_SETTING_KEY, "accent");
        values4.put(COL_SETTING_VALUE, "1");
        db.insert(TABLE_SETTING, null, values4);
        
        ContentValues values5 = new ContentValues();
        // Explicit ids 1 to 6 create the playlist slots that the loader screens list.
        values5.put(COL_PLAYLIST_ID, 1);
        db.insert(TABLE_PLAYLIST, null, values5);
        
        ContentValues values6 = new ContentValues();
        values6.put(COL_PLAYLIST_ID, 2);
        db.insert(TABLE_PLAYLIST, null, values6);
        
        ContentValues values7 = new ContentValues();
        values7.put(COL_PLAYLIST_ID, 3);
        db.insert(TABLE_PLAYLIST, null, values7);
        
        ContentValues values8 = new ContentValues();
        values8.put(COL_PLAYLIST_ID, 4);
        db.insert(TABLE_PLAYLIST, null, values8);
        
        ContentValues values9 = new ContentValues();
        values9.put(COL_PLAYLIST_ID, 5);
        db.insert(TABLE_PLAYLIST, null, values9);
        
        ContentValues values10 = new ContentValues();
        values10.put(COL_PLAYLIST_ID, 6);
        db.insert(TABLE_PLAYLIST, null, values10);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The link table is dropped first, then the tables whose ids it stores.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_PLAYLISTSONG+"");
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_PLAYLIST+"");
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_SONG+"");
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_SETTING+"");
		
        // Recreates the schema and the seed rows.
        onCreate(db);

	}
	
	

}
