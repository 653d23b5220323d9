/*
 * Saves the metronome's current state as a song, either new or over an existing one, and can also
 * delete songs. The Save button builds a Song from the typed name and TickManager's current
 * values, inserts it through SongDS, loads the result into TickManager and closes. Tapping a
 * listed song instead copies the same values into that song, updates it and loads it. The inner
 * SongListAdapter builds the rows and handles deletion with a confirmation dialog and a fresh
 * read, and each database call is wrapped in ds.open and ds.close.
 */
package com.weldevo.bestclassicmetronome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.SongDS;
import com.weldevo.bestclassicmetronome.Model.Song;
import com.weldevo.bestvibratingmetronome.R;

import java.util.List;

public class SongSaveActivity extends Activity{

/**
 * Set in onCreate and fetched again before each database write; opened only around SongDS calls.
 */
MainDS ds;

@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.song_save);

	ds = MainDS.GetInstance(this);
	
	Button buttonSave= (Button)findViewById(R.id.SongSave_buttonSave);
	buttonSave.setOnClickListener(new Button.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			//save current settings as a new song
			Song s = new Song();
			// The name is taken as typed and may be empty; the lists then show the song's id in
			// its place.
			s.SetName(((EditText)findViewById(R.id.songSave_editTextName)).getText().toString());
			s.SetTempo(TickManager.GetInstance().GetTempo());
			// The upper part of the time signature comes from GetMetrumLength and the lower part
			// from GetMetrumNote.
			s.SetMetrumUpper(TickManager.GetInstance().GetMetrumLength());
			s.SetMetrumLower(TickManager.GetInstance().GetMetrumNote());
			s.SetBar(TickManager.GetInstance().GetBarSplit());
			s.SetSubdivision(TickManager.GetInstance().GetSubdivision());
			s.SetVolume(TickManager.GetInstance().GetVolume());
			
			ds = MainDS.GetInstance(SongSaveActivity.this);
			ds.open();
			// insert returns a Song that replaces s; that returned object is the one loaded below.
			s = SongDS.insert(s);
			ds.close();
			
			// The new song becomes TickManager's current song set before the toast and the close.
			TickManager.GetInstance().LoadSongSet(s);
			
			//toast
        	Toast.makeText(SongSaveActivity.this, R.string.toast_song_saved, Toast.LENGTH_LONG).show();
			
			SongSaveActivity.this.finish();
			
		}
	});
	
	Button buttonBack= (Button)findViewById(R.id.songSave_buttonBack);
	buttonBack.setOnClickListener(new Button.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			SongSaveActivity.this.finish();			
		}
	});
	
	//list of songs
	{
		ds.open();

		List<Song> list = SongDS.getAll();
		
		
		// The songs are copied into an array while ds is open; the adapter then works from that
		// array alone.
		Song[] songs =  SongDS.getAll().toArray(new Song[list.size()]);
		ds.close();
		
		SongListAdapter adapter = new SongListAdapter(this, songs);
		((ListView)findViewById(R.id.songSave_listViewSongs)).setAdapter(adapter);
	}
	
}

@Override
protected void onStop()
{
	super.onStop();
	// Finishing on stop means that coming back to this screen creates it anew and rereads the
	// list.
	finish();
}


public class SongListAdapter extends ArrayAdapter<Song>
{

	private final Context context;
	/**
	 * The same array the adapter displays; the delete handler indexes it by list position.
	 */
	private final Song[] songs;
	
