/*
 * Robolectric tests that open the settings screen over a running main screen and check each
 * control against three places: the shared TickManager, the setting rows read through MainDS and
 * SettingDS, and the default shared preferences. open builds both screens and idles the main
 * looper, and close puts the volume back and destroys the main screen. The helpers read stored
 * values with the database opened only around the lookup, rebuild TickManager from storage, and
 * fire seek bar callbacks by hand. playedSounds finds which raw tick files TickManager writes by
 * comparing each audio buffer with the whole bytes of each candidate file.
 */
package com.weldevo.bestclassicmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.SettingDS;
import com.weldevo.bestclassicmetronome.Model.Setting;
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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each setting on the settings screen is applied to TickManager at once and kept for the next
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesScreenTest
{
	private ActivityController<MetronomeActivity> main;
	private ActivityController<PreferencesActivity> controller;
	private PreferencesActivity settings;

	@Before
	public void open()
	{
		// The main screen is set up before the settings screen and stays alive through the test
		// until close destroys it.
		main = Robolectric.buildActivity(MetronomeActivity.class).setup();
		controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		settings = controller.get();
		// Idling runs work the screens posted during setup, so the controls hold their loaded
		// state before any assertion reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void close()
	{
		// Both the static field and the manager are reset to 50, the value soundTurnsOffAndOn
		// expects before and after its toggles.
		MetronomeActivity.volume = 50;
		TickManager.GetInstance().SetVolume(50);
		main.destroy();
	}

	private static String stored(String key)
	{
		MainDS ds = MainDS.GetInstance(null);
		ds.open();
		Setting setting = SettingDS.getSettingByKey(key);
		ds.close();
		// getSettingByKey returns null for a key with no row (see settingsUpdateAndLookUpByKey),
		// so this line throws for an unknown key.
		return setting.GetValue();
	}

	/** A new TickManager, as at the next start, reading the stored settings. */
	private static TickManager restarted()
	{
		// dispose must come first, or the read-back checks would see the live object instead of
		// values loaded from storage.
		TickManager.GetInstance().dispose();
		return TickManager.GetInstance();
	}

	private void drag(int seekBarId, int progress)
	{
		SeekBar bar = (SeekBar)settings.findViewById(seekBarId);
		bar.setProgress(progress);
		// The listener is called directly with fromUser set to true, as a drag by hand reports it,
		// so the screen reacts just as it would to a touch.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	@Test
	public void eachSettingIsAppliedStoredAndReadBack()
	{
		TickManager tm = TickManager.GetInstance();
		assertTrue(((CheckBox)settings.findViewById(R.id.preferences_accent)).isChecked());
		assertTrue(((CheckBox)settings.findViewById(R.id.vibrateCheckBox)).isChecked());

		// Unchecking vibration takes effect at once, both in the manager (0) and in the stored
		// "vibro" row, while the "accent" row still holds "1", so only the touched key is written.
		settings.findViewById(R.id.vibrateCheckBox).performClick();
		assertEquals(0, tm.GetVibroMode());
		assertEquals("0", stored("vibro"));
		assertEquals("the accent is left alone", "1", stored("accent"));

		settings.findViewById(R.id.preferences_accent).performClick();
		assertEquals(0, tm.GetAccentMode());

		// Flash starts off, so this click turns it on (1), and the stored flash level keeps its
		// "10" until the power bar moves.
		settings.findViewById(R.id.preferences_flash).performClick();
		assertEquals(1, tm.GetFlashActive());
		assertEquals("1", stored("flash"));
		assertEquals("the flash level is left alone", "10", stored("flashLevel"));

		drag(R.id.preferences_flash_power, 6);
		assertEquals(6, tm.GetFlashMode());

		((Spinner)settings.findViewById(R.id.preferences_instrument_pack)).setSelection(2);
		// The spinner reports a new selection through a posted callback, so the instrument only
		// reads 2 after the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, tm.GetInstrument());

		// Pausing and stopping after changes shows the saved toast; unchangedSettingsShowNoToast
		// covers the case with no changes.
		controller.pause().stop();
		assertEquals(settings.getString(R.string.toast_setting_saved), ShadowToast.getTextOfLatestToast());

		// Every value set above must come back from storage in the fresh manager.
		tm = restarted();
		assertEquals(0, tm.GetVibroMode());
		assertEquals(0, tm.GetAccentMode());
		assertEquals(1, tm.GetFlashActive());
		assertEquals(6, tm.GetFlashMode());
		assertEquals(2, tm.GetInstrument());
	}

	/** Records the names of the lifecycle callbacks that the application dispatches from now on. */
	static List<String> lifecycleEvents()
	{
		final List<String> events = new ArrayList<>();
		// The proxy answers every callback method by recording its name and returning null, which
		// fits because the callbacks return nothing; only events after registration are recorded.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)Proxy.newProxyInstance(
				Application.class.getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
				(proxy, method, args) ->
				{
					events.add(method.getName());
					return null;
				}));
		return events;
	}

	@Test
	public void unchangedSettingsShowNoToast()
	{
		List<String> events = lifecycleEvents();
		controller.pause().stop();
		assertNull(ShadowToast.getLatestToast());
		// Stopping already marks the screen as finishing, yet no destroy callback has been
		// dispatched.
		assertTrue("the screen stops, and is not torn down yet", events.contains("onActivityStopped") && !events.contains("onActivityDestroyed"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void vibrationShiftIsKeptInMilliseconds()
	{
		TextView text = (TextView)settings.findViewById(R.id.preferences_vibra_text);
		// The vibration shift starts at 100 ms.
		assertTrue(text.getText().toString().endsWith(": 100 ms"));
		drag(R.id.preferences_vibration, 40);
		// The new value is kept in the default shared preferences under "vibra_move"; the fallback
		// 100 matches the starting value shown.
		assertEquals(40, PreferenceManager.getDefaultSharedPreferences(settings).getInt("vibra_move", 100));
		assertEquals(settings.getString(R.string.main_shift_vibro) + ": 40 ms", text.getText().toString());
	}

	@Test
	public void soundTurnsOffAndOn()
	{
		CheckBox sound = (CheckBox)settings.findViewById(R.id.soundCheckBox);
		assertTrue(sound.isChecked());
		// Turning sound off sets the manager volume and MetronomeActivity.volume to 0, and turning
		// it back on restores 50 in both.
		sound.performClick();
		assertEquals(0, TickManager.GetInstance().GetVolume());
		assertEquals(0, MetronomeActivity.volume);
		sound.performClick();
		assertEquals(50, TickManager.GetInstance().GetVolume());
		assertEquals(50, MetronomeActivity.volume);
	}

	@Test
	public void buyProImageOpensTheStoreLink()
	{
		RelativeLayout layout = (RelativeLayout)settings.findViewById(R.id.settingsMainLayout);
		// The Pro image is found as the last child of the main layout, so adding a view after it
		// in the layout changes what is clicked.
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.weldevo.bestvibratingmetronome", store.getDataString());
	}

	@Test
	public void settingsUpdateAndLookUpByKey()
	{
		MainDS ds = MainDS.GetInstance(null);
		ds.open();
		Setting setting = new Setting();
		setting.SetKey("instrument");
		setting.SetValue("3");
		// update returns the number of rows changed: 1 for an existing key and 0 for an unknown
		// one, and other keys such as "vibro" are left as they were.
		assertEquals(1, SettingDS.update(setting));
		assertEquals("3", SettingDS.getSettingByKey("instrument").GetValue());
		assertEquals("1", SettingDS.getSettingByKey("vibro").GetValue());
		setting.SetKey("missing");
		assertEquals(0, SettingDS.update(setting));
		assertNull(SettingDS.getSettingByKey("missing"));
		ds.close();
	}

	private byte[] raw(int id) throws IOException
	{
		InputStream in = settings.getResources().openRawResource(id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// Reads the whole raw resource in 1024-byte chunks until read returns -1.
		while((n = in.read(buf)) != -1)
		{
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The tick sounds that TickManager writes in its first few steps. */
	private Set<Integer> playedSounds(int[] candidates) throws Exception
	{
		// The set is synchronized because the listener may run on the thread that writes audio
		// while this thread polls its size.
		final Set<Integer> played = Collections.synchronizedSet(new HashSet<Integer>());
		final byte[][] sounds = new byte[candidates.length][];
		for(int i = 0; i < candidates.length; i++)
		{
			sounds[i] = raw(candidates[i]);
		}
		ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener()
		{
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format)
			{
				for(int i = 0; i < sounds.length; i++)
				{
					// Only a buffer equal to a whole candidate file counts, and it is recorded by
					// its index in candidates.
					if(Arrays.equals(sounds[i], data))
					{
						played.add(i);
					}
				}
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		TickManager tm = TickManager.GetInstance();
		tm.start();
		long end = System.currentTimeMillis() + 10000;
		// Waits until two different candidates have been heard or 10 seconds have passed,
		// whichever comes first.
		while(played.size() < 2 && System.currentTimeMillis() < end)
		{
			Thread.sleep(1);
		}
		tm.SetActive(false);
		// The short sleep lets a write already in progress finish before the listener is removed.
		Thread.sleep(20);
		ShadowAudioTrack.removeAudioDataListener(listener);
		return played;
	}

	@Test
	public void accentChangesThePlayScheme() throws Exception
	{
		TickManager tm = TickManager.GetInstance();
		tm.SetInstrument(0);
		tm.SetSubdivision(0);
		// Instrument 0 with no subdivision and a two-beat bar plays two kinds of tick per bar.
		tm.SetBarSplit(new int[]{2});
		int[] classic = {R.raw.classic1d, R.raw.classic2d, R.raw.classic3d};
		// With accent on, the files at indices 0 and 2 are written, and after accent is turned off
		// the files at indices 1 and 2 are.
		assertEquals(new HashSet<>(Arrays.asList(0, 2)), playedSounds(classic));

		settings.findViewById(R.id.preferences_accent).performClick();
		assertEquals(new HashSet<>(Arrays.asList(1, 2)), playedSounds(classic));
		// playedSounds has stopped the manager.
		assertFalse(tm.IsActive());
	}
}
