/*
 * Shows the metronome's current settings and stores each change the user makes. onCreate wires the
 * controls in init and adds a tappable image that opens a store link. onResume then calls
 * setValues, which copies TickManager's state into the controls while redraw is true, so the
 * listeners skip those changes made from code. Accent, vibration, flash, flash power and
 * instrument changes go to TickManager and are saved through SettingDS under a fixed key, with ds
 * opened just around each update. The sound box only toggles the volume, the vibration shift is
 * kept in the default SharedPreferences instead, and onStop shows a saved toast and finishes the
 * activity.
 */
package com.weldevo.bestclassicmetronome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.SettingDS;
import com.weldevo.bestclassicmetronome.Model.Setting;
import com.weldevo.bestvibratingmetronome.R;

public class PreferencesActivity extends Activity{
	
	/**
	 * Assigned in onResume; each saving listener opens it just before SettingDS.update and closes
	 * it right after.
	 */
	MainDS ds;
	/**
	 * Set only by the listeners that save through SettingDS; the sound box and the vibration shift
	 * bar never set it. onStop reads it to decide on the toast.
	 */
	Boolean modified = false;
	/**
	 * While true, the listeners that consult it return without acting, so controls set from code
	 * are not taken as user changes. It starts true so nothing is acted on before onResume has
	 * filled in the controls.
	 */
	Boolean redraw = true;
	
	//workaround number settings for first firing listeners during initialization.
	int listenersToFire = 1; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		
		// Reset on every creation so the spinner's first deferred selection callback, which comes
		// once the adapter set in init is laid out, is swallowed instead of being saved as an
		// instrument choice.
		listenersToFire = 1;
		redraw = true;
		
		// init must run before onResume's setValues: it gives the spinner the adapter that
		// setSelection needs and attaches the listeners that redraw then holds back.
		init();
	
	    final ImageView imageView = new ImageView(this);
	    
