/*
 * Robolectric tests that start the main screen from the package's launch intent and follow the
 * sound through the shadow AudioTrack. A listener counts every buffer the tick loop writes and,
 * separately, each buffer with any nonzero byte, that is, one that holds sound. Because the loop
 * runs on its own thread, waitForWrites polls these counters in real time. The tests cover the
 * seeded settings, start and stop with the wake lock, moving on through a playlist, and the
 * reactions to phone call states.
 */
package com.weldevo.bestclassicmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.PlaylistDS;
import com.weldevo.bestclassicmetronome.DataSource.PlaylistSongDS;
import com.weldevo.bestclassicmetronome.DataSource.SongDS;
import com.weldevo.bestclassicmetronome.Model.Song;
import com.weldevo.bestvibratingmetronome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Start, play and stop, and phone calls, as a user reaches them from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class MetronomeActivityTest
{
	private ActivityController<MetronomeActivity> controller;
	private MetronomeActivity activity;
	/** Counts the writes to the AudioTrack and those that held a sound. */
	private final AtomicInteger writes = new AtomicInteger();
	private final AtomicInteger soundWrites = new AtomicInteger();
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener()
	{
		@Override
		public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format)
		{
			writes.incrementAndGet();
			// One nonzero byte is enough, and the early return counts each buffer at most once.
			for(byte b : data)
			{
				if(b != 0)
				{
					soundWrites.incrementAndGet();
					return;
				}
			}
		}
	};

	@Before
	public void startFromLauncher()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher entry must name MetronomeActivity.
		assertEquals(MetronomeActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(MetronomeActivity.class, launch).setup();
		activity = controller.get();
		// ShadowAudioTrack keeps its listeners statically, so close removes this one and later
		// tests don't count into stale counters.
		ShadowAudioTrack.addAudioDataListener(listener);
	}

	@After
	public void close()
	{
		ShadowAudioTrack.removeAudioDataListener(listener);
		controller.destroy();
	}

	private void waitForWrites(int count) throws InterruptedException
	{
		// The target counts from the present total, so each call waits for count new writes. After
		// 10 s the assertion fails rather than hanging.
		int target = writes.get() + count;
		long end = System.currentTimeMillis() + 10000;
		while(writes.get() < target && System.currentTimeMillis() < end)
		{
			Thread.sleep(1);
		}
		assertTrue("the tick loop writes", writes.get() >= target);
	}

	@Test
	public void startsFromLauncherWithSeededSettings()
	{
		assertEquals(activity, MetronomeActivity.GetInstance());
		TickManager tm = TickManager.GetInstance();
		// These are the settings a first run starts with.
		assertEquals(1, tm.GetVibroMode());
		assertEquals(0, tm.GetInstrument());
		assertEquals(10, tm.GetFlashMode());
		assertEquals(0, tm.GetFlashActive());
		assertEquals(1, tm.GetAccentMode());
		assertEquals("" + tm.GetTempo(), ((TextView)activity.findViewById(R.id.TempoValue)).getText().toString());
		// onCreate has filled the screen size from the display metrics.
		assertTrue(MetronomeActivity.screenWidth > 0 && MetronomeActivity.screenHeight > 0);
	}

	@Test
	public void playsClicksAndStops() throws InterruptedException
	{
		TickManager tm = TickManager.GetInstance();
		activity.findViewById(R.id.glosnik).performClick();
		assertTrue(tm.IsActive());
		// The wake lock is taken by lock() when playing starts.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		waitForWrites(20);
		// At least one nonzero buffer shows the tick sounds reached the track.
		assertTrue("the tick sounds are read and played", soundWrites.get() > 0);

		activity.findViewById(R.id.glosnik).performClick();
		assertFalse(tm.IsActive());
		assertFalse(lock.isHeld());
		// Delivers the feedback messages the loop posted, so the beat label is up to date.
		shadowOf(Looper.getMainLooper()).idle();
		String beat = ((TextView)activity.findViewById(R.id.measureBeat)).getText().toString();
		assertTrue("the beat moved: " + beat, Integer.parseInt(beat) > 0);
	}

	@Test
	public void stopMovesToNextSongOfPlaylist()
	{
		MainDS ds = MainDS.GetInstance(activity);
		ds.open();
		// Two songs that differ in tempo and beat count, so the move to the second one shows in
		// both.
		Song first = SongDS.create("first", 80, 3, 16, "3", 0, 50);
		Song second = SongDS.create("second", 140, 5, 8, "3;2", 1, 50);
		PlaylistSongDS.create(1, first.GetId(), 0);
		PlaylistSongDS.create(1, second.GetId(), 1);
		TickManager tm = TickManager.GetInstance();
		// Loading the playlist makes its first song current.
		tm.LoadPlaylist(PlaylistDS.getById(1), activity);
		ds.close();
		assertEquals("first", tm.GetCurrentSong().GetName());

		activity.findViewById(R.id.glosnik).performClick();
		// Start then stop; stopping moves to the next song and applies its tempo and beats.
		activity.findViewById(R.id.glosnik).performClick();
		assertEquals("second", tm.GetCurrentSong().GetName());
		assertEquals(140, tm.GetTempo());
		assertEquals(5, tm.GetMetrumLength());
		// Delivers the refresh message, so the screen shows the new song's name.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("second", ((TextView)activity.findViewById(R.id.songName)).getText().toString());
	}

	@Test
	public void phoneCallMutesThenClosesApp() throws InterruptedException
	{
		TelephonyManager phone = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		activity.findViewById(R.id.glosnik).performClick();
		waitForWrites(20);

		// Ten more writes let the mute take effect; after that, 200 writes must add no sound.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		waitForWrites(10);
		int sounds = soundWrites.get();
		waitForWrites(200);
		assertEquals("ringing mutes", sounds, soundWrites.get());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		waitForWrites(200);
		assertTrue("idle unmutes", soundWrites.get() > sounds);

		// Answering a call posts the notification, finishes the screen and kills the process;
		// ShadowProcess only records the kill.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		NotificationManager notes = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notes).getNotification(TickManager.NOTIFICATION_PHRING));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		int stopped = writes.get();
		// Waits 50 ms of real time; no further write proves the loop has stopped.
		Thread.sleep(50);
		assertEquals("the loop stopped", stopped, writes.get());
	}
}