	public SongListAdapter(Context context, Song[] objects)
    {
	    super(context, R.layout.song_detail, objects);
	    this.context = context;
	    
	    songs = objects;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		// Only a new row is inflated; every row, recycled ones too, gets this position's song
		// and tag.
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = convertView != null ? convertView : inflater.inflate(R.layout.song_detail, parent, false);
			
			TextView textDescription = (TextView)rowView.findViewById(R.id.song_detail_textViewTitle);
			// An empty name falls back to the id, so a song named "" with id 12 is shown as 12.
			textDescription.setText("".equals(songs[position].GetName())? ""+songs[position].GetId() : songs[position].GetName());
			
			TextView textViewTempo = (TextView)rowView.findViewById(R.id.song_detail_tempo);
			textViewTempo.setText(""+songs[position].GetTempo());
			
			TextView textViewMetrum = (TextView)rowView.findViewById(R.id.song_detail_metrum);
			textViewMetrum.setText(songs[position].GetMetrumAsFraction());
			
			TextView textViewDivision = (TextView)rowView.findViewById(R.id.song_detail_division);
			textViewDivision.setText(songs[position].GetSubdivisionText());
			
			LinearLayout encLay = (LinearLayout)rowView.findViewById(R.id.song_detail_clickableEnclosing);
			// The tag is rewritten on every bind, so a recycled row reports its current position
			// when clicked.
			encLay.setTag(position);
			encLay.setClickable(true);
			encLay.setFocusable(true);
			
			encLay.setOnClickListener(new LinearLayout.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					int position = (Integer)v.getTag();
					Song s = (Song)((ListView)findViewById(R.id.songSave_listViewSongs)).getItemAtPosition(position);
					// Overwrites the tapped song: its name and id stay, while tempo, time
					// signature, bar split, subdivision and volume are replaced with TickManager's
					// current values.
					s.SetTempo(TickManager.GetInstance().GetTempo());
					s.SetMetrumUpper(TickManager.GetInstance().GetMetrumLength());
					s.SetMetrumLower(TickManager.GetInstance().GetMetrumNote());
					s.SetBar(TickManager.GetInstance().GetBarSplit());
					s.SetSubdivision(TickManager.GetInstance().GetSubdivision());
					s.SetVolume(TickManager.GetInstance().GetVolume());
					
					ds = MainDS.GetInstance(SongSaveActivity.this);
					ds.open();
					// The changed song is written back under its existing identity instead of
					// being inserted as a new one.
					SongDS.update(s);
					ds.close();
					
					// The overwritten song is loaded, so TickManager's current song set is the one
					// just saved.
					TickManager.GetInstance().LoadSongSet(s);
					Toast.makeText(SongSaveActivity.this, R.string.toast_song_saved, Toast.LENGTH_LONG).show();
				    SongSaveActivity.this.finish();
				}
			});
			
			
			Button button = (Button)rowView.findViewById(R.id.song_detail_buttonDelete);
			button.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					// The row position is found from the button's parent view, because the delete
					// button carries no tag.
					final int position = ((ListView)findViewById(R.id.songSave_listViewSongs)).getPositionForView((View)v.getParent());
					
					//prompt for deletion
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
					    @Override
					    public void onClick(DialogInterface dialog, int which)
					    {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
					            //delete
					        	{
					        		ds = MainDS.GetInstance(SongSaveActivity.this);
					        		ds.open();
					        		// songs here is the adapter's array, so position picks the
					        		// song shown in the tapped row; the local array declared below
					        		// shadows it.
					        		SongDS.delete(songs[position]);
									
									//list of songs
									List<Song> list = SongDS.getAll();

									Song[] songs =  SongDS.getAll().toArray(new Song[list.size()]);
									ds.close();
									
									// A new adapter replaces the old one, so the positions and
									// tags of every row match the shortened list.
									SongListAdapter adapter = new SongListAdapter(SongSaveActivity.this, songs);
									((ListView)findViewById(R.id.songSave_listViewSongs)).setAdapter(adapter);	
					        	}
					            break;

					        case DialogInterface.BUTTON_NEGATIVE:
					            //No button clicked
					            break;
					        }
					    }
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(SongSaveActivity.this);
					// The prompt reads as the resource text, a colon, the song's name and a
					// question mark.
					builder.setMessage(SongSaveActivity.this.getText(R.string.dialog_song_delete_prompt) +": "+songs[position].GetName()+"?")
					    .setPositiveButton(SongSaveActivity.this.getText(R.string.dialog_song_delete_yea), dialogClickListener)
					    .setNegativeButton(SongSaveActivity.this.getText(R.string.dialog_song_delete_nay), dialogClickListener).show();
					
				}
			});
			
			return rowView;
		}
    }
	
}

}
