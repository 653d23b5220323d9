/*
 * Shows every stored playlist as a list row and loads the tapped one into TickManager before
 * closing. Playlists are read once in onCreate while MainDS is open, copied into an array, and
 * handed to PlayListAdapter, which labels each row from the playlist's toString.
 */
package com.weldevo.bestclassicmetronome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.PlaylistDS;
import com.weldevo.bestclassicmetronome.Model.Playlist;
import com.weldevo.bestvibratingmetronome.R;

import java.util.List;

public class PlaylistLoadActivity extends Activity {

	/**
	 * Shared MainDS instance, opened only around the playlist read.
	 */
	MainDS ds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_load);
        
        ds = MainDS.GetInstance(this);

		findViewById(R.id.playlist_load_buttonBack).setOnClickListener(new View.OnClickListener() {			
			
			public void onClick(View v) {
				finish();
			}
		});
		
		// getAll runs only between open and close, so the connection is not held while the list is
		// shown.
		ds.open();
		List<Playlist> list = PlaylistDS.getAll();
		Playlist[] arr = list.toArray(new Playlist[list.size()]);
		ds.close();
		
		PlayListAdapter adapter = new PlayListAdapter(this, arr);
		((ListView)findViewById(R.id.playlist_load_listView)).setAdapter(adapter);
		findViewById(R.id.playlist_load_listView).setClickable(true);
		((ListView)findViewById(R.id.playlist_load_listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is fetched back from the ListView by position, which yields the
				// adapter's array entry.
				Playlist pls = (Playlist) ((ListView)findViewById(R.id.playlist_load_listView)).getItemAtPosition(position);
				TickManager.GetInstance().LoadPlaylist(pls, PlaylistLoadActivity.this);
				finish();
			}
		});
	}
	

	@Override
    protected void onStop()
    {
        super.onStop();
    	// Finishing on stop keeps the picker from reappearing when the user navigates back.
    	finish();
    }
	
	/**
	 * Binds Playlist entries to rows of R.layout.playlist_detail.
	 */
	public class PlayListAdapter extends ArrayAdapter<Playlist> {
		 private final Context context;
		  private final Playlist[] lists;
		 
		  public PlayListAdapter(Context context, Playlist[] objects) {
		    super(context, R.layout.playlist_detail, objects);
		    this.context = context;
		    this.lists = objects;
		  }
		  
		  
		  @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		    // A row is inflated only when the ListView offers no recycled view; false keeps it
		    // unattached, because the ListView adds it itself.
		    if (convertView == null){ 
		         // Building a new row view.
		         LayoutInflater inflater = (LayoutInflater) context
		              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		         convertView = inflater.inflate(R.layout.playlist_detail, parent,
		              false);
		    }

		    // Assign Row Values
		    Button title = (Button)convertView.findViewById(R.id.playlist_detail_title);
		    // The text is set on every call because a recycled row still shows its old label.
		    title.setText("PLAYLIST " +this.lists[position].toString());
		    return convertView;
		  }

		}
}
