/*
 * Edits which songs belong to a playlist and in what order, then writes the result back. A spinner
 * picks the playlist. Selecting it loads that playlist's songs into selectedSongs, the in-memory
 * list that the add, move and delete actions change and that redrawSongList rebuilds the list view
 * from. Songs are added by starting the song chooser for a result and appending the returned id.
 * The add, move and delete steps adjust each song's order value along with its list position, and
 * Save replaces the playlist's stored song links with that list. Data-source calls here are
 * bracketed by ds.open() and ds.close().
 */
package com.weldevo.bestclassicmetronome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.PlaylistDS;
import com.weldevo.bestclassicmetronome.DataSource.PlaylistSongDS;
import com.weldevo.bestclassicmetronome.DataSource.SongDS;
import com.weldevo.bestclassicmetronome.Model.Playlist;
import com.weldevo.bestclassicmetronome.Model.Song;
import com.weldevo.bestvibratingmetronome.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSaveActivity extends Activity
{

	/**
	 * Playlist most recently picked in the spinner.
	 */
	Playlist currentPlaylist;
	MainDS ds;
	/**
	 * Working copy of the playlist's songs in display order. It is null until the spinner's
	 * selection listener first runs, and it is replaced on every selection and every delete.
	 */
	List<Song> selectedSongs;

	SongListAdapter adapter = null;

	/**
	 * Request code that ties the chooser's result back to this activity in onActivityResult.
	 */
	public final static int SONG_SELECT = 4563; // choose song activity

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ds = MainDS.GetInstance(this);
		switch (requestCode)
		{


			case SONG_SELECT:
			{
				if (resultCode == RESULT_OK)
				{
					// -1 is the fallback when the extra is missing, so it marks a failed pick; the
					// chooser sends a song id under this key.
					int songId = data.getIntExtra("SelectedSong", -1);
					if (songId != -1)
					{

						ds.open();

						Song newSong = SongDS.getById(songId);

						// Appends at the end: with three songs ordered 0 to 2, the new one gets
						// order 3.
						newSong.SetOrder(selectedSongs.size());
						selectedSongs.add(newSong);

						ds.close();

						redrawSongList();
						Toast.makeText(PlaylistSaveActivity.this, R.string.toast_playlist_songadded,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(this, "Error during song selection - please try again", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}

		}
	}

	@Override
	protected void onResume()
	{
		ds = MainDS.GetInstance(this);

		super.onResume();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_save);

		ds = MainDS.GetInstance(this);

		Button buttonSave = (Button) findViewById(R.id.playlist_save_buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ViewHolder[] holders = adapter.holders;

				// The playlist id is taken as spinner position plus one, the same mapping
				// onItemSelected uses to load, so position 0 is playlist 1.
				int playlistId = ((Spinner) findViewById(R.id.playlist_save_choosePlaylist))
						.getSelectedItemPosition() + 1;

				ds.open();

				// Stored links are wiped and rewritten from selectedSongs, so songs removed on
				// screen are gone and each saved order is the song's current order value.
				PlaylistSongDS.deleteByPlaylist(playlistId);

				for (int i = 0; i < selectedSongs.size(); i++)
				{
					PlaylistSongDS.create(playlistId, selectedSongs.get(i).GetId(), selectedSongs.get(i).GetOrder());
				}

				PlaylistDS.getById(playlistId);

				ds.close();

				Toast.makeText(PlaylistSaveActivity.this, R.string.toast_playlist_save, Toast.LENGTH_LONG).show();

				finish();

			}

		});

		Button songAdd = (Button) findViewById(R.id.playlist_save_buttonAddSong);
		songAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent songIntent = new Intent();
				songIntent.setClass(PlaylistSaveActivity.this, PlaylistSongChooseActivity.class);
				// The chosen song comes back through onActivityResult under SONG_SELECT.
				startActivityForResult(songIntent, SONG_SELECT);

			}

		});

		ds.open();

		List<Playlist> plays = PlaylistDS.getAll();
		Playlist[] playlists = plays.toArray(new Playlist[plays.size()]);

		ds.close();

		ListView lvSong = (ListView) findViewById(R.id.playlist_save_listViewSongs);
		lvSong.setClickable(false);

		ds.open();

		List<Playlist> list = PlaylistDS.getAll();
		String[] arr = new String[list.size()];

		for (int i = 0; i < arr.length; i++)
		{
			// Spinner labels are the playlists' toString in the order getAll returns them, which
			// the position-plus-one id mapping expects to follow the ids.
			arr[i] = list.get(i).toString();
		}

		ds.close();

		Spinner spin = (Spinner) findViewById(R.id.playlist_save_choosePlaylist);
		spin.setClickable(true);

		Spinner sp = (Spinner) findViewById(R.id.playlist_save_choosePlaylist);
		PlaylistAdapter pa = new PlaylistAdapter(sp, this, android.R.layout.simple_spinner_item, arr);
		sp.setAdapter(pa);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// getLong yields 0 when the key is absent, so 0 means no playlist was passed and the
			// current playlist is used instead.
			long p = extras.getLong("SelectedPlaylist");
			if (p == 0)
			{
				if (TickManager.GetInstance().GetCurrentPlaylist() == null)
				{
					sp.setSelection(0);
				}
				else
				{
					// Id to position is id minus one, so playlist 3 selects entry 2; with no
					// current playlist the first entry is used.
					sp.setSelection((int) TickManager.GetInstance().GetCurrentPlaylist().GetId() - 1);
				}
			}
			else
			{
				// Same id-minus-one mapping for an explicitly passed playlist.
				sp.setSelection((int) p - 1);
			}

		}
		else
		{
			if (TickManager.GetInstance().GetCurrentPlaylist() == null)
			{
				sp.setSelection(0);
			}
			else
			{
				sp.setSelection((int) TickManager.GetInstance().GetCurrentPlaylist().GetId() - 1);
			}
		}

		// This listener is the only place selectedSongs is loaded from storage, so the song list
		// and Save need a selection event to have fired first.
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
			{
				ds = MainDS.GetInstance(PlaylistSaveActivity.this);

				ds.open();

				currentPlaylist = PlaylistDS.getById(position + 1);

				// Switching playlists replaces the working list, dropping any unsaved edits to the
				// previous one.
				selectedSongs = currentPlaylist.GetSongsList();

				ds.close();

				redrawSongList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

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
	 * A new adapter is built on every change, so its holders match selectedSongs.
	 */
	private void redrawSongList()
	{
		adapter = new SongListAdapter(this, selectedSongs.toArray(new Song[selectedSongs.size()]));
		ListView lv = (ListView) findViewById(R.id.playlist_save_listViewSongs);
		lv.setAdapter(adapter);

		TextView tv = (TextView) findViewById(R.id.playlist_save_song_title);

		// Empty shows no count and the no-song title; one song uses the singular title, more the
		// plural.
		if (selectedSongs.size() == 0)
		{
			((TextView) findViewById(R.id.playlist_save_song_count)).setText("");
			tv.setText(R.string.playlist_song_nosong);
		}
		else
		{
			((TextView) findViewById(R.id.playlist_save_song_count)).setText("" + selectedSongs.size());
			if (selectedSongs.size() == 1)
			{
				tv.setText(R.string.playlist_song_song);
			}
			else
			{
				tv.setText(R.string.playlist_song_songs);
			}
		}

	}

	/**
	 * Moves the song at position one step up by swapping both its list slot and its order value
	 * with the song above. With orders 0,1,2 and position 2, the song above goes from 1 to 2 and
	 * this one from 2 to 1, then the slots swap so list index and order agree. Position 0 has
	 * nothing above and is left unchanged.
	 */
	private void reorderSongUp(int position)
	{
		if (position == 0)
		{
			return;
		}

		selectedSongs.get(position - 1).SetOrder(selectedSongs.get(position - 1).GetOrder() + 1);
		selectedSongs.get(position).SetOrder(selectedSongs.get(position).GetOrder() - 1);

		// swapping
		Song s = selectedSongs.get(position - 1);
		selectedSongs.set(position - 1, selectedSongs.get(position));
		selectedSongs.set(position, s);
	}

	/**
	 * Mirrors reorderSongUp. The last position has nothing below and returns unchanged; otherwise
	 * the next song's order drops by one and this one's rises by one before the slots swap.
	 */
	private void reorderSongDown(int position)
	{
		if (position == this.selectedSongs.size() - 1)
		{
			return;
		}

		selectedSongs.get(position + 1).SetOrder(selectedSongs.get(position + 1).GetOrder() - 1);
		selectedSongs.get(position).SetOrder(selectedSongs.get(position).GetOrder() + 1);

		// swapping
		Song s = selectedSongs.get(position + 1);
		selectedSongs.set(position + 1, selectedSongs.get(position));
		selectedSongs.set(position, s);
	}

	// delete and update orders on other records
	private void deleteSong(int position)
	{
		// After removal the remaining songs are renumbered 0 to n-1 in list order, so deleting
		// index 1 from orders 0,1,2,3 leaves 0,1,2 with no gap.
		selectedSongs.remove(position);

		List<Song> newSelectedSongs = new ArrayList<Song>();

		int i = 0;
		for (Song song : this.selectedSongs)
		{
			song.SetOrder(i);

			newSelectedSongs.add(song);

			i++;
		}

		// The adapter built before this call still holds the old songs until redrawSongList builds
		// a new one.
		selectedSongs = newSelectedSongs;

		Toast.makeText(PlaylistSaveActivity.this, R.string.toast_playlist_songdeleted, Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * Class Songlist adapter
	 * 
	 */
	public class SongListAdapter extends ArrayAdapter<Song>
	{

		private final Context context;
		/**
		 * One entry per song in the array passed in, fixed at construction; getView reads each
		 * row's song from here by position.
		 */
		public final ViewHolder[] holders;

		public SongListAdapter(Context context, Song[] songs)
		{
			super(context, R.layout.song_detail_orderable_minimal, songs);

			this.context = context;
			this.holders = new ViewHolder[songs.length];

			for (int i = 0; i < songs.length; i++)
			{
				this.holders[i] = new ViewHolder();
				this.holders[i].song = songs[i];
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;

			// Only a new row is inflated; content, buttons and handlers are set on every row, so a
			// recycled one shows and acts on this position's song.
			{

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (rowView == null)
					rowView = inflater.inflate(R.layout.song_detail_orderable_minimal, parent, false);

				TextView textView = (TextView) rowView.findViewById(R.id.song_detail_textViewTitle);
				// An empty name falls back to showing the song id.
				textView
						.setText("".equals(this.holders[position].song.GetName()) ? ""
								+ this.holders[position].song.GetId() // ID
								: this.holders[position].song.GetName()); // NAME

				TextView tv = (TextView) rowView.findViewById(R.id.song_detail_songNumber);
				// Row number shown is 1-based.
				tv.setText("" + (position + 1));

				// event handlers

				Button buttonUp = (Button) rowView.findViewById(R.id.song_detail_MoveUp);
				// Tags carry the row position so the shared click handlers below know which song
				// to act on.
				buttonUp.setTag(position);
				// Visibility is reset here because a recycled row may have had this button hidden.
				buttonUp.setVisibility(View.VISIBLE);

				Button buttonDown = (Button) rowView.findViewById(R.id.song_detail_MoveDown);
				buttonDown.setTag(position);
				buttonDown.setVisibility(View.VISIBLE);

				Button buttonDelete = (Button) rowView.findViewById(R.id.song_detail_delete);
				buttonDelete.setTag(position);

				// if first - no move up
				if (position == 0)
				{
					buttonUp.setVisibility(View.GONE);
				}

				// if last - no move down
				if (position == this.holders.length - 1)
				{
					buttonDown.setVisibility(View.GONE);
				}

				// Each click changes selectedSongs and then rebuilds the whole adapter, so
				// positions, tags and holders match the new list.
				buttonUp.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						reorderSongUp((Integer) v.getTag());
						Log.d("M", "" + v.getTag());
						redrawSongList();
					}
				});

				buttonDown.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						reorderSongDown((Integer) v.getTag());
						redrawSongList();
					}
				});

				buttonDelete.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						deleteSong((Integer) v.getTag());
						redrawSongList();
					}
				});

			}
			return rowView;
		}
	}

	public static class ViewHolder
	{
		Song song;
	}

	/**
	 * Spinner adapter whose drop-down rows carry a radio button marking the current choice; the
	 * closed spinner uses the default text row.
	 */
	public class PlaylistAdapter extends ArrayAdapter<String>
	{

		Spinner spinner = null;
		String[] headers = null;

		public PlaylistAdapter(Spinner spinner, Context context, int resource, String[] objects)
		{
			super(context, resource, objects);

			this.spinner = spinner;
			this.headers = objects;

		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{

			// A fresh row is inflated for every drop-down entry, so no recycled state needs
			// clearing.
			View row = getLayoutInflater().inflate(R.layout.spinner_singletextandradio, parent, false);

			TextView tv = (TextView) row.findViewById(R.id.spinner_singletextandradio_text);
			tv.setText(headers[position]);

			RadioButton r = (RadioButton) row.findViewById(R.id.spinner_singletextandradio_radio);
			// Checked state is read from the spinner each time, so only the selected entry shows
			// checked.
			r.setChecked(spinner.getSelectedItemPosition() == position);

			return row;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return super.getView(position, convertView, parent);
		}

	}
}
