/*
 * Robolectric tests for the playlist screens: choosing a playlist to edit, adding songs through
 * the chooser, moving and deleting rows, saving, loading from the list and from the boxes, and the
 * loaded playlist's song list. Each test builds the main screen first, then stores songs A, B and
 * C. Every direct data access here is wrapped in MainDS open and close. The helpers build screens
 * and idle the main looper so posted list work finishes, click rows and row buttons, and read
 * stored songs back as name plus order, such as "A0B1". Six playlists exist at the start: the
 * select list shows six, and PlaylistDS.create then returns id 7.
 */
package com.weldevo.bestclassicmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.PlaylistDS;
import com.weldevo.bestclassicmetronome.DataSource.PlaylistSongDS;
import com.weldevo.bestclassicmetronome.DataSource.SongDS;
import com.weldevo.bestclassicmetronome.Model.Playlist;
import com.weldevo.bestclassicmetronome.Model.PlaylistSong;
import com.weldevo.bestclassicmetronome.Model.Song;
import com.weldevo.bestvibratingmetronome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Editing, loading and playing through playlists on their screens, and the orders they keep.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest
{
	private ActivityController<MetronomeActivity> main;
	private TickManager tm;
	private Song a, b, c;

	@Before
	public void open()
	{
		// The main screen comes first, so MetronomeActivity.GetInstance is set before TickManager
		// is used.
		main = Robolectric.buildActivity(MetronomeActivity.class).setup();
		tm = TickManager.GetInstance();
		MainDS ds = MainDS.GetInstance(null);
		ds.open();
		a = SongDS.create("A", 60, 4, 16, "2;2", 0, 50);
		b = SongDS.create("B", 90, 3, 8, "3", 1, 50);
		c = SongDS.create("C", 120, 2, 16, "2", 0, 50);
		ds.close();
	}

	@After
	public void close()
	{
		main.destroy();
	}

	private static void fill(long playlist, Song... songs)
	{
		MainDS ds = MainDS.GetInstance(null);
		ds.open();
		for(int i = 0; i < songs.length; i++)
		{
			// The play order is the argument index, starting at 0.
			PlaylistSongDS.create(playlist, songs[i].GetId(), i);
		}
		ds.close();
	}

	private static String names(List<Song> songs)
	{
		String s = "";
		for(Song song : songs)
		{
			s += song.GetName() + song.GetOrder();
		}
		return s;
	}

	private static List<Song> storedSongs(long playlist)
	{
		MainDS ds = MainDS.GetInstance(null);
		ds.open();
		List<Song> songs = SongDS.getByPlaylist(playlist);
		ds.close();
		return songs;
	}

	private static <T extends Activity> T screen(Class<T> type, Intent intent)
	{
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Lets adapters and posted work finish before the test reads any row.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void tapItem(Activity activity, int listId, int position)
	{
		ListView list = (ListView)activity.findViewById(listId);
		// The title view must not take the click itself; if it did, a tap on it would never reach
		// the list's item listener.
		assertFalse("the row lets the click through", list.getChildAt(position).findViewById(R.id.playlist_detail_title) != null
				&& list.getChildAt(position).findViewById(R.id.playlist_detail_title).isClickable());
		// performItemClick calls the list's OnItemClickListener as a tap would.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private static void rowButton(PlaylistSaveActivity edit, int position, int buttonId)
	{
		((ListView)edit.findViewById(R.id.playlist_save_listViewSongs)).getChildAt(position).findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the chooser as Android does: the editor pauses, and stops unless the chooser's window is translucent. */
	private static void addSong(ActivityController<PlaylistSaveActivity> edit, int position)
	{
		edit.get().findViewById(R.id.playlist_save_buttonAddSong).performClick();
		ShadowActivity.IntentForResult request = shadowOf(edit.get()).getNextStartedActivityForResult();
		edit.pause();
		PlaylistSongChooseActivity choose = screen(PlaylistSongChooseActivity.class, request.intent);
		// Reads the chooser theme's windowIsTranslucent attribute, false when it is not set.
		TypedArray window = choose.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
		if(!window.getBoolean(0, false))
		{
			edit.stop();
		}
		window.recycle();
		((ListView)choose.findViewById(R.id.song_list_load_listViewSongs)).getChildAt(position)
				.findViewById(R.id.song_detail_clickableEnclosing).performClick();
		assertTrue(choose.isFinishing());
		// Finishing the chooser must leave the editor open underneath.
		assertFalse("the editor stays open under the chooser", edit.get().isFinishing());
		// Delivers the chooser's result to the editor's onActivityResult; resume then runs
		// onResume again.
		shadowOf(edit.get()).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		edit.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editAddReorderDeleteSaveReopen()
	{
		PlaylistSelectForEditActivity select = screen(PlaylistSelectForEditActivity.class, null);
		// The six stored playlists are all listed.
		assertEquals(6, ((ListView)select.findViewById(R.id.playlist_load_listView)).getCount());
		// Row 2 opens the editor on the third playlist, id 3, so the editor's spinner shows
		// position 2.
		tapItem(select, R.id.playlist_load_listView, 2);
		Intent editIntent = shadowOf(select).getNextStartedActivity();
		ActivityController<PlaylistSaveActivity> editor = Robolectric.buildActivity(PlaylistSaveActivity.class, editIntent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		PlaylistSaveActivity edit = editor.get();
		assertEquals(2, ((Spinner)edit.findViewById(R.id.playlist_save_choosePlaylist)).getSelectedItemPosition());
		assertEquals(edit.getString(R.string.playlist_song_nosong),
				((TextView)edit.findViewById(R.id.playlist_save_song_title)).getText().toString());

		// getAll lists the newest song first: C, B, A.
		addSong(editor, 2);
		addSong(editor, 1);
		addSong(editor, 0);
		assertEquals("3", ((TextView)edit.findViewById(R.id.playlist_save_song_count)).getText().toString());
		rowButton(edit, 2, R.id.song_detail_MoveUp);
		rowButton(edit, 0, R.id.song_detail_MoveDown);
		rowButton(edit, 0, R.id.song_detail_delete);
		edit.findViewById(R.id.playlist_save_buttonSave).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("A0B1", names(storedSongs(3)));

		// Reopening with the same intent reads the saved playlist back.
		edit = screen(PlaylistSaveActivity.class, editIntent);
		ListView songs = (ListView)edit.findViewById(R.id.playlist_save_listViewSongs);
		assertEquals(2, songs.getCount());
		assertEquals("A", ((TextView)songs.getChildAt(0).findViewById(R.id.song_detail_textViewTitle)).getText().toString());

		// Playlist 1 gets C, and choosing spinner position 0 reloads the rows and the count from
		// playlist 1.
		fill(1, c);
		((Spinner)edit.findViewById(R.id.playlist_save_choosePlaylist)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, songs.getCount());
		assertEquals("1", ((TextView)edit.findViewById(R.id.playlist_save_song_count)).getText().toString());
	}

	@Test
	public void ordersStayContiguousAfterMovesAndDeletes()
	{
		// Playlist 4 holds A0, B1, C2. Moving row 0 down gives B, A, C; moving row 2 up gives B,
		// C, A; deleting row 1 leaves B, A, stored again as orders 0 and 1.
		fill(4, a, b, c);
		Intent intent = new Intent().putExtra("SelectedPlaylist", 4L);
		PlaylistSaveActivity edit = screen(PlaylistSaveActivity.class, intent);
		rowButton(edit, 0, R.id.song_detail_MoveDown);
		rowButton(edit, 2, R.id.song_detail_MoveUp);
		ListView songs = (ListView)edit.findViewById(R.id.playlist_save_listViewSongs);
		// The first row hides its up arrow and the last row its down arrow, with GONE.
		assertEquals(View.GONE, songs.getChildAt(0).findViewById(R.id.song_detail_MoveUp).getVisibility());
		assertEquals(View.GONE, songs.getChildAt(2).findViewById(R.id.song_detail_MoveDown).getVisibility());
		rowButton(edit, 1, R.id.song_detail_delete);
		edit.findViewById(R.id.playlist_save_buttonSave).performClick();
		assertEquals("B0A1", names(storedSongs(4)));

		MainDS ds = MainDS.GetInstance(null);
		ds.open();
		// The stored rows match the screen: two rows, with B first and the second row at play
		// order 1.
		List<PlaylistSong> rows = PlaylistSongDS.getByPlaylist(4);
		ds.close();
		assertEquals(2, rows.size());
		assertEquals(b.GetId(), rows.get(0).GetIdSong());
		assertEquals(1, rows.get(1).GetPlayOrder());
	}

	@Test
	public void loadFromListAndFromBoxes()
	{
		// Playlist 2 holds B and C, and playlist 3 holds A.
		fill(2, b, c);
		fill(3, a);
		PlaylistLoadActivity list = screen(PlaylistLoadActivity.class, null);
		// Row 1 loads playlist 2, whose first song B brings tempo 90.
		tapItem(list, R.id.playlist_load_listView, 1);
		assertTrue(list.isFinishing());
		assertEquals(2, tm.GetCurrentPlaylist().GetId());
		assertEquals("B", tm.GetCurrentSong().GetName());
		assertEquals(90, tm.GetTempo());
		assertEquals(list.getString(R.string.toast_playlist_load), ShadowToast.getTextOfLatestToast());

		PlaylistLoadBoxesActivity boxes = screen(PlaylistLoadBoxesActivity.class, null);
		// Box c loads playlist 3, and idling lets the refresh message put "PLAYLIST 3" on the main
		// screen.
		boxes.findViewById(R.id.playlist_load_pl_c).performClick();
		assertTrue(boxes.isFinishing());
		assertEquals(3, tm.GetCurrentPlaylist().GetId());
		assertEquals("A", tm.GetCurrentSong().GetName());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PLAYLIST 3", ((TextView)main.get().findViewById(R.id.playlistName)).getText().toString());

		boxes = screen(PlaylistLoadBoxesActivity.class, null);
		// Box d points at playlist 4, which is empty in this test: a toast shows, and both the
		// playlist and the song are cleared.
		boxes.findViewById(R.id.playlist_load_pl_d).performClick();
		assertEquals(boxes.getString(R.string.toast_playlist_empty), ShadowToast.getTextOfLatestToast());
		assertNull(tm.GetCurrentPlaylist());
		assertNull(tm.GetCurrentSong());
	}

	private PlaylistSongListActivity songList()
	{
		main.get().findViewById(R.id.main_playlist_list).performClick();
		// The main screen's playlist button records the intent, and the song list is built from
		// it.
		return screen(PlaylistSongListActivity.class, shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void songListMarksPlayingSongAndLoadsTapped()
	{
		fill(5, a, b, c);
		tm.LoadPlaylist(storedPlaylist(5), null);
		PlaylistSongListActivity songs = songList();
		// The header shows the loaded playlist's id, 5.
		assertEquals("5", ((TextView)songs.findViewById(R.id.playlist_list_listenum)).getText().toString());
		ListView lv = (ListView)songs.findViewById(R.id.playlist_list_listView);
		// The note marks the playing song, which is the first one after loading.
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.song_listed_note).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.song_listed_note).getVisibility());

		// Tapping row 2 loads C and closes the list.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertTrue(songs.isFinishing());
		assertEquals("C", tm.GetCurrentSong().GetName());
		lv = (ListView)songList().findViewById(R.id.playlist_list_listView);
		assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.song_listed_note).getVisibility());

		// Each stop moves on, wrapping after the last song.
		tm.SetActive(false);
		assertEquals("A", tm.GetCurrentSong().GetName());
		tm.SetActive(false);
		assertEquals("B", tm.GetCurrentSong().GetName());

		songs = songList();
		songs.findViewById(R.id.playlist_list_edit).performClick();
		PlaylistSaveActivity edit = screen(PlaylistSaveActivity.class, shadowOf(songs).getNextStartedActivity());
		// The edit button opens the editor on playlist 5, at spinner position 4.
		assertEquals(4, ((Spinner)edit.findViewById(R.id.playlist_save_choosePlaylist)).getSelectedItemPosition());
		assertEquals(3, ((ListView)edit.findViewById(R.id.playlist_save_listViewSongs)).getCount());
	}

	@Test
	public void playlistsAreCreatedInsertedAndUpdated()
	{
		MainDS ds = MainDS.GetInstance(null);
		ds.open();
		// After the six seeded playlists, create gives id 7 and insert gives id 8; update reports
		// one changed row.
		assertEquals(7, PlaylistDS.create().GetId());
		Playlist inserted = PlaylistDS.insert(new Playlist());
		assertEquals(8, inserted.GetId());
		assertEquals(1, PlaylistDS.update(inserted));
		assertEquals(8, PlaylistDS.getAll().size());
		ds.close();
	}

	/** Scrolls a list by its height, so the rows that leave the top are reused below. */
	private static ListView scrolled(Activity activity, int listId, int direction)
	{
		ListView list = (ListView)activity.findViewById(listId);
		// Scrolls by one full list height.
		list.scrollListBy(direction * list.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static String text(ListView list, int child, int viewId)
	{
		return ((TextView)list.getChildAt(child).findViewById(viewId)).getText().toString();
	}

	private void assertSongRows(ListView list)
	{
		for(int i = 0; i < list.getChildCount(); i++)
		{
			// Child i shows adapter position getFirstVisiblePosition() + i. A reused row must show
			// its own title and its 1-based number, and the note only on position 0, the current
			// song after loading.
			int position = list.getFirstVisiblePosition() + i;
			assertEquals(tm.GetCurrentPlaylist().GetSongsList().get(position).GetName(), text(list, i, R.id.song_listed_title));
			assertEquals("" + (position + 1), text(list, i, R.id.song_listed_number));
			assertEquals(position == 0 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.song_listed_note).getVisibility());
		}
	}

	@Test
	public void scrolledRowsShowAndActOnTheirOwnEntry()
	{
		MainDS ds = MainDS.GetInstance(null);
		ds.open();
		// Twenty songs go into playlist 6 at orders 0 to 19, and twenty new playlists make the
		// select list long enough to scroll.
		for(int i = 0; i < 20; i++)
		{
			PlaylistSongDS.create(6, SongDS.create("S" + i, 60 + i, 4, 16, "2;2", 0, 50).GetId(), i);
			PlaylistDS.create();
		}
		ds.close();

		ListView list = scrolled(screen(PlaylistSelectForEditActivity.class, null), R.id.playlist_load_listView, 1);
		assertTrue("the list scrolled", list.getFirstVisiblePosition() > 0);
		for(int i = 0; i < list.getChildCount(); i++)
		{
			// Each title reads "PLAYLIST n", with n = position + 1.
			assertEquals("PLAYLIST " + (list.getFirstVisiblePosition() + i + 1), text(list, i, R.id.playlist_detail_title));
		}

		PlaylistSaveActivity edit = screen(PlaylistSaveActivity.class, new Intent().putExtra("SelectedPlaylist", 6L));
		list = scrolled(edit, R.id.playlist_save_listViewSongs, 1);
		int last = list.getChildCount() - 1;
		for(int i = 0; i <= last; i++)
		{
			int position = list.getFirstVisiblePosition() + i;
			assertEquals("S" + position, text(list, i, R.id.song_detail_textViewTitle));
			assertEquals("" + (position + 1), text(list, i, R.id.song_detail_songNumber));
			// No visible row is the first song here, so every row shows its up arrow; a reused
			// first row must not keep its hidden arrow.
			assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.song_detail_MoveUp).getVisibility());
		}
		// The deleted title must be gone after saving, so the delete button acts on its own row's
		// entry after scrolling.
		String deleted = text(list, last, R.id.song_detail_textViewTitle);
		rowButton(edit, last, R.id.song_detail_delete);
		edit.findViewById(R.id.playlist_save_buttonSave).performClick();
		assertFalse(names(storedSongs(6)).contains(deleted));

		PlaylistSongChooseActivity choose = screen(PlaylistSongChooseActivity.class, null);
		list = scrolled(choose, R.id.song_list_load_listViewSongs, 1);
		for(int i = 0; i < list.getChildCount(); i++)
		{
			Song shown = (Song)list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			assertEquals(shown.GetName(), text(list, i, R.id.song_detail_textViewTitle));
			list.getChildAt(i).findViewById(R.id.song_detail_clickableEnclosing).performClick();
			// Each row's click must return that row's own song id under "SelectedSong".
			assertEquals(shown.GetId(), shadowOf(choose).getResultIntent().getIntExtra("SelectedSong", -1));
		}

		tm.LoadPlaylist(storedPlaylist(6), null);
		PlaylistSongListActivity songs = songList();
		// Checks the rows after scrolling down and again after scrolling back up.
		assertSongRows(scrolled(songs, R.id.playlist_list_listView, 1));
		assertSongRows(scrolled(songs, R.id.playlist_list_listView, -1));
	}

	private static Playlist storedPlaylist(long id)
	{
		MainDS ds = MainDS.GetInstance(null);
		ds.open();
		Playlist playlist = PlaylistDS.getById(id);
		ds.close();
		return playlist;
	}
}
