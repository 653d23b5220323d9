/*
 * Lets the user pick one song from all stored songs and hands its id back to the activity that
 * started it. The songs are read once in onCreate between ds.open() and ds.close(). Each row shows
 * the name or id, tempo, metre and subdivision, with its delete button hidden. Tapping a row sets
 * RESULT_OK with the song id under SelectedSong and finishes. Back finishes without setting a
 * result, which PlaylistSaveActivity ignores since it only acts on RESULT_OK.
 */
package com.weldevo.bestclassicmetronome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.SongDS;
import com.weldevo.bestclassicmetronome.Model.Song;
import com.weldevo.bestvibratingmetronome.R;

import java.util.List;

public class PlaylistSongChooseActivity extends Activity
{

	MainDS ds;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_list_selectable);

		ds = MainDS.GetInstance(this);

		Button back = (Button) findViewById(R.id.song_list_load_buttonBack);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		ds.open();

		List<Song> list = SongDS.getAll();
		Song[] arr = SongDS.getAll().toArray(new Song[list.size()]);

		ds.close();

		SongListAdapter adapter = new SongListAdapter(this, arr);
		ListView lv = (ListView) findViewById(R.id.song_list_load_listViewSongs);
		lv.setAdapter(adapter);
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

			// Only a new row is inflated; every row, recycled ones too, gets this position's song
			// and tag.
			{

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (rowView == null)
					rowView = inflater.inflate(R.layout.song_detail, parent, false);

				TextView textView = (TextView) rowView.findViewById(R.id.song_detail_textViewTitle);
				textView
						.setText("".equals(this.songs[position].GetName()) ? "" + this.songs[position].GetId() // ID
								: this.songs[position].GetName()); // NAME
				TextView tmpo = (TextView) rowView.findViewById(R.id.song_detail_tempo);
				tmpo.setText("" + this.songs[position].GetTempo());

				TextView metr = (TextView) rowView.findViewById(R.id.song_detail_metrum);
				metr.setText(this.songs[position].GetMetrumAsFraction());

				TextView mode = (TextView) rowView.findViewById(R.id.song_detail_division);
				mode.setText(this.songs[position].GetSubdivisionText());

				Button delete = (Button) rowView.findViewById(R.id.song_detail_buttonDelete);
				// This screen only picks, so the delete action is hidden on every row, recycled or
				// new.
				delete.setVisibility(View.GONE);

				LinearLayout encLay = (LinearLayout) rowView.findViewById(R.id.song_detail_clickableEnclosing);
				// The position tag lets the shared click handler find the song for whichever row
				// was tapped.
				encLay.setTag(position);
				encLay.setClickable(true);
				encLay.setFocusable(true);

				// EVENT HANDLER

				encLay.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						int position = (Integer) v.getTag();

						// The tagged position resolves through the list view's adapter to the Song
						// shown in that row.
						Song s = (Song) ((ListView) findViewById(R.id.song_list_load_listViewSongs))
								.getItemAtPosition(position);

						Intent returnIntent = new Intent();
						// Sent as an int because the caller reads it with getIntExtra, using -1 as
						// the missing value.
						returnIntent.putExtra("SelectedSong", (int)s.GetId());
						setResult(RESULT_OK, returnIntent);
						finish();

					}

				});

			}
			return rowView;
		}
	}

}
