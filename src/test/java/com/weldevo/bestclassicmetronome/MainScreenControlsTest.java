/*
 * Robolectric tests that drive the main screen's controls and check the state they leave in the
 * TickManager singleton. They also check that the bar split screen and the menu open the right
 * screens. Each test builds a fresh MetronomeActivity with setup(), which runs through onResume,
 * and destroys it afterwards. drag calls the seek bar listener with fromUser true, because
 * setProgress alone reports false and the screen ignores it. The bar split helpers find arrows and
 * values by their position in the container.
 */
package com.weldevo.bestclassicmetronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldevo.bestvibratingmetronome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The main screen's controls reach TickManager, and its menu reaches the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenControlsTest
{
	private ActivityController<MetronomeActivity> controller;
	private MetronomeActivity activity;
	private TickManager tm;

	@Before
	public void open()
	{
		// setup runs through onResume, so refreshControls has already copied TickManager's values
		// into the controls.
		controller = Robolectric.buildActivity(MetronomeActivity.class).setup();
		activity = controller.get();
		tm = TickManager.GetInstance();
	}

	@After
	public void close()
	{
		// destroy runs onDestroy, which clears GetInstance and disposes the TickManager.
		controller.destroy();
	}

	private void drag(int seekBarId, int progress)
	{
		SeekBar bar = (SeekBar)activity.findViewById(seekBarId);
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	private void select(int spinnerId, int position)
	{
		((Spinner)activity.findViewById(spinnerId)).setSelection(position);
		// Spinner selection callbacks are posted, so the looper must idle before they reach
		// TickManager.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String tempoShown()
	{
		return ((TextView)activity.findViewById(R.id.TempoValue)).getText().toString();
	}

	@Test
	public void tempoControlsSetAndClampTheTempo()
	{
		// Progress 100 plus MIN_TEMPO 20 gives 120 bpm.
		drag(R.id.TempoSeekBar, 100);
		assertEquals(120, tm.GetTempo());
		assertEquals("120", tempoShown());

		activity.findViewById(R.id.TempoPlus).performClick();
		assertEquals(121, tm.GetTempo());
		activity.findViewById(R.id.TempoMinus).performClick();
		activity.findViewById(R.id.TempoMinus).performClick();
		assertEquals(119, tm.GetTempo());

		// Progress 220 is 240 bpm, and the plus click leaves it there. Progress 0 is 20 bpm, and
		// the minus click leaves both the tempo and the bar at their lowest.
		drag(R.id.TempoSeekBar, 220);
		activity.findViewById(R.id.TempoPlus).performClick();
		assertEquals(240, tm.GetTempo());
		drag(R.id.TempoSeekBar, 0);
		activity.findViewById(R.id.TempoMinus).performClick();
		assertEquals(20, tm.GetTempo());
		assertEquals(0, ((SeekBar)activity.findViewById(R.id.TempoSeekBar)).getProgress());
	}

	@Test
	public void tapTempoUsesTheTimeBetweenTaps()
	{
		// SystemClock.uptimeMillis follows Robolectric's looper clock, so idling 500 ms puts
		// exactly 500 ms between the taps, which is 60000 / 500 = 120 bpm.
		activity.findViewById(R.id.TempoTap).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		activity.findViewById(R.id.TempoTap).performClick();
		assertEquals(120, tm.GetTempo());
		assertEquals("120", tempoShown());
	}

	@Test
	public void timeSignatureAndSubdivisionReachThePlayScheme()
	{
		// Position 6 means 7 beats, set as one group.
		select(R.id.spinnerMetrumUpper, 6);
		assertEquals(7, tm.GetMetrumLength());
		assertArrayEquals(new int[]{7}, tm.GetBarSplit());

		select(R.id.SubdivisionSpinner, 1);
		assertEquals(1, tm.GetSubdivision());

		// The note value 8 resets the subdivision and offers its four choices.
		select(R.id.spinnerMetrumLower, 3);
		// Position 3 of metrumNotes is note 8.
		assertEquals(8, tm.GetMetrumNote());
		assertEquals(0, tm.GetSubdivision());
		Spinner subdivision = (Spinner)activity.findViewById(R.id.SubdivisionSpinner);
		assertEquals(4, subdivision.getCount());
		assertEquals(activity.getString(R.string.subDiv_3_3), subdivision.getItemAtPosition(3));

		select(R.id.SubdivisionSpinner, 3);
		assertEquals(3, tm.GetSubdivision());
		assertEquals(2, tm.GetNote());
	}

	@Test
	public void volumeBarSetsTheVolume()
	{
		drag(R.id.seekBarVolume, 30);
		assertEquals(30, tm.GetVolume());
		assertEquals(30, MetronomeActivity.volume);
		// volume is static and outlives the activity, so it goes back to its default 50 for the
		// next test.
		drag(R.id.seekBarVolume, 50);
	}

	@Test
	public void flashAndVibrationFollowTheSettings()
	{
		View flasher = activity.findViewById(R.id.flasher);
		Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The vibration will be posted 30 ms after the step.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("vibra_move", 30).commit();
		tm.SetFlashActive(1);
		// Level 5 gives an alpha of 5 / 10 = 0.5.
		tm.SetFlashMode(5);
		tm.SetVibroMode(1);

		// Sends a step message the way TickManager does, without starting the loop.
		activity.feedbackHandle.sendMessage(new Message());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, flasher.getVisibility());
		assertEquals(0.5f, flasher.getAlpha(), 0.001f);
		assertFalse("the vibration waits for its shift", shadowOf(vibrator).isVibrating());
		// After 30 ms the vibrate runnable has run, for one sound length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(tm.getSoundLength(), shadowOf(vibrator).getMilliseconds());
		// After one more sound length the hideFlash runnable has hidden the flasher.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tm.getSoundLength()));
		assertEquals(View.GONE, flasher.getVisibility());

		tm.SetFlashActive(0);
		tm.SetVibroMode(0);
		// Runs out the earlier timers, so the second check sees only what the new message does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		activity.feedbackHandle.sendMessage(new Message());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.GONE, flasher.getVisibility());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void schemeChangesWhilePlayingKeepTheLoopRunning() throws InterruptedException
	{
		// The tick loop runs on its own thread, so its errors reach the test only through the
		// default uncaught handler. The array lets the lambda store the error.
		final Throwable[] failure = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure[0] = e);
		activity.findViewById(R.id.glosnik).performClick();
		long end = System.currentTimeMillis() + 1000;
		while(failure[0] == null && System.currentTimeMillis() < end)
		{
			// For a second the split keeps switching between 16 beats and 1 beat while the loop
			// plays, so the loop meets a scheme shrinking under it.
			tm.SetBarSplit(new int[]{4, 4, 4, 4});
			tm.SetBarSplit(new int[]{1});
		}
		activity.findViewById(R.id.glosnik).performClick();
		// Restores the handler so later tests keep the usual behaviour.
		Thread.setDefaultUncaughtExceptionHandler(previous);
		assertNull("the tick loop survives a shorter play scheme", failure[0]);
	}

	private BarSplitBoxesActivity openBarSplit(int beats)
	{
		tm.SetBarSplit(new int[]{beats});
		activity.findViewById(R.id.barDivision).performClick();
		// The click only records the intent; the screen is then built from it.
		Intent started = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(BarSplitBoxesActivity.class, started).setup().get();
	}

	/** The groups shown, and a click on a group's up (true) or down arrow. */
	private int[] groups(BarSplitBoxesActivity split)
	{
		LinearLayout container = (LinearLayout)split.findViewById(R.id.barsplit_choose_container);
		// Group rows alternate with separators, so n groups take 2n - 1 children. Inside a row,
		// child 0 is the up arrow, child 1 the value and child 2 the down arrow.
		int[] values = new int[(container.getChildCount() + 1) / 2];
		for(int i = 0; i < values.length; i++)
		{
			values[i] = Integer.parseInt(((TextView)((LinearLayout)container.getChildAt(2 * i)).getChildAt(1)).getText().toString());
		}
		return values;
	}

	private void arrow(BarSplitBoxesActivity split, int group, boolean up)
	{
		LinearLayout container = (LinearLayout)split.findViewById(R.id.barsplit_choose_container);
		((LinearLayout)container.getChildAt(2 * group)).getChildAt(up ? 0 : 2).performClick();
	}

	@Test
	public void barSplitApproveAppliesBackDoesNot()
	{
		BarSplitBoxesActivity split = openBarSplit(7);
		// Seven beats start as 4 and 3.
		assertArrayEquals(new int[]{4, 3}, groups(split));
		// Lowering the last group from 3 to 2 puts the freed beat in a new group of 1.
		arrow(split, 1, false);
		assertArrayEquals(new int[]{4, 2, 1}, groups(split));
		split.findViewById(R.id.split_approve).performClick();
		assertArrayEquals(new int[]{4, 2, 1}, tm.GetBarSplit());
		assertTrue(split.isFinishing());
		assertEquals(activity.getString(R.string.toast_barsplit_ok), ShadowToast.getTextOfLatestToast());

		split = openBarSplit(7);
		arrow(split, 1, false);
		// Back closes the screen without applying.
		split.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(split.isFinishing());
		assertArrayEquals(new int[]{7}, tm.GetBarSplit());

		split = openBarSplit(7);
		arrow(split, 0, false);
		// A tap on the enclosing layout also closes the screen without applying.
		split.findViewById(R.id.barsplit_choose_enclosingLayout).performClick();
		assertTrue(split.isFinishing());
		assertArrayEquals(new int[]{7}, tm.GetBarSplit());

		// Leaving the screen (Home) stops and closes it without applying.
		List<String> events = PreferencesScreenTest.lifecycleEvents();
		activity.findViewById(R.id.barDivision).performClick();
		ActivityController<BarSplitBoxesActivity> left = Robolectric.buildActivity(BarSplitBoxesActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		arrow(left.get(), 0, false);
		// Pause then stop, as pressing Home does.
		left.pause().stop();
		assertTrue("the screen stops, and is not torn down yet", events.contains("onActivityStopped") && !events.contains("onActivityDestroyed"));
		assertTrue(left.get().isFinishing());
		assertArrayEquals(new int[]{7}, tm.GetBarSplit());
	}

	@Test
	public void barSplitRulesKeepTheBarLength()
	{
		// Defaults for a single group: 16 beats.
		assertArrayEquals(new int[]{4, 4, 3, 3, 2}, groups(openBarSplit(16)));

		// The last group raised takes a beat from the group before it.
		BarSplitBoxesActivity split = openBarSplit(7);
		// The last group goes from 3 to 4, and the first group from 4 to 3.
		arrow(split, 1, true);
		assertArrayEquals(new int[]{3, 4}, groups(split));

		// Another group changed: the last group absorbs the difference, split above four beats.
		split = openBarSplit(6);
		// Group 0 goes up to 4 and the last group takes the rest, 2. Three downs bring group 0 to
		// 1 and leave 5 for the rest, which shows as 4 and 1.
		arrow(split, 0, true);
		assertArrayEquals(new int[]{4, 2}, groups(split));
		arrow(split, 0, false);
		arrow(split, 0, false);
		arrow(split, 0, false);
		assertArrayEquals(new int[]{1, 4, 1}, groups(split));

		// A group of one shows no down arrow, and a group of four no up arrow.
		LinearLayout first = (LinearLayout)((LinearLayout)split.findViewById(R.id.barsplit_choose_container)).getChildAt(0);
		// Child 2 is the down arrow and child 0 the up arrow; both are hidden with INVISIBLE, so
		// the row keeps its width.
		assertEquals(View.INVISIBLE, first.getChildAt(2).getVisibility());
		LinearLayout second = (LinearLayout)((LinearLayout)split.findViewById(R.id.barsplit_choose_container)).getChildAt(2);
		assertEquals(View.INVISIBLE, second.getChildAt(0).getVisibility());
	}

	@Test
	public void menuEntriesOpenTheirScreens()
	{
		Class<?>[] screens = {SongLoadActivity.class, SongSaveActivity.class, PlaylistLoadActivity.class,
				PlaylistLoadBoxesActivity.class, PlaylistSelectForEditActivity.class, PreferencesActivity.class};
		// The menu shows in the action bar.
		assertNotNull(activity.getActionBar());
		// Each item the screen adds must start the screen at the same index.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(screens.length, menu.size());
		for(int i = 0; i < screens.length; i++)
		{
			assertFalse(menu.getItem(i).getTitle().toString().isEmpty());
			activity.onOptionsItemSelected(menu.getItem(i));
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		activity.findViewById(R.id.main_playlist_list).performClick();
		// No playlist is loaded in a fresh test, so the button starts nothing.
		assertNull("no playlist is loaded", shadowOf(activity).getNextStartedActivity());
	}
}
