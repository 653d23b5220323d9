/*
 * Holds a playlist's id and its songs. Setting the id fills the song list at once through SongDS,
 * and toString gives only the id.
 */
package com.weldevo.bestclassicmetronome.Model;

import com.weldevo.bestclassicmetronome.DataSource.SongDS;

import java.util.List;

public class Playlist {
	
	public long GetId(){ return this.id; }
	private long id;
	/**
	 * Setting the id also reads the playlist's songs in play order through SongDS, so the list
	 * can be used later while the database is closed.
	 */
	public void SetId(long id) { 
		this.id = id;
		this.songsList = SongDS.getByPlaylist(id);
	}
	
	public List<Song> GetSongsList(){ return this.songsList; }
	/**
	 * Null until SetId is first called.
	 */
	private List<Song> songsList;

    /**
     * Prints only the id; the screens put "PLAYLIST " before it.
     */
    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
