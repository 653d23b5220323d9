/*
 * Shows all stored playlists in a list and opens the playlist editor for the one tapped. The
 * playlists are read once in onCreate between ds.open() and ds.close(). A tap passes the
 * playlist's id to PlaylistSaveActivity as the SelectedPlaylist extra, which that activity uses to
 * preselect the playlist. Back and leaving the screen both finish the activity.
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

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.PlaylistDS;
import com.weldevo.bestclassicmetronome.Model.Playlist;
import com.weldevo.bestvibratingmetronome.R;

import java.util.List;

public class PlaylistSelectForEditActivity extends Activity
{

	MainDS ds;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_edit_load);

		ds = MainDS.GetInstance(this);

		Button back = (Button) findViewById(R.id.playlist_load_buttonBack);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		ds.open();

		List<Playlist> list = PlaylistDS.getAll();
		Playlist[] arr = list.toArray(new Playlist[list.size()]);

		ds.close();

		PlayListAdapter adapter = new PlayListAdapter(this, arr);
		ListView lv = (ListView) findViewById(R.id.playlist_load_listView);
		lv.setAdapter(adapter);

		ListView lvSong = (ListView) findViewById(R.id.playlist_load_listView);
		lvSong.setClickable(true);

		lvSong.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
			{

				// The item comes from the list's own adapter, so the position maps straight to a
				// Playlist in getAll order.
				Playlist pls = (Playlist) ((ListView) findViewById(R.id.playlist_load_listView)).getItemAtPosition(position);

				Intent intent = new Intent(PlaylistSelectForEditActivity.this, PlaylistSaveActivity.class);
				// PlaylistSaveActivity reads this with getLong and treats 0 as no choice, falling
				// back to the current playlist.
				intent.putExtra("SelectedPlaylist", pls.GetId());
				startActivity(intent);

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
	 * PlayListAdapter Displays the list of available playlists
	 */
	public class PlayListAdapter extends ArrayAdapter<Playlist>
	{

		private final Context context;
		private final Playlist[] lists;

		public PlayListAdapter(Context context, Playlist[] lists)
		{
			super(context, R.layout.playlist_detail, lists);

			this.context = context;
			this.lists = lists;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;

			// Only a new row is inflated; every row, recycled ones too, gets this position's label.
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (rowView == null)
					rowView = inflater.inflate(R.layout.playlist_detail, parent, false);

				Button tv = (Button) rowView.findViewById(R.id.playlist_detail_title);
				// Label is PLAYLIST followed by the playlist's toString.
				tv.setText("PLAYLIST " + this.lists[position].toString());

			}
			return rowView;
		}
	}
}
