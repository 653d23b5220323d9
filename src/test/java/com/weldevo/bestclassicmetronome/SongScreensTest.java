/*
 * Robolectric tests that save, overwrite, load and delete songs through SongSaveActivity and
 * SongLoadActivity, which run over a live main screen, plus the Song rules for bar strings, metre
 * fractions and subdivision texts. open puts TickManager into a known state, and
 * assertCurrentValues expects a saved song to copy that state. Songs go into the database through
 * SongDS with MainDS opened only around each call. Rows are taken by visible child index of the
 * list, so a row exists only after a screen is set up and its looper idled.
 */
package com.weldevo.bestclassicmetronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.SongDS;
import com.weldevo.bestclassicmetronome.Model.Song;
import com.weldevo.bestvibratingmetronome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Saving, overwriting, loading and deleting songs through their screens, and the Song rules they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SongScreensTest
{
	private ActivityController<MetronomeActivity> main;
	private TickManager tm;

	@Before
	public void open()
	{
		main = Robolectric.buildActivity(MetronomeActivity.class).setup();
		tm = TickManager.GetInstance();
		tm.SetTempoBpm(100);
		// A bar split of 3 and 2 is stored as "3;2" and gives an upper metre of 5 in saved songs.
		tm.SetBarSplit(new int[]{3, 2});
		tm.SetMetrumNote(8);
		tm.SetSubdivision(2);
		tm.SetVolume(40);
	}

	@After
	public void close()
	{
		tm.SetVolume(50);
		main.destroy();
	}

	private static List<Song> stored()
	{
		MainDS ds = MainDS.GetInstance(null);
		ds.open();
		List<Song> songs = SongDS.getAll();
		ds.close();
		return songs;
	}

	private static Song storedSong(String name, int tempo)
	{
		MainDS ds = MainDS.GetInstance(null);
		ds.open();
		// The load test shows these arguments become bar {2, 2}, note value 16, subdivision 0 and
		// the given tempo.
		Song song = SongDS.create(name, tempo, 4, 16, "2;2", 0, 50);
		ds.close();
		return song;
	}

	private static <T extends Activity> T screen(Class<T> type)
	{
		T activity = Robolectric.buildActivity(type).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static View row(Activity activity, int listId, int position)
	{
		// getChildAt counts visible rows, not adapter positions, and returns null when the list
		// shows fewer rows.
		return ((ListView)activity.findViewById(listId)).getChildAt(position);
	}

	private static String title(Activity activity, int listId, int position)
	{
		return ((TextView)row(activity, listId, position).findViewById(R.id.song_detail_textViewTitle)).getText().toString();
	}

	private static void assertCurrentValues(Song song)
	{
		assertEquals(100, song.GetTempo());
		assertEquals(5, song.GetMetrumUpper());
		assertEquals(8, song.GetMetrumLower());
		assertEquals("3;2", song.GetBarString());
		assertEquals(2, song.GetSubdivision());
		assertEquals(40, song.GetVolume());
	}

	@Test
	public void saveWithNameAndWithout()
	{
		SongSaveActivity save = screen(SongSaveActivity.class);
		((EditText)save.findViewById(R.id.songSave_editTextName)).setText("March");
		save.findViewById(R.id.SongSave_buttonSave).performClick();
		assertTrue(save.isFinishing());
		Song saved = stored().get(0);
		assertEquals("March", saved.GetName());
		assertCurrentValues(saved);
		// Saving finishes the screen and makes the saved song the manager's current song.
		assertEquals(saved.GetId(), tm.GetCurrentSong().GetId());

		save = screen(SongSaveActivity.class);
		save.findViewById(R.id.SongSave_buttonSave).performClick();
		// The newest song comes first, so after the second save the unnamed one is at index 0.
		Song unnamed = stored().get(0);
		assertEquals("", unnamed.GetName());

		SongLoadActivity load = screen(SongLoadActivity.class);
		// A song with an empty name is listed under its id.
		assertEquals("" + unnamed.GetId(), title(load, R.id.song_load_listViewSongs, 0));
		assertEquals("March", title(load, R.id.song_load_listViewSongs, 1));
		assertEquals("5/8", ((TextView)row(load, R.id.song_load_listViewSongs, 1).findViewById(R.id.song_detail_metrum)).getText().toString());
	}

	@Test
	public void tappedSongIsOverwrittenKeepingItsName()
	{
		storedSong("Waltz", 90);
		SongSaveActivity save = screen(SongSaveActivity.class);
		((EditText)save.findViewById(R.id.songSave_editTextName)).setText("ignored");
		// Tapping a listed row overwrites that song with the current values and keeps its old
		// name, so the typed name is ignored and no row is added.
		row(save, R.id.songSave_listViewSongs, 0).findViewById(R.id.song_detail_clickableEnclosing).performClick();
		assertTrue(save.isFinishing());
		List<Song> songs = stored();
		assertEquals(1, songs.size());
		assertEquals("Waltz", songs.get(0).GetName());
		assertCurrentValues(songs.get(0));
	}

	@Test
	public void loadSetsTheMetronomeAndTheMainScreen()
	{
		storedSong("Ballad", 72);
		SongLoadActivity load = screen(SongLoadActivity.class);
		row(load, R.id.song_load_listViewSongs, 0).findViewById(R.id.song_detail_clickableEnclosing).performClick();
		assertTrue(load.isFinishing());
		// Loading pushes the song into the manager at once, and the main screen shows the tempo
		// and song name only after the looper idles.
		assertEquals(72, tm.GetTempo());
		assertArrayEquals(new int[]{2, 2}, tm.GetBarSplit());
		assertEquals(16, tm.GetMetrumNote());
		assertEquals(0, tm.GetSubdivision());
		shadowOf(Looper.getMainLooper()).idle();
		MetronomeActivity shown = main.get();
		assertEquals("72", ((TextView)shown.findViewById(R.id.TempoValue)).getText().toString());
		assertEquals("Ballad", ((TextView)shown.findViewById(R.id.songName)).getText().toString());
	}

	private static void delete(Activity activity, int listId, int answer)
	{
		row(activity, listId, 0).findViewById(R.id.song_detail_buttonDelete).performClick();
		// Delete asks first: the negative answer keeps the song, and the positive one removes it
		// and refreshes the list once the looper idles.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteAsksFirstOnBothScreens()
	{
		storedSong("Keep", 60);
		storedSong("Drop", 61);
		SongLoadActivity load = screen(SongLoadActivity.class);
		delete(load, R.id.song_load_listViewSongs, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, stored().size());
		delete(load, R.id.song_load_listViewSongs, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, stored().size());
		assertEquals("Keep", stored().get(0).GetName());
		assertEquals("Keep", title(load, R.id.song_load_listViewSongs, 0));

		SongSaveActivity save = screen(SongSaveActivity.class);
		delete(save, R.id.songSave_listViewSongs, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, stored().size());
		// With no songs left, the list has no first row.
		assertNull(row(save, R.id.songSave_listViewSongs, 0));
	}

	@Test
	public void scrolledRowsShowAndDeleteTheirOwnSong()
	{
		for(int i = 0; i < 20; i++)
		{
			storedSong("S" + i, 60 + i);
		}
		Class<?>[] screens = {SongLoadActivity.class, SongSaveActivity.class};
		int[] lists = {R.id.song_load_listViewSongs, R.id.songSave_listViewSongs};
		for(int k = 0; k < screens.length; k++)
		{
			Activity screen = screen(screens[k].asSubclass(Activity.class));
			ListView list = (ListView)screen.findViewById(lists[k]);
			// Scrolling by one list height moves rows out of view, so the checks below cover rows
			// shown again after scrolling, which must show their own song.
			list.scrollListBy(list.getHeight());
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("the list scrolled", list.getFirstVisiblePosition() > 0);
			for(int i = 0; i < list.getChildCount(); i++)
			{
				assertEquals(((Song)list.getItemAtPosition(list.getFirstVisiblePosition() + i)).GetName(), title(screen, lists[k], i));
			}
			int last = list.getChildCount() - 1;
			String shown = title(screen, lists[k], last);
			row(screen, lists[k], last).findViewById(R.id.song_detail_buttonDelete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Each screen deletes one of the 20 songs, leaving 19 after the first and 18 after the
			// second.
			assertEquals(19 - k, stored().size());
			for(Song song : stored())
			{
				// The deleted song is the one whose title the row showed.
				assertFalse("the song shown is the one deleted", shown.equals(song.GetName()));
			}
		}
	}

	@Test
	public void barStringRoundTrips()
	{
		Song song = new Song();
		// Bars are kept as numbers separated by ';', and a one-number bar has no separator.
		song.SetBar("4;3;2");
		assertArrayEquals(new int[]{4, 3, 2}, song.GetBar());
		assertEquals("4;3;2", song.GetBarString());
		song.SetBar(new int[]{7});
		assertEquals("7", song.GetBarString());
	}

	@Test
	public void metrumAndSubdivisionTexts()
	{
		// The lower values 64, 32, 16, 8 and 4 show as 1, 2, 4, 8 and 16 under the line, which is
		// 64 divided by the value, such as 64 / 16 = 4.
		int[] notes = {64, 32, 16, 8, 4};
		String[] shown = {"3/1", "3/2", "3/4", "3/8", "3/16"};
		int[] lastText = {R.string.subDiv_0_5, R.string.subDiv_1_5, R.string.subDiv_2_5, R.string.subDiv_3_3, R.string.subDiv_4_1};
		int[] choices = {6, 6, 6, 4, 2};
		Song song = new Song();
		song.SetMetrumUpper(3);
		for(int i = 0; i < notes.length; i++)
		{
			song.SetMetrumLower(notes[i]);
			assertEquals(shown[i], song.GetMetrumAsFraction());
			song.SetSubdivision(0);
			assertEquals(main.get().getString(R.string.subDivNone), song.GetSubdivisionText());
			// choices holds how many subdivisions each note value offers, so subdivision choices -
			// 1 is its last option, and subdivision 0 always shows the none text.
			song.SetSubdivision(choices[i] - 1);
			assertEquals(main.get().getString(lastText[i]), song.GetSubdivisionText());
		}
		song.SetMetrumLower(12);
		// A lower value outside the table, such as 12, shows nothing after the slash.
		assertEquals("3/", song.GetMetrumAsFraction());
	}
}
