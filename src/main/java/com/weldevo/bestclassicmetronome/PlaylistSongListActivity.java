/*
 * Shows the songs of the playlist currently held by TickManager, marks the one being played, and
 * loads a tapped song into the metronome. The list is a snapshot taken in onCreate, so the current
 * playlist must be set before this screen opens. Edit opens PlaylistSaveActivity with no extras,
 * and that activity then preselects the same playlist. A tap asks TickManager to load the song at
 * that position, shows a toast on MetronomeActivity when an instance exists, and closes the
 * screen.
 */
package com.weldevo.bestclassicmetronome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.Model.Song;
import com.weldevo.bestvibratingmetronome.R;

import java.util.List;

public class PlaylistSongListActivity extends Activity
{

	MainDS ds;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_list);

		ds = MainDS.GetInstance(this);

		Button back = (Button) findViewById(R.id.playlist_list_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		TextView buttonEdit = (TextView) findViewById(R.id.playlist_list_edit);
		buttonEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// With no extras, PlaylistSaveActivity falls back to the current playlist.
				Intent intent = new Intent(PlaylistSongListActivity.this, PlaylistSaveActivity.class);
				startActivity(intent);
			}
		});

		ds.open();

		// GetCurrentPlaylist is dereferenced here and below without a check, so this screen needs
		// a current playlist.
		List<Song> list = TickManager.GetInstance().GetCurrentPlaylist().GetSongsList();
		Song[] arr = list.toArray(new Song[list.size()]);

		ds.close();

		SongListAdapter adapter = new SongListAdapter(this, arr);
		TextView tv = (TextView) findViewById(R.id.playlist_list_listenum);
		tv.setText(TickManager.GetInstance().GetCurrentPlaylist().toString());
		
		ListView lv = (ListView) findViewById(R.id.playlist_list_listView);
		lv.setAdapter(adapter);

		ListView lvSong = (ListView) findViewById(R.id.playlist_list_listView);
		lvSong.setClickable(false);

		lvSong.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
			{
				if (position >= 0)
				{

					Song s = (Song) ((ListView) findViewById(R.id.playlist_list_listView)).getItemAtPosition(position);

					// The list position is passed as the song's index within the current playlist,
					// in the order GetSongsList returned.
					TickManager.GetInstance().LoadSongFromPlaylist(position);
					
					 // The toast uses the metronome activity as context, so it shows there after
					 // this screen finishes; it is skipped when that instance is null.
					 if(MetronomeActivity.GetInstance()!= null)
					Toast.makeText(MetronomeActivity.GetInstance(), R.string.toast_playlist_songloaded,
							Toast.LENGTH_LONG).show();

					finish();
				}
			}
		});

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		finish();
	}

	/**
	 * 
	 * Class Songlist adapter
	 * 
	 */
	public class SongListAdapter extends ArrayAdapter<Song>
	{

		private final Context context;
		private final Song[] songs;

		public SongListAdapter(Context context, Song[] songs)
		{
			super(context, R.layout.song_detail, songs);

			this.context = context;
			this.songs = songs;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;

			// Only a new row is inflated; every row, recycled ones too, gets this position's song,
			// number, marker and background.
			{

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (rowView == null)
					rowView = inflater.inflate(R.layout.song_listed_element, parent, false);

				TextView textView = (TextView) rowView.findViewById(R.id.song_listed_title);
				textView
						.setText("".equals(this.songs[position].GetName()) ? "" + this.songs[position].GetId() // ID
								: this.songs[position].GetName()); // NAME

				TextView textViewNumber = (TextView) rowView.findViewById(R.id.song_listed_number);
				textViewNumber.setText("" + (position + 1));

				// highlight the currently played song
				if (TickManager.GetInstance().GetCurrentPlayedSong() == position)
				{

					// GetCurrentPlayedSong is compared with the 0-based row position, so it holds
					// an index into the playlist.
					View v = rowView.findViewById(R.id.song_listed_enclosing);
					v.setBackgroundResource(R.drawable.listed_selected_background);
					rowView.findViewById(R.id.song_listed_note).setVisibility(View.VISIBLE);

				}
				else
				{
					// hide the current song marker
					View v = rowView.findViewById(R.id.song_listed_note);
					// The marker and the background are set in both branches because a recycled
					// row may still carry the highlight from another song.
					v.setVisibility(View.GONE);

					// select 1 or 2 background color
					if (position % 2 == 0)
					{
						// Position 0, 2, 4 (rows 1, 3, 5 on screen) get the first stripe
						// background, odd positions the second.
						v = rowView.findViewById(R.id.song_listed_enclosing);
						v.setBackgroundResource(R.drawable.listed_0_background);

					}
					else
					{
						v = rowView.findViewById(R.id.song_listed_enclosing);
						v.setBackgroundResource(R.drawable.listed_1_background);
					}
				}

				// The position tag is stored on the row view itself.
				rowView.setTag(position);

			}
			return rowView;
		}
	}

}
