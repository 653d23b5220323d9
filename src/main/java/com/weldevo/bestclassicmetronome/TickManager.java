/*
 * Streams a metronome as 16-bit mono PCM on a background thread, one tick sample followed by a
 * silence gap for each pulse, through a single process-wide instance. GetInstance builds that
 * instance, restores the vibro, instrument, flash and accent settings, prepares a partial wake
 * lock and registers a call-state listener. The tempo, bar-split, note and subdivision setters
 * rebuild the play scheme, an array of sound kinds with one entry per pulse, and recompute the
 * static tick and silence byte lengths. run() walks that scheme and posts a message to the
 * activity's handler after every step. Songs and playlists feed these same setters through
 * LoadSongData. start() launches the loop, and dispose() stops it and clears the instance.
 */
package com.weldevo.bestclassicmetronome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.SettingDS;
import com.weldevo.bestclassicmetronome.Model.Playlist;
import com.weldevo.bestclassicmetronome.Model.Setting;
import com.weldevo.bestclassicmetronome.Model.Song;
import com.weldevo.bestvibratingmetronome.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TickManager implements Runnable{
	/**
	 * Tick samples indexed by instrument row of soundPack and then by sound kind 0 to 3;
	 * loadSounds fills each entry with tickSamples*2 bytes.
	 */
	private static byte [][][] byteTickArray = new byte[4][4][];
	private static final int sampleRate = 44100;
    /**
     * 4410 samples is 0.1 s at 44100 Hz; byte counts are twice this because each sample takes two
     * bytes.
     */
    private static final int tickSamples = 4410;
    /**
     * soundLength and silenceLength are byte counts that calcSounds sets from tempo and
     * subdivision, and run() reads them on every step.
     */
    private static int soundLength;
    private static int silenceLength = 1000;
    /**
     * Zero-filled buffer of sampleRate*6+1 bytes, which is 3 s of audio. The longest gap is at 20
     * bpm with no subdivision: 2*(132300-4410) = 255780 bytes, and that fits.
     */
    private static byte[] silenceSoundArray;
    public static final int NOTIFICATION_PHRING = 2; 
    private static TickManager _instance = null;
    /**
     * tempo, subDivision and volume are static so that the static calcSounds and the static
     * AudioGenerator can read them.
     */
    private static int tempo=60;
    private static int subDivision=0;
    private static int volume=50;
    private AudioGenerator audioGenerator = new AudioGenerator(sampleRate);
    private Boolean active = false;
    private Thread thread = null;
    private Boolean muted = false;
    private int[] soundsBoard = {-1,-1,-1,-1};
    /**
     * Beat number within the bar, counting 1 to metrumLength. A value of 0 means the bar has just
     * been reset, and run() then writes silence in place of the tick.
     */
    private int currentTick=0;
    private int instrument = 1;
    private int note=16;
    /**
     * Sum of the barSplit entries; the play scheme holds metrumLength*(subDivision+1) pulses.
     */
    private int metrumLength = 2;
    private int metrumNote = 16;
    private int flashActive=0;
    private int flashMode=0;
    int vibroMode = 0;
    private int accentMode = 0;
    private int currentPlayedSong;

	
	
	
	/**
	 * Columns are the four sound kinds used in the play scheme: 0 accented downbeat, 1 first beat
	 * of a group, 2 other beat, 3 subdivision pulse.
	 */
	private static final int[][] soundPack =
		{
			{R.raw.classic1d, R.raw.classic2d, R.raw.classic3d, R.raw.classic4d},
			{R.raw.beep1d, R.raw.beep2d, R.raw.beep3d, R.raw.beep4d},
			{R.raw.cowbell1d, R.raw.cowbell2d, R.raw.cowbell3d, R.raw.cowbell4d},
			{R.raw.wood1d, R.raw.wood2d, R.raw.wood3d, R.raw.wood4d},
		};
	
	/**
	 * Sound kind for each pulse. refreshPlaylistScheme replaces it as a whole array under the
	 * instance lock.
	 */
	private int[] soundPlayList;
	private int[] barSplit;
	private int currentSound;
	long lastTick;
	PowerManager pm = null;
	PowerManager.WakeLock wl = null;
	/**
	 * Number of passes through the scheme; run() adds one each time the index wraps back to 0.
	 */
	private int repeats;
	
	private Playlist currentPlaylist = null;
	private Song currentSong = null;
	private IncomingCallListener phoneListener = null;
	
	
	
	
	/**
	 * loadSounds reads the sample resources only while a MetronomeActivity instance exists, and
	 * otherwise leaves byteTickArray entries null.
	 */
	public TickManager() {	
		  audioGenerator.loadSounds();
		
	}

	public void SetMute(Boolean value)
	{
		muted = value;		
	}	
	
	public static TickManager GetInstance()
	{
		if (_instance == null)
		{
			_instance = new TickManager();
			// Gives barSplit a two-beat default before SetAccentMode below calls
			// refreshPlaylistScheme, which iterates barSplit.
			_instance.SetBarSplit(new int[]{2});
			
			// The data source stays open only around the SettingDS lookups. A missing key keeps
			// the field default, and a non-numeric value makes Integer.parseInt throw
			// NumberFormatException.
			MainDS datasource = MainDS.GetInstance(MetronomeApplication.getAppContext());
			datasource.open();
			Setting set;
			set = SettingDS.getSettingByKey("vibro");
			if(set!= null)
			{
				// _instance is already assigned at this point, so GetInstance() returns it without
				// entering this block again.
				GetInstance().SetVibroMode(Integer.parseInt( set.GetValue()));		
			}				
			
			set = SettingDS.getSettingByKey("instrument");
			if(set!= null)
			{
			    GetInstance().SetInstrument(Integer.parseInt( set.GetValue()));		
			}
			
			set = SettingDS.getSettingByKey("flashLevel");
			if(set!= null)
			{
				GetInstance().SetFlashMode( Integer.parseInt( set.GetValue() ));		
			}
			
			set = SettingDS.getSettingByKey("flash");
			if(set!= null)
			{
				GetInstance().SetFlashActive( Integer.parseInt( set.GetValue() ));		
			}
			
			set = SettingDS.getSettingByKey("accent");
			if(set!= null)
			{
				GetInstance().SetAccentMode( Integer.parseInt( set.GetValue() ));		
			}
			
			datasource.close();								
			
			_instance.pm	= 
			    (PowerManager)MetronomeApplication.getAppContext().
			    getSystemService(Context.POWER_SERVICE);
			    // The partial wake lock keeps the CPU running with the screen off; lock() acquires
			    // it and unlock() releases it.
			    _instance.wl = _instance.pm.
			    newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPU");
			
			// Registered once per instance and unregistered by dispose(); the next GetInstance()
			// registers its own listener.
			_instance.phoneListener = _instance.new IncomingCallListener();
			TelephonyManager telephonyManager = ((TelephonyManager)
					MetronomeApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE));
            telephonyManager.listen(_instance.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);				    				    
		}
		return _instance;
	}
	
	public int GetCurrentPlayedSong()
	{
		return currentPlayedSong;
	}
	
	public int GetCurrentTick()
	{
		return currentTick;
	}
	
	public int GetRepeatsCount()
	{
		return repeats;
	}
	
	public void SetVibroMode(int mode)
	{
		vibroMode = mode;
	}
	
	
	public int GetVibroMode()
	{
		return vibroMode;
	}
	
	public void SetAccentMode(int mode)
	{
		accentMode = mode;
		refreshPlaylistScheme();
	}
	
	
	public int GetAccentMode()
	{
		return accentMode;
	}
	
	public Boolean IsActive()
	{
		return active;
	}
	
	/**
	 * Changing the flag ends or permits run()'s loop but starts no thread. With a playlist loaded,
	 * every call moves to the next song cyclically: for 3 songs at index 2, (2+1)%3 = 0.
	 */
	public void SetActive(Boolean isActive)
	{
		active = isActive;
		if(currentPlaylist != null)
		{
			currentPlayedSong = (currentPlayedSong + 1) % currentPlaylist.GetSongsList().size();
			currentSong = currentPlaylist.GetSongsList().get(currentPlayedSong);
			
			Log.d("PLAYLIST", currentSong.GetName() + "  " + currentPlayedSong + "/" + currentPlaylist.GetSongsList().size());
			
			LoadSongData(currentSong);
		}
	}
	
	/**
	 * Indexes at or past the list size are ignored, and currentPlaylist must be non-null.
	 */
	public void LoadSongFromPlaylist(int songIndex)
	{
		if( songIndex < currentPlaylist.GetSongsList().size() )
		{
			currentPlayedSong = songIndex;
			LoadSongData(currentPlaylist.GetSongsList().get(songIndex));
		}
	}
	
	/**
	 * Order matters here. SetBarSplit rebuilds the scheme; SetMetrumNote resets the subdivision to
	 * 0 when the note changes; SetSubdivision then applies the song's own value, so the song's
	 * subdivision is the one that stays.
	 */
	private void LoadSongData(Song song)
	{
		currentSong = song;
		SetTempoBpm(song.GetTempo());				
		soundPlayList = new int[song.GetMetrumUpper()];		
		SetBarSplit(song.GetBar());		
		SetMetrumNote(song.GetMetrumLower());
		SetSubdivision(song.GetSubdivision());					
		// Wysłanie wiadomości o zmianie utworu
		if(MetronomeActivity.GetInstance() != null)
		{
			// An empty message tells the activity to redraw the playlist view.
			MetronomeActivity.GetInstance().playlistRefreshHandle.sendMessage(new Message());
		}
	}
	
	public void LoadSongSet(Song song)
	{
		currentPlaylist = null;
		currentPlayedSong = 0;
		LoadSongData(song);	
	}
	
	public Song GetCurrentSong()
	{
		return currentSong;
	}
	
	/**
	 * SetActive(false) stops the loop and advances the index, so song 0 is loaded and the index
	 * set to 0 afterwards. An empty playlist clears both the song and the playlist.
	 */
	public void LoadPlaylist(Playlist playlist, Context con)
	{
		currentPlaylist = playlist;
		if(playlist.GetSongsList().size()>0)
		{
			SetActive(false);
			LoadSongData(playlist.GetSongsList().get(0));
			currentPlayedSong = 0;
			if(con != null)
			{
				Toast.makeText(con, R.string.toast_playlist_load, Toast.LENGTH_LONG).show();
			}
			else if(MetronomeActivity.GetInstance() != null)
			{
				Toast.makeText(MetronomeActivity.GetInstance(), R.string.toast_playlist_load, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			if(con != null)
			{
				Toast.makeText(con, R.string.toast_playlist_empty, Toast.LENGTH_LONG).show();
			}
			else if(MetronomeActivity.GetInstance() != null)
			{
				Toast.makeText(MetronomeActivity.GetInstance(), R.string.toast_playlist_empty, Toast.LENGTH_LONG).show();
			}			
			currentSong = null;
			currentPlaylist = null;
		}		
	}
	
	public Playlist GetCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	public void SetVolume(int val)
	{
		volume = val;
	}
	
	public int GetVolume()
	{
		return volume;
	}
	
	
	/**
	 * active is set before generateSoundsSet so that the lengths are actually recomputed. Each
	 * call creates a new playback thread.
	 */
	public void start()
	{
		active = true;
        currentSound = 0;		
        generateSoundsSet();
        thread = new Thread(this);
        try
        {
            thread.start();
        } catch (IllegalThreadStateException e)
        {
            Log.e("Thread Error", e.getMessage());
        }		
	}
	
	public void lock()
	{
		wl.acquire();
	}
	
	/**
	 * Exceptions from releasing the lock are swallowed, so calling this when the lock is not held
	 * has no effect.
	 */
	public void unlock()
	{
		try
		{
			if(wl.isHeld())
			{
				wl.release();
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public void dispose()
	{
		// Waiting for the loop first means run() has destroyed its AudioTrack before the listener
		// is removed and the singleton cleared.
		join();
		NotificationManager mNotifyMgr = (NotificationManager)
		MetronomeApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(1);	// Zamykamy powiadomienie
		((TelephonyManager)MetronomeApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE))
				.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		unlock();
		_instance = null;
	}
	
	/**
	 * Clearing active lets run() exit after its current step. If the wait is interrupted, thread
	 * stays set.
	 */
	private void join()
	{
		active = false;
        try
        {
            if(thread != null)
            {
                thread.join();
                thread = null;
            }
        }
        catch (InterruptedException e)
        {
        }
		
	}
	
	public int GetTempo()
	{
		return tempo;	
	}	
	
	public void SetFlashMode(int value)
	{
		flashMode = value;
	}
	
	public int GetFlashMode()
	{
		return flashMode;
	}
	
	public void SetFlashActive(int value)
	{
		flashActive = value;
	}
	
	public int GetFlashActive()
	{
		return flashActive;
	}
	
	/**
	 * Clamping happens only when the value differs from the current tempo, e.g. 300 becomes 240.
	 * The lengths are recomputed only while active, and run() recomputes them when it starts
	 * anyway.
	 */
	public void SetTempoBpm(int value)
	{
		if(value!=tempo)
		{
			if(value<20)
			{
				value = 20;
			}
			if(value>240)
			{
				value = 240;
			}
			tempo=value;
	        generateSoundsSet();
		}
	}
	
	public void SetTempoDelay(long value)
	{
		// Converts milliseconds per beat to bpm with integer division, e.g. 500 gives 120. A value
		// of 0 throws ArithmeticException.
		SetTempoBpm((int)(60000/value));		
	}
	
	
	
	public void SetSound(int i, int j)
	{
		soundsBoard[i] = j;
	}
	
	public int GetMetrumLength()
	{
		return metrumLength;
	}
	
	/**
	 * With barSplit {3,2}, subDivision 1 and accentMode 1 the scheme is built as
	 * [0,3,2,3,2,3,1,3,2,3]. The rotation below then turns it into [3,0,3,2,3,2,3,1,3,2].
	 */
	private synchronized void refreshPlaylistScheme()
	{
		int[] newPlayScheme = new int[metrumLength*(subDivision+1)];
		int i = 0;
		for(int b=0;b<barSplit.length;b++)
		{
			int aux = barSplit[b];

			
	        newPlayScheme[i]=(accentMode==1 && b == 0)?0:1;
	        i++;
	        
	        for(int s =0;s<subDivision;s++ )
	        {
	        	newPlayScheme[i]=3;
	        	i++;
	        }
	        
	        while(aux>1)
	        {
	        	newPlayScheme[i]=2;
	        	i++;
	        	aux--;
		        for(int s =0;s<subDivision;s++ )
		        {
		        	newPlayScheme[i]=3;
		        	i++;
		        }		        	
	        }
		}
		
        // With subdivisions, run() advances the index before writing, so the first pulse played is
        // index 1. Rotating right by one puts the original first pulse there.
        if(subDivision>0)
        {
        	int [] tmp = new int[newPlayScheme.length];
        	for(int j = 0;j<newPlayScheme.length;j++)
        	{
        		tmp[j]=newPlayScheme[j];
        	}
        	
        	newPlayScheme[0]=tmp[newPlayScheme.length-1];
        	for(int j = 1;j<newPlayScheme.length;j++)
        	{
        		newPlayScheme[j]=tmp[j-1];
        	}
        }
        // Resetting both counters under the lock makes run() restart the bar on its next step,
        // without indexing past a shorter array.
        currentSound = 0;
        soundPlayList = newPlayScheme;
        currentTick = 0;
	}
	
	/**
	 * For example, {2,2,3} gives a metrumLength of 7.
	 */
	public void SetBarSplit(int[] value)
	{
		int length = 0;
		for(int i=0;i<value.length;i++)
		{
			length+=value[i];
		}
		metrumLength = length;
		barSplit=value;
		refreshPlaylistScheme();
	}	
	
	public int[] GetBarSplit()
	{
		return barSplit;
	}
	
	public void SetInstrument(int value)
	{
		if(value>127)
		{
			value=127;
		}		
		
		if(value<0)
		{
			value=0;
		}
		
		if(value != instrument)
		{
			instrument = value;	
			generateSoundsSet();
		}
	}
	
	public int GetInstrument()
	{
		return instrument;
	}
	
	/**
	 * A changed note resets the subdivision to 0. The note field is updated only through
	 * SetSubdivision.
	 */
	public void SetMetrumNote(int value)
	{
		if(metrumNote!=value)
		{
			metrumNote = value;
			SetSubdivision(0);		
		}
	}	
	
	public int GetNote()
	{
		return note;
	}
	
	public int GetMetrumNote()
	{
		return metrumNote;
	}
	
	public int GetSubdivision()
	{
		return subDivision;
	}
	
	/**
	 * Splitting into 1 or 2 halves the beat note and more splits quarter it. For example, a
	 * metrumNote of 16 gives 8 with subdivision 1 and 4 with subdivision 3. A metrumNote of 4
	 * always gives 2, and any other value is kept.
	 */
	public void SetSubdivision(int value)
	{
		if(subDivision!=value)
		{
			subDivision=value;	
			
			if(subDivision == 0)
			{
				note = metrumNote;
			}
			else
			{
				if(metrumNote == 64)
				{
					if(subDivision <= 2)
					{
						note = 32;
					}
					else
					{
						note = 16;
					}
				}
				else if(metrumNote == 32)
				{
					if(subDivision <= 2)
					{
						note = 16;
					}
					else
					{
						note = 8;
					}
				}
				else if(metrumNote == 16)
				{
					if(subDivision <= 2)
					{
						note = 8;
					}
					else
					{
						note = 4;
					}
				}
				else if(metrumNote == 8)
				{
					if(subDivision <= 2)
					{
						note = 4;
					}
					else
					{
						note = 2;
					}
				}
				else if(metrumNote == 4)
				{
					note = 2;
				}
				else
				{
					note = metrumNote;
				}
			}
			
			refreshPlaylistScheme();			
			generateSoundsSet();
		}
	}
	
    public void generateSoundsSet()
    {
        if( active )
        {
			calcSounds(tempo);
        }		    	
    }	
    
    
    /**
     * All results are in bytes. At 120 bpm with no subdivision: soundLength 8820 and silence
     * 2*(22050-4410) = 35280, totalling 44100 bytes, which is 0.5 s or one beat. Trimming odd
     * values keeps both lengths on 2-byte sample boundaries.
     */
    public static void calcSounds(int bpm)
    {
        soundLength = (int) (tickSamples*2.0f/(subDivision+1));
		soundLength-=soundLength%2;
		silenceLength = (int) (2.0f * ((float)(sampleRate*60)/bpm/(subDivision+1) - soundLength/2));
		silenceLength-=silenceLength%2;
    }
		
    /**
     * Runs on the thread made by start() and owns the AudioTrack from createPlayer until
     * destroyAudioTrack.
     */
    @Override
	public void run()
	{

    	audioGenerator.createPlayer();
    	calcSounds(tempo);
        repeats = 0;
        currentSound = 0;
        currentTick = 0;

        while (active)
        {
            // The play scheme is read and stepped under the lock that refreshPlaylistScheme takes,
            // so a scheme swapped in from the UI thread never meets an index from the old one.
            synchronized(this)
            {
                // While muted the tick bytes are skipped, so a step writes only the silence gap
                // below.
                if(!muted)
                {
                	if(subDivision!=0)
                	{
                		currentSound = (currentSound+1)%soundPlayList.length;
                	}

                    if(currentTick != 0) 
                        audioGenerator.writeSound(byteTickArray[instrument][soundPlayList[currentSound]], soundLength);
                    else
                        audioGenerator.writeSound(silenceSoundArray, soundLength);                  
                }
            
                if(subDivision==0)
                {
                	currentSound = (currentSound+1)%soundPlayList.length;
                }
            
                // currentTick counts only non-subdivision pulses and wraps from metrumLength to 1,
                // since (m%m)+1 = 1.
                if(soundPlayList[currentSound]!=3)
                	currentTick = (currentTick%metrumLength)+1;
            }

            if(MetronomeActivity.GetInstance()!=null)
            {
            	MetronomeActivity.GetInstance().feedbackHandle.sendMessage(new Message());
            }
            
            // The write blocks until the stream buffer has room, which makes the sample count set
            // the step's duration.
            audioGenerator.writeSound(silenceSoundArray, silenceLength);
            Log.d("silenceLength", 60000.0f/tempo + "");
			if(currentSound==0)
			{
				repeats ++;
			}
        }
        
        // A last message after the loop lets the activity see the stopped state.
        if(MetronomeActivity.GetInstance()!=null)
        {
        	MetronomeActivity.GetInstance().feedbackHandle.sendMessage(new Message());
        }
        
        Log.d("", "stopped");

        audioGenerator.destroyAudioTrack();
    }
    
    public long getSoundLength()
    {
    	return 50/(subDivision+1);
    }
	
	
	
	/**
	 * An off-hook call posts a notification, disposes the engine, finishes the activity and kills
	 * the application. Ringing mutes playback and idle unmutes it.
	 */
	public class IncomingCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {			
			Log.d("LOO", "BE HERE" + state);
			switch (state) {

			case TelephonyManager.CALL_STATE_OFFHOOK:

				
				TickManager.GetInstance().SetMute(true);

				NotificationManager mNotifyMgr = (NotificationManager) MetronomeApplication
				.getAppContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
				// Set the icon, scrolling text and timestamp
				int icon = R.drawable.notifi_icon;
				CharSequence tickerText = MetronomeApplication.getAppContext()
						.getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon,
						tickerText, when);
				CharSequence contentTitle = MetronomeApplication.getAppContext()
						.getString(R.string.notifCloseHeader);

				CharSequence contentText = MetronomeApplication.getAppContext()
						.getString(R.string.notifCloseDescription);

				Context context = MetronomeApplication.getAppContext();

				Intent notificationIntent = new Intent(MetronomeApplication.getAppContext(), MetronomeActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(MetronomeApplication.getAppContext(), 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);

				mNotifyMgr.notify(NOTIFICATION_PHRING, notification);				
				// dispose() unregisters this listener and clears the singleton before the process
				// is killed.
				TickManager.GetInstance().dispose();	
				
				if(MetronomeActivity.GetInstance()!=null)
				{
					MetronomeActivity.GetInstance().finish();
				}
				
				MetronomeApplication.Kill(true);
				
				
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				TickManager.GetInstance().SetMute(true);
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				TickManager.GetInstance().SetMute(false);
				break;
			}
		}
	}	
	
	/**
	 * Wraps one streaming AudioTrack; run() calls createPlayer once, writeSound on each step and
	 * destroyAudioTrack at the end.
	 */
	protected static class AudioGenerator {
        private int sampleRate;

        private AudioTrack audioTrack;

        int bufferLength;

        public void restart(){
                if(audioTrack!=null && audioTrack.getState()==AudioTrack.STATE_INITIALIZED) {
                        audioTrack.pause();
                        audioTrack.flush();
                        audioTrack.play();
                }
        }
        
        public AudioTrack getAudioTrack()
        {
        	return audioTrack;
        }
        
        public void setAudioTrack(AudioTrack val)
        {
        	audioTrack = val;
        }
        

        /**
         * Each resource is copied into a fixed 8820-byte buffer. Longer resources are cut off, and
         * shorter ones leave a zero tail.
         */
        public void loadSounds()
        {			
			silenceSoundArray = new byte[sampleRate*6+1];
			for(int i=0;i<silenceSoundArray.length;i++)
			{
				silenceSoundArray[i] = 0;
			}
			for(int i = 0;i<4;i++)
			{
				for(int j = 0;j<4;j++)
				{
					     if(MetronomeActivity.GetInstance()!=null)
					     {  
						     byteTickArray[i][j] = new byte[tickSamples*2];
			                 InputStream soundStream = MetronomeActivity.GetInstance().getResources().openRawResource(soundPack[i][j]);
			            	 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			                 byte[] buf = new byte[1024];
			            	 int n;

			            	 try {
			            	     while (-1 != (n = soundStream.read(buf)))
									baos.write(buf, 0, n);
							} catch (IOException e) {
								e.printStackTrace();
							} 
			            	 
			            	 try {
			            	         soundStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							} 
			          		byte[] b = baos.toByteArray();
			          		
			          		for(int k=0;k<byteTickArray[i][j].length && k < b.length;k++)
			          		{
			          			byteTickArray[i][j][k]=b[k];
			          		}			             

						}
					}
		        }
        }


        public AudioGenerator(int sampleRate){
                this.sampleRate = sampleRate;
        }

        /**
         * Keeps building a track at the minimum buffer size for 44100 Hz mono 16-bit until it
         * initializes or the engine stops being active. play() is called only on an initialized
         * track.
         */
        public void createPlayer() {

        	if(audioTrack!=null)
        	{
        		destroyAudioTrack();
        	}
        	// Retries until the track initializes or playback stops, releasing each failed track.
        	do {
        		destroyAudioTrack();

                bufferLength = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferLength, AudioTrack.MODE_STREAM);
                } while(audioTrack.getState() != AudioTrack.STATE_INITIALIZED
                 && _instance != null && _instance.active);

            if(audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
            	audioTrack.play();

        }

        public void writeSound(byte[] sound, int length) {
                try {
                	// Volume is scaled to a gain by dividing by 100, so 50 gives 0.5 on both
                	// channels.
                	audioTrack.setStereoVolume((float)volume/100, (float)volume/100);
                        audioTrack.write(sound, 0, length);
                } catch (IllegalStateException e){
                        e.printStackTrace();
                        
                        
                        
                        // After a failed write the loop spins for 3000 ms, logging as it goes,
                        // then recomputes the lengths.
                        long failureTime = System.currentTimeMillis();                    	
        				while(System.currentTimeMillis()-failureTime<3000)
        				{
        					Log.d("", "awaria");
        				}
        				calcSounds(tempo);
                }

        }

        /**
         * Only an initialized track is stopped, but any non-null track is released; the field
         * keeps its reference afterwards.
         */
        public void destroyAudioTrack() {
                try {
                        if(audioTrack!=null) {
                                if(audioTrack.getState()==AudioTrack.STATE_INITIALIZED)
                                        audioTrack.stop();
                                audioTrack.release();
                        }
                } catch(IllegalStateException e){
                        e.printStackTrace();
                }
        }

}
	
	
}
