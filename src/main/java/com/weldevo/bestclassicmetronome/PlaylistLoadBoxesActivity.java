/*
 * Offers four fixed buttons that each load one stored playlist into TickManager and then close the
 * screen. All playlists are read into parr once in onCreate. Buttons a to d map to indexes 0 to 3,
 * so parr must hold at least four entries before any button is tapped.
 */
package com.weldevo.bestclassicmetronome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.PlaylistDS;
import com.weldevo.bestclassicmetronome.Model.Playlist;
import com.weldevo.bestvibratingmetronome.R;

import java.util.List;

public class PlaylistLoadBoxesActivity extends Activity {

	MainDS ds;
	
	/**
	 * Playlists in the order getAll returns them; the buttons reach them by fixed index.
	 */
	Playlist[] parr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_load_button);
        
        ds = MainDS.GetInstance(this);

        ds.open();
		List<Playlist> list = PlaylistDS.getAll();
		parr = list.toArray(new Playlist[list.size()]);
		ds.close();

		findViewById(R.id.playlist_load_buttonBack).setOnClickListener(new View.OnClickListener() {			
			
			public void onClick(View v) {
				finish();
			}
		});
        	
		findViewById(R.id.playlist_load_pl_a).setOnClickListener(new View.OnClickListener() {			
			
			public void onClick(View v) {
				// The activity is passed as context before finish closes it.
				TickManager.GetInstance().LoadPlaylist(parr[0], PlaylistLoadBoxesActivity.this);
				finish();
			}
		});
		
		findViewById(R.id.playlist_load_pl_b).setOnClickListener(new View.OnClickListener() {			
			
			public void onClick(View v) {
				TickManager.GetInstance().LoadPlaylist(parr[1], PlaylistLoadBoxesActivity.this);
				finish();
			}
		});
		
		findViewById(R.id.playlist_load_pl_c).setOnClickListener(new View.OnClickListener() {			
			
			public void onClick(View v) {
				TickManager.GetInstance().LoadPlaylist(parr[2], PlaylistLoadBoxesActivity.this);
				finish();
			}
		});
		
		findViewById(R.id.playlist_load_pl_d).setOnClickListener(new View.OnClickListener() {			
			
			public void onClick(View v) {
				TickManager.GetInstance().LoadPlaylist(parr[3], PlaylistLoadBoxesActivity.this);
				finish();
			}
		});

	}
	

	@Override
    protected void onStop()
    {
        super.onStop();
    	// Finishing on stop keeps this picker from reappearing on back navigation.
    	finish();
    }
}
