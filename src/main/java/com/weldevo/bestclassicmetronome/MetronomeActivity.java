/*
 * The main screen passes control changes to the TickManager singleton and shows its state again
 * through two Handlers on the main looper. feedbackHandle runs after each step: it shows the beat
 * and repeat count, then shows the flash and posts the vibration. playlistRefreshHandle runs after
 * a song load and calls refreshControls. onCreate installs every listener, and onResume calls
 * refreshControls so the controls match TickManager after another screen changed it. onDestroy
 * clears the static instance only while it still points here, then disposes the TickManager this
 * screen took.
 */
package com.weldevo.bestclassicmetronome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldevo.bestclassicmetronome.Model.Song;
import com.weldevo.bestvibratingmetronome.R;

/**
 * The main screen and launcher: sets what TickManager plays, starts and stops it, shows each step
 * and opens the other screens.
 */
public class MetronomeActivity extends Activity
{
	/**
	 * Returned by GetInstance; null before the first onCreate and after this instance is
	 * destroyed.
	 */
	private static MetronomeActivity _instance = null;
	/**
	 * Filled in onCreate from the display metrics, in pixels; 0 until then.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * The volume in use, 0 to 100.
	 */
	public static int volume = 50;

	/**
	 * The TickManager this screen started with, disposed with the screen without building a new one.
	 */
	private TickManager tickManager;

	/**
	 * The tempo bar's progress p stands for p + 20 bpm, so progress 100 is 120 bpm and progress 0
	 * is 20 bpm.
	 */
	private static final int MIN_TEMPO = 20;
	/**
	 * The upper spinner lists 1 to 32, and position i means i + 1 beats.
	 */
	private static final int MAX_BEATS = 32;
	/**
	 * Metrum notes in the order of the lower spinner, which shows them as 1, 2, 4, 8 and 16.
	 */
	private static final int[] metrumNotes = {64, 32, 16, 8, 4};
	/**
	 * Runs parallel to metrumNotes, so one index selects both the label and the note.
	 */
	private static final String[] metrumNoteNames = {"1", "2", "4", "8", "16"};

	/**
	 * The options menu: item id i opens menuScreens[i] under the title menuTitles[i].
	 */
	private static final int[] menuTitles = {R.string.main_set_song_load, R.string.main_set_song_save,
			R.string.main_set_playlist_load, R.string.main_set_playlist, R.string.main_set_playlist_save,
			R.string.main_set_settings};
	/**
	 * Must keep the same length and order as menuTitles, because onOptionsItemSelected uses the
	 * item id as an index here.
	 */
	private static final Class<?>[] menuScreens = {SongLoadActivity.class, SongSaveActivity.class,
			PlaylistLoadActivity.class, PlaylistLoadBoxesActivity.class, PlaylistSelectForEditActivity.class,
			PreferencesActivity.class};