	    //add button
	    RelativeLayout rl = (RelativeLayout)findViewById(R.id.settingsMainLayout);
	    rl.addView(imageView);
	    // Sized from MetronomeActivity's static screen size. On a 1080 by 1920 screen the casts
	    // truncate 356.4 and 86.4 to a 356 by 86 pixel box, and the bottom margin below (0.26 of
	    // the height) becomes 499 pixels.
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(MetronomeActivity.screenWidth * 0.33f), (int)(MetronomeActivity.screenHeight * 0.045f));
	    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    
	    lp.bottomMargin = (int)(MetronomeActivity.screenHeight * 0.26f);	    
	    imageView.setLayoutParams(lp);
	    
	    
	    imageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {            	
            	//call market for full version
            	Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            	marketIntent.setData(Uri.parse(getString(R.string.buy_pro_url)));
            	// startActivity throws when no installed app can handle the link; the catch turns
            	// that into a short toast instead of a crash.
            	try 
            	{
            	    startActivity(marketIntent);
            	}
            	
            	catch (Exception e) 
            	{
                	Toast.makeText(getBaseContext(), PreferencesActivity.this.getString(R.string.install_samsung), Toast.LENGTH_SHORT).show();
				}
            }
	    });
	}
	
	@Override
	protected void onResume()
	{
		// Fetched on each resume, before setValues, so ds is set by the time the listeners stop
		// returning early.
		ds = MainDS.GetInstance(this);
		redraw = true;
		// Set again when setValues is to move the spinner, because that triggers one more deferred
		// spinner callback; selecting the shown position again triggers none.
		if(((Spinner)findViewById(R.id.preferences_instrument_pack)).getSelectedItemPosition() != TickManager.GetInstance().GetInstrument())
			listenersToFire = 1;
		setValues();
		super.onResume();
		// setValues has already cleared the flag; clearing it again after super.onResume leaves
		// user changes enabled from here on.
		redraw = false;
	}
	
	@Override
    protected void onStop()
    {
       // modified is never cleared, but finish() below means the next visit gets a new instance
       // whose flag starts false.
       if(modified)		//toast msg
        	Toast.makeText(this, R.string.toast_setting_saved, Toast.LENGTH_LONG).show();
         
       super.onStop();
       // Finishing on stop means the screen is rebuilt, with its fields reset, each time it is
       // opened again.
       finish();
    }
    
    private void init(){
    	CheckBox accentMode = (CheckBox)findViewById(R.id.preferences_accent);
    	accentMode.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

 			@Override
 			public void onCheckedChanged(CompoundButton arg0, boolean isChecked){
 				if(redraw == true)
 					return;
 				
 				// Accent is kept as 1 or 0 in TickManager and saved as the text "1" or "0" under
 				// the key accent.
 				TickManager.GetInstance().SetAccentMode(isChecked? 1 : 0);
 				// SettingDS.update is called only between ds.open and ds.close; every saving
 				// listener below repeats this pattern.
 				ds.open();
 				Setting s = new Setting();
 				s.SetKey("accent");
 				s.SetValue(isChecked? "1" : "0");
 				SettingDS.update(s);
 				modified = true;
 				ds.close();
 			}
    	
    	});
    	
    	CheckBox vibroMode = (CheckBox)findViewById(R.id.vibrateCheckBox);
    	vibroMode.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

 			@Override
 			public void onCheckedChanged(CompoundButton arg0, boolean isChecked){
 				if(redraw == true)
 					return;
 				
 				// Same pattern as the accent box, saved under the key vibro.
 				TickManager.GetInstance().SetVibroMode(isChecked? 1 : 0);
 				ds.open();
 				Setting s = new Setting();
 				s.SetKey("vibro");
 				s.SetValue(isChecked? "1" : "0");
 				SettingDS.update(s);
 				
 				modified = true;
 				ds.close();
 			}
    	});
    	
    	CheckBox soundMode = (CheckBox)findViewById(R.id.soundCheckBox);
    	soundMode.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

 			@Override
 			public void onCheckedChanged(CompoundButton arg0, boolean isChecked){
 				if(redraw == true)
 					return;
 				
 				// This listener does not look at isChecked. A non-zero volume is set to 0 and a
 				// zero volume to 50, so every check change flips the sound state.
 				if(TickManager.GetInstance() != null && MetronomeActivity.volume != 0)
 				{
 					TickManager.GetInstance().SetVolume(0);
 					// After muting, MetronomeActivity.volume is read back from TickManager, so it
 					// holds whatever GetVolume reports after SetVolume(0).
 					MetronomeActivity.volume = TickManager.GetInstance().GetVolume();
 				}
 				else
 				{
 					// Unmuting sets 50, not the volume in use before muting: a volume of 80 that
 					// is muted and then unmuted comes back as 50.
 					TickManager.GetInstance().SetVolume(50);
 					MetronomeActivity.volume = 50;
 				}
 			}
    	
    	});
    	
    	CheckBox flashMode = (CheckBox)findViewById(R.id.preferences_flash);
    	flashMode.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

 			@Override
 			public void onCheckedChanged(CompoundButton arg0, boolean isChecked){
 				if(redraw == true)
 					return;
 				
 				if(isChecked)
 					TickManager.GetInstance().SetFlashActive(1);
 				else
 					TickManager.GetInstance().SetFlashActive(0);
 				
 				modified = true;
 				ds.open();
 				Setting s = new Setting();
 				s.SetKey("flash");
 				// The saved value is read back from TickManager after the set rather than taken
 				// from isChecked.
 				s.SetValue(""+TickManager.GetInstance().GetFlashActive());
 				SettingDS.update(s);
 				ds.close();
 			}    	
    	});
    	
    	SeekBar flashSeek = (SeekBar)findViewById(R.id.preferences_flash_power);
    	flashSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

 			@Override
 			public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser){
 				// byUser is false for the setProgress call in setValues, and redraw covers the
 				// rest, so only user moves of the bar are applied and saved.
 				if(byUser == true && redraw == false){
 					// The progress is passed unchanged as the flash mode, then saved as text under
 					// flashLevel.
 					TickManager.GetInstance().SetFlashMode(progress);
 					
 					modified = true;
 	 				ds.open();
 	 				Setting s = new Setting();
 	 				s.SetKey("flashLevel");
 	 				s.SetValue(""+TickManager.GetInstance().GetFlashMode());
 	 				SettingDS.update(s);
 	 				ds.close();
 				}
 				
 			}

 			@Override
 			public void onStartTrackingTouch(SeekBar seekBar){}

 			@Override
 			public void onStopTrackingTouch(SeekBar seekBar){}    	
    	});
    	
    	// The vibration shift bypasses TickManager and the settings table; it lives in the default
    	// SharedPreferences under vibra_move.
    	final SharedPreferences app_settings = PreferenceManager.getDefaultSharedPreferences(this);
    	    	
		// A missing value reads as 100 ms. The bar runs from 0 to 200, so a stored 150 is shown as
		// ": 150 ms" with the thumb three quarters along.
		app_settings.getInt("vibra_move", 100);
      	((TextView)findViewById(R.id.preferences_vibra_text)).setText(getString(R.string.main_shift_vibro) +": "+app_settings.getInt("vibra_move", 100)+" ms");
		
		((SeekBar)findViewById(R.id.preferences_vibration)).setMax(200);
		((SeekBar)findViewById(R.id.preferences_vibration)).setProgress(app_settings.getInt("vibra_move", 100));
		
		((SeekBar)findViewById(R.id.preferences_vibration)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user moves are written; commit saves each step synchronously, and the label
				// is rebuilt in the same format as at start.
				if(fromUser)
				{
					SharedPreferences.Editor editor = app_settings.edit();
					editor.putInt("vibra_move", progress);
					editor.commit();
					
					((TextView)findViewById(R.id.preferences_vibra_text)).setText(getString(R.string.main_shift_vibro) +": "+progress+" ms");
				}
			}
		});
		
		// The four pack names are listed in position order; the selected position index is what
		// SetInstrument receives.
		String[] items = new String[]{
			getText(R.string.soundPack_1).toString(),
			getText(R.string.soundPack_2).toString(),
			getText(R.string.soundPack_3).toString(),
			getText(R.string.soundPack_4).toString()};
        
		((Spinner)findViewById(R.id.preferences_instrument_pack)).setAdapter(new ArrayAdapter(this, R.layout.spinner_item, items));
		
    	((Spinner)findViewById(R.id.preferences_instrument_pack)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
				// Returns while onCreate or setValues is setting up the controls.
				if(redraw == true)
					return;
				
				// Each deferred callback still counted by listenersToFire is consumed here and
				// ignored; only once it reaches zero is a selection applied and saved.
				if(listenersToFire > 0) 
					listenersToFire--;
				else
				{
					TickManager.GetInstance().SetInstrument(position);
					modified = true;
					
					ds.open();
					Setting s = new Setting();
					s.SetKey("instrument");
					// The saved text is the value TickManager reports after SetInstrument; the
					// third pack, for example, is passed to SetInstrument as position 2.
					s.SetValue(""+TickManager.GetInstance().GetInstrument());
					SettingDS.update(s);
					ds.close();
					
				}
            }

			@Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }
    	
    	});
    
    }

    /**
     * Set on-screen values according to current settings.
     */
    private void setValues()
    {
    	// setChecked and setProgress call their listeners at once, so raising the flag keeps them
    	// from saving anything. setSelection's callback comes later, after the flag is down again,
    	// which is why listenersToFire exists.
    	redraw = true;
    	((CheckBox)findViewById(R.id.soundCheckBox)).setChecked(MetronomeActivity.volume > 0);
    	((CheckBox)findViewById(R.id.preferences_accent)).setChecked(TickManager.GetInstance().GetAccentMode() > 0);
    	((CheckBox)findViewById(R.id.vibrateCheckBox)).setChecked(TickManager.GetInstance().GetVibroMode() > 0);
    	((CheckBox)findViewById(R.id.preferences_flash)).setChecked(TickManager.GetInstance().GetFlashActive() > 0);
    	((SeekBar)findViewById(R.id.preferences_flash_power)).setProgress(TickManager.GetInstance().GetFlashMode());
    	((Spinner)findViewById(R.id.preferences_instrument_pack)).setSelection(TickManager.GetInstance().GetInstrument());
    	redraw = false;
    }
}
