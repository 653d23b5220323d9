/*
 * Holds the link between one song and one playlist, with the song's position in that playlist.
 * Setting either id also looks up and caches the matching object through its data source. Printing
 * an instance shows only the play order.
 */
package com.weldevo.bestclassicmetronome.Model;

import com.weldevo.bestclassicmetronome.DataSource.PlaylistDS;
import com.weldevo.bestclassicmetronome.DataSource.SongDS;

public class PlaylistSong {
	
	public long GetIdSong(){ return this.idSong; }
	private long idSong;
	public Song GetSong(){ return this.song; }
	private Song song;
	/**
	 * The id and the cached Song change together, so GetSong reflects the last id set; it stays
	 * null until this is called.
	 */
	public void SetIdSong(long id) { 
		this.idSong = id;
		this.song = SongDS.getById(id); 
	}	
	
	
	
	public long GetIdPlaylist(){ return this.idPlaylist; }
	private long idPlaylist;
	public void SetIdPlaylist(long id) { 
		this.idPlaylist = id;
		this.playlist = PlaylistDS.getById(id); 
	}
	
	
	
	public long GetPlayOrder() { return this.playOrder; }
	private long playOrder;
	public void SetPlayOrder(long order) { this.playOrder = order; }


    /**
     * With play order 3, this returns "3".
     */
    @Override
    public String toString() {
        return String.valueOf(playOrder);
    }
	
	private Playlist playlist;
}