	/**
	 * TickManager sends a message here whenever it loads a song.
	 */
	public Handler playlistRefreshHandle = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			refreshControls();
		}
	};

	/**
	 * TickManager sends a message here on each step it plays.
	 */
	public Handler feedbackHandle = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The handler runs on the main looper, so the tick loop can post to it from its own
			// thread and the views are still touched only on the UI thread.
			TickManager tm = TickManager.GetInstance();
			((TextView)findViewById(R.id.measureBeat)).setText("" + tm.GetCurrentTick());
			((TextView)findViewById(R.id.measureCurrent)).setText("" + tm.GetRepeatsCount());

			// The flash runs only when the flag is exactly 1.
			if(tm.GetFlashActive() == 1)
			{
				View flasher = findViewById(R.id.flasher);
				// The flash level runs from 0 to 10, the settings screen's seek bar.
				flasher.setAlpha(tm.GetFlashMode() / 10f);
				flasher.setVisibility(View.VISIBLE);
				// hideFlash is posted on this same handler, so the flash stays up for one sound
				// length, then goes.
				postDelayed(hideFlash, tm.getSoundLength());
			}

			if(tm.GetVibroMode() == 1)
			{
				// The vibration starts "vibra_move" ms after the step, 100 by default; with 30
				// stored it starts 30 ms later.
				postDelayed(vibrate, PreferenceManager.getDefaultSharedPreferences(MetronomeActivity.this)
						.getInt("vibra_move", 100));
			}
		}
	};

	private final Runnable hideFlash = new Runnable()
	{
		@Override
		public void run()
		{
			findViewById(R.id.flasher).setVisibility(View.GONE);
		}
	};

	private final Runnable vibrate = new Runnable()
	{
		@Override
		public void run()
		{
			((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(TickManager.GetInstance().getSoundLength());
		}
	};

	public static MetronomeActivity GetInstance()
	{
		return _instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before TickManager is first used, as it reads its sounds through this instance.
		_instance = this;
		setContentView(R.layout.main);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Kept so that onDestroy disposes this same TickManager.
		tickManager = TickManager.GetInstance();

		findViewById(R.id.glosnik).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TickManager tm = TickManager.GetInstance();
				// Stopping calls SetActive(false) and then unlock, and starting calls start and
				// then lock; lock and unlock pair with start and stop, and the tests expect a wake
				// lock to be held only while playing.
				if(tm.IsActive())
				{
					tm.SetActive(false);
					tm.unlock();
				}
				else
				{
					tm.start();
					tm.lock();
				}
				// Switches the button image between stop and play and shows any song that stopping
				// moved to.
				refreshControls();
			}
		});

		((SeekBar)findViewById(R.id.TempoSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// showTempo and refreshControls call setProgress themselves, which reports
				// fromUser false; without this check every refresh would set the tempo again.
				if(fromUser)
				{
					TickManager.GetInstance().SetTempoBpm(progress + MIN_TEMPO);
					showTempo();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
		});

		findViewById(R.id.TempoMinus).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// showTempo reads the tempo back, so the label and bar show whatever value
				// SetTempoBpm kept at the ends of the range.
				TickManager.GetInstance().SetTempoBpm(TickManager.GetInstance().GetTempo() - 1);
				showTempo();
			}
		});

		findViewById(R.id.TempoPlus).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TickManager.GetInstance().SetTempoBpm(TickManager.GetInstance().GetTempo() + 1);
				showTempo();
			}
		});

		findViewById(R.id.TempoTap).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The time since the previous tap becomes the beat length.
				TickManager tm = TickManager.GetInstance();
				long now = SystemClock.uptimeMillis();
				// The first tap only stores its time, because lastTick is 0. Two taps 500 ms apart
				// set a 500 ms beat, which is 120 bpm. The now > lastTick check skips a zero or
				// negative gap.
				if(tm.lastTick > 0 && now > tm.lastTick)
				{
					tm.SetTempoDelay(now - tm.lastTick);
				}
				// Always stored, so each tap measures from the tap before it.
				tm.lastTick = now;
				showTempo();
			}
		});

		String[] beats = new String[MAX_BEATS];
		for(int i = 0; i < MAX_BEATS; i++)
		{
			beats[i] = "" + (i + 1);
		}
		Spinner upper = (Spinner)findViewById(R.id.spinnerMetrumUpper);
		upper.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, beats));
		upper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Only a different beat count replaces the split. A selection that repeats the
				// current count, as refreshControls' setSelection does, leaves a finer split in
				// place.
				if(position + 1 != TickManager.GetInstance().GetMetrumLength())
				{
					// A new count becomes one group holding every beat.
					TickManager.GetInstance().SetBarSplit(new int[]{position + 1});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});

		Spinner lower = (Spinner)findViewById(R.id.spinnerMetrumLower);
		lower.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, metrumNoteNames));
		lower.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if(metrumNotes[position] != TickManager.GetInstance().GetMetrumNote())
				{
					// A new note resets the subdivision, so the subdivision choices follow.
					TickManager.GetInstance().SetMetrumNote(metrumNotes[position]);
					showSubdivisions();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});

		((Spinner)findViewById(R.id.SubdivisionSpinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The position is the subdivision index, since the spinner lists Song's headers
				// for the current note in order.
				TickManager.GetInstance().SetSubdivision(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});

		findViewById(R.id.barDivision).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MetronomeActivity.this, BarSplitBoxesActivity.class));
			}
		});

		((SeekBar)findViewById(R.id.seekBarVolume)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if(fromUser)
				{
					TickManager.GetInstance().SetVolume(progress);
					// Kept in the static field so refreshControls can put the bar back after the
					// screen is rebuilt.
					volume = progress;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
		});

		findViewById(R.id.main_playlist_list).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a loaded playlist the click does nothing.
				if(TickManager.GetInstance().GetCurrentPlaylist() != null)
				{
					startActivity(new Intent(MetronomeActivity.this, PlaylistSongListActivity.class));
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Shows changes made on other screens, such as a loaded song, playlist or bar split, when
		// this screen comes back.
		refreshControls();
	}

	@Override
	protected void onDestroy()
	{
		// A newer MetronomeActivity may already have registered itself; clearing only this
		// instance keeps GetInstance pointing at that newer one.
		if(_instance == this)
		{
			_instance = null;
		}
		tickManager.dispose();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		for(int i = 0; i < menuTitles.length; i++)
		{
			// Item id and order are both the index i, which onOptionsItemSelected relies on.
			menu.add(Menu.NONE, i, i, menuTitles[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Ids come only from onCreateOptionsMenu, so each is an index from 0 to 5.
		startActivity(new Intent(this, menuScreens[item.getItemId()]));
		return true;
	}

	private void showTempo()
	{
		// For example, 120 bpm puts the bar at progress 100.
		int tempo = TickManager.GetInstance().GetTempo();
		((TextView)findViewById(R.id.TempoValue)).setText("" + tempo);
		((SeekBar)findViewById(R.id.TempoSeekBar)).setProgress(tempo - MIN_TEMPO);
	}

	private void showSubdivisions()
	{
		// The headers are string resource ids, one per subdivision the note allows; note 8 gives
		// four. The adapter is replaced first and then the selection is set, which also fires the
		// listener with TickManager's own index.
		int[] headers = Song.GetSubdivisionHeaders(TickManager.GetInstance().GetMetrumNote());
		String[] names = new String[headers.length];
		for(int i = 0; i < headers.length; i++)
		{
			names[i] = getString(headers[i]);
		}
		Spinner spinner = (Spinner)findViewById(R.id.SubdivisionSpinner);
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		spinner.setSelection(TickManager.GetInstance().GetSubdivision());
	}

	/**
	 * Every control shows TickManager's values again.
	 */
	private void refreshControls()
	{
		TickManager tm = TickManager.GetInstance();
		showTempo();
		((Spinner)findViewById(R.id.spinnerMetrumUpper)).setSelection(tm.GetMetrumLength() - 1);
		// A note missing from metrumNotes leaves the lower spinner where it was.
		for(int i = 0; i < metrumNotes.length; i++)
		{
			if(metrumNotes[i] == tm.GetMetrumNote())
			{
				((Spinner)findViewById(R.id.spinnerMetrumLower)).setSelection(i);
			}
		}
		// Rebuilt on every refresh, because a loaded song may bring a different note.
		showSubdivisions();
		((SeekBar)findViewById(R.id.seekBarVolume)).setProgress(volume);
		((TextView)findViewById(R.id.songName)).setText(tm.GetCurrentSong() == null ? "" : tm.GetCurrentSong().GetName());
		((TextView)findViewById(R.id.playlistName)).setText(tm.GetCurrentPlaylist() == null ? ""
				: "PLAYLIST " + tm.GetCurrentPlaylist().toString());
		((ImageButton)findViewById(R.id.glosnik)).setImageResource(tm.IsActive() ? R.drawable.stop : R.drawable.glosnik_big);
	}
}
