/*
 * Lists the saved songs and lets the user load or delete one. onCreate reads the songs through
 * SongDS while ds is open and hands the array to SongListAdapter, an inner class that builds each
 * row and uses the activity's list view and ds. Tapping a row loads that song into TickManager and
 * closes the screen. The delete button asks for confirmation, deletes the song and replaces the
 * adapter with one built from a fresh read, and the activity finishes whenever it stops.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevo.bestclassicmetronome.DataSource.MainDS;
import com.weldevo.bestclassicmetronome.DataSource.SongDS;
import com.weldevo.bestclassicmetronome.Model.Song;
import com.weldevo.bestvibratingmetronome.R;

import java.util.List;

public class SongLoadActivity extends Activity{

/**
 * Shared by onCreate and the adapter's delete handler; opened only around SongDS calls.
 */
MainDS ds;

@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.song_load);

	ds = MainDS.GetInstance(this);
	
	Button buttonBack = (Button)findViewById(R.id.song_load_buttonBack);
	buttonBack.setOnClickListener(new Button.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			SongLoadActivity.this.finish();
		}
	});
	
	//list of songs
	{
		// The songs are copied into an array while ds is open; from then on the adapter works from
		// that array, not from the database.
		ds.open();

		List<Song> list = SongDS.getAll();
		
		
		Song[] songs =  SongDS.getAll().toArray(new Song[list.size()]);
		ds.close();
		
		SongListAdapter adapter = new SongListAdapter(this, songs);
		((ListView)findViewById(R.id.song_load_listViewSongs)).setAdapter(adapter);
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
			// An empty name falls back to the id, so a song named "" with id 7 is shown as 7.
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
					// The song is fetched through the list view at the tagged position rather than
					// from a value captured when the row was built.
					Song s = (Song)((ListView)findViewById(R.id.song_load_listViewSongs)).getItemAtPosition(position);
					TickManager.GetInstance().LoadSongSet(s);
					
					Toast.makeText(SongLoadActivity.this, R.string.toast_song_loaded, Toast.LENGTH_LONG).show();
				    // One tap both applies the song and returns to the previous screen.
				    SongLoadActivity.this.finish();
				}
			});
			
			
			Button button = (Button)rowView.findViewById(R.id.song_detail_buttonDelete);
			button.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					// The row position is found from the button's parent view, because the delete
					// button carries no tag.
					final int position = ((ListView)findViewById(R.id.song_load_listViewSongs)).getPositionForView((View)v.getParent());
					
					//prompt for deletion
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
					    @Override
					    public void onClick(DialogInterface dialog, int which)
					    {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
					            //delete
					        	{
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
									SongListAdapter adapter = new SongListAdapter(SongLoadActivity.this, songs);
									((ListView)findViewById(R.id.song_load_listViewSongs)).setAdapter(adapter);	
					        	}
					            break;

					        case DialogInterface.BUTTON_NEGATIVE:
					            //No button clicked
					            break;
					        }
					    }
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(SongLoadActivity.this);
					// The prompt reads as the resource text, a colon, the song's name and a
					// question mark.
					builder.setMessage(SongLoadActivity.this.getText(R.string.dialog_song_delete_prompt) +": "+songs[position].GetName()+"?")
					    .setPositiveButton(SongLoadActivity.this.getText(R.string.dialog_song_delete_yea), dialogClickListener)
					    .setNegativeButton(SongLoadActivity.this.getText(R.string.dialog_song_delete_nay), dialogClickListener).show();
					
				}
			});
			
			return rowView;
		}
    }
	
}

}
