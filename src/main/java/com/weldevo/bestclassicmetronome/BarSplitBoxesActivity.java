/*
 * Lets the user regroup the beats of one bar into parts of 1 to 4 beats whose total must match the
 * bar length. onResume reads the split and the bar length from TickManager. calcSplit replaces a
 * one-part split with a default grouping, and refreshView draws one column per part with up and
 * down arrows. Each arrow click changes one part, splitLogic rebalances the array toward barSum,
 * and the view is rebuilt. Approving writes currentSplit back to TickManager, while cancelling
 * only finishes.
 */
package com.weldevo.bestclassicmetronome;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevo.bestvibratingmetronome.R;

public class BarSplitBoxesActivity extends Activity
{
	/**
	 * Largest and smallest number of beats one part may hold; they decide which arrows are shown
	 * and where splitLogic cuts an oversized part.
	 */
	private final static int MAXBOUND = 4;
	private final static int MINBOUND = 1;
	
	/**
	 * Bar length read from TickManager in onResume; splitLogic balances every part sum against it.
	 */
	int barSum;
	/**
	 * Beats per part, in play order; calcSplit and splitLogic replace the whole array rather than
	 * editing it in place.
	 */
	int[] currentSplit;
	
	protected void onStop()
	{
		super.onStop();
		// Finishing on stop keeps the chooser out of the back stack, and an unapproved split is
		// dropped.
		finish();
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			
		{
			// Leaves without saving; super still handles the key afterwards.
			this.quitSection(false);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barsplit_choose);
		
		// Tapping the area around the boxes counts as cancel.
		findViewById(R.id.barsplit_choose_enclosingLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quitSection(false);
			}
		});
		
		findViewById(R.id.split_approve).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				quitSection(true);				
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume, so the boxes start from the split TickManager holds now.
		currentSplit = TickManager.GetInstance().GetBarSplit();
		barSum = TickManager.GetInstance().GetMetrumLength();

		this.calcSplit();
		this.refreshView();
		
		super.onResume();
	}
	
	/**
	 * 	Calculates split when current split has only one part ({x})
	 */
	private void calcSplit()
	{
		// Only a split of zero or one part is replaced, for example barSum 7 gives {4,3}; a length
		// outside 1 to 21 matches no case and keeps the split as read.
		if(currentSplit.length <=1 )
		{
			switch(barSum)
			{
			case 1: 
				currentSplit = new int[] {1};
				break;
				
			case 2: 
				currentSplit = new int[] {2};
				break;
				
			case 3: 
				currentSplit = new int[] {3};
				break;
			case 4:
				currentSplit = new int[] {2,2};
				break;
			case 5:
				currentSplit = new int[] {3,2};
				break;
			case 6:
				currentSplit = new int[] {3,3};
				break;
			case 7:
				currentSplit = new int[] {4,3};
				break;
			case 8:
				currentSplit = new int[] {3,3,2};
				break;
			case 9:
				currentSplit = new int[] {3,3,3};
				break;
			case 10:
				currentSplit = new int[] {4,3,3};
				break;
			case 11:
				currentSplit = new int[] {4,4,3};
				break;
			case 12:
				currentSplit = new int[] {3,3,3,3};
				break;
			case 13:
				currentSplit = new int[] {4,3,3,3};
				break;
			case 14:
				currentSplit = new int[] {4,4,3,3};
				break;
			case 15:
				currentSplit = new int[] {4,4,4,3};
				break;
			case 16:
				currentSplit = new int[] {4,4,3,3,2};
				break;
			case 17:
				currentSplit = new int[] {4,4,3,3,3};
				break;
			case 18:
				currentSplit = new int[] {4,4,4,3,3};
				break;
			case 19:
				currentSplit = new int[] {4,4,4,4,3};
				break;
			case 20:
				currentSplit = new int[] {4,4,4,3,3,2};
				break;
			case 21:
				currentSplit = new int[] {4,4,4,3,3,3};
				break;
			}
		}
	}
	
	/**
	 * Approves barsplit and exit
	 */
	@SuppressWarnings("deprecation")
	private void quitSection(boolean save)
	{
		if(save)
		{
			// If barSum differs from TickManager's current length, a toast explains why and the
			// activity stays open, with a separate message above 21, the largest length calcSplit
			// has a default for.
			if(barSum != TickManager.GetInstance().GetMetrumLength())
			{
				if(barSum > 21)
				{
					Toast.makeText(this, R.string.toast_barsplit_bigger, Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(this, R.string.toast_barsplit_miss, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				TickManager.GetInstance().SetBarSplit(currentSplit);
				Toast.makeText(this, R.string.toast_barsplit_ok, Toast.LENGTH_LONG).show();
				finish();
				return;
			}					
		}
		else
		{
			finish();
			return;
		}					
	}
	
	/**
	 * Rebalances currentSplit after the part at one index was already moved by one beat, bringing
	 * the total back toward barSum; isLast tells whether that part was the final one.
	 */
	private void splitLogic(Boolean isLast)
	{
		int[] newSplit = null;
		
		if(isLast)
		{
			int sum = 0;
			int i;
			int j;
			for( i=0; i < currentSplit.length; i++)
				sum += currentSplit[i];
			
			// The last part grew, so one beat is taken from the nearest earlier part that has
			// beats and emptied parts are dropped; with barSum 7, {4,3} up on the last gives
			// {4,4}, sum 8, result {3,4}.
			if(sum > barSum)
			{				
				// take one beat away from the nearest earlier part
				for(i = currentSplit.length -2; i>=0 ; i--)
				{
					if(currentSplit[i]>0)
					{
						currentSplit[i]--;
						break;
					}
				}
				
				int zeros = 0;
				for( int k =0; k<currentSplit.length; k++)
				{
					if(currentSplit[k] <= 0)
						zeros++;
				}
				
				newSplit = new int[currentSplit.length - zeros];
				
				for( i =0, j=0; i< currentSplit.length; i++)
				{
					if(currentSplit[i] != 0)
					{
						newSplit[j] = currentSplit[i];
						j++;
					}
				}
			}
			else
				if(sum < barSum)
				{
					 // The last part shrank, so the missing beat becomes a new part of 1; with
					 // barSum 7, {4,3} down on the last gives {4,2}, sum 6, result {4,2,1}.
					 newSplit = new int[currentSplit.length + 1];
					
					 for( j=0; j < currentSplit.length; j++)
					  newSplit[j] = currentSplit[j];
					 
					 newSplit[newSplit.length - 1] = 1;
				}
				else
				{
					//How I get fired?
					Log.d("?", "How I get fired?");
				}
		}
		else
		{
			int sum = 0;
			int i;
			int j;
			for( i=0; i < currentSplit.length; i++)
				sum += currentSplit[i];
			
			// An earlier part moved, so the last part absorbs the difference in the opposite
			// direction.
			if(sum > barSum)
			{
				currentSplit[currentSplit.length - 1]--;
			}
			else
			if(sum < barSum)
			{
				currentSplit[currentSplit.length - 1]++; 
			}
			else
			{
				//How I get fired?
				Log.d("?", "How I get fired?");
			}	
			
			// Zero parts are dropped and each part above MAXBOUND is cut to MAXBOUND, its excess
			// stored in the final slot of the new array; with barSum 8, {4,3,1} up on the middle
			// gives {4,4,0}, result {4,4}, and {2,2,4} down on the first gives {1,2,5}, result
			// {1,2,4,1}.
			int zeros = 0;
			int bigs = 0;
			for(i =0; i<currentSplit.length; i++)
			{
				if(currentSplit[i] == 0)
					zeros++;
				
				if(currentSplit[i] > MAXBOUND)
					bigs++;
			}
			
			newSplit = new int[currentSplit.length - zeros + bigs];
			for( i = 0, j=0; i<currentSplit.length; i++)
			{
				if(currentSplit[i] != 0)
				{
					if(currentSplit[i] > MAXBOUND)
					{						
						newSplit[j] = MAXBOUND;
						newSplit[newSplit.length -1] = currentSplit[i] - MAXBOUND;
						j++;
					}
					else
					{
						newSplit[j] = currentSplit[i];
						j++;
					}					
				}
			}	
		}
		
		currentSplit = newSplit;

	}
	
	/**
	 * Set as the tag of both arrows in a column, so a click knows which part index it changes.
	 */
	private static class ViewHolder{
		 int id;
		 TextView value;
		 Button valueUp;
		 Button valueDown;
	}
	
	private void refreshView()
	{
		LinearLayout cont = (LinearLayout)findViewById(R.id.barsplit_choose_container);
		
		// Sizes here and below are raw pixels, not density-independent units.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 30);
		LinearLayout.LayoutParams layoutTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutTextParams.gravity = Gravity.CENTER_VERTICAL;		
		
		// Every call rebuilds all columns from currentSplit, so the tags always carry indexes that
		// match the current array after parts are added or removed.
		cont.removeAllViews();
		for(int x=0; x<currentSplit.length; x++)
		{
			// creates new linearlayout per instance
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(70, 160));
			layout.setGravity(Gravity.CENTER);
			
			// create new button per instance
			Button buttonUp = new Button(this);
			buttonUp.setLayoutParams(layoutParams);
			buttonUp.setText("");
			buttonUp.setGravity(Gravity.TOP | Gravity.CENTER);
			buttonUp.setBackgroundResource(R.drawable.split_uparrow_background);
			buttonUp.setTextColor(Color.BLACK);
			buttonUp.setTextSize(15);
			
			// Up is hidden at MAXBOUND and whenever there is a single part, since that part alone
			// must equal barSum.
			if(currentSplit[x] < MAXBOUND && currentSplit.length != 1) 
			{
				buttonUp.setVisibility(Button.VISIBLE);
			}
			else
			{
				buttonUp.setVisibility(Button.INVISIBLE);
			}
			
			Button buttonDown = new Button(this);
			buttonDown.setLayoutParams(layoutParams);
			buttonDown.setText("");
			buttonDown.setGravity(Gravity.TOP | Gravity.CENTER);
			buttonDown.setBackgroundResource(R.drawable.split_downarrow_background);
			buttonDown.setTextColor(Color.BLACK);
			buttonDown.setTextSize(15);
			// Down is hidden at MINBOUND, so a click never takes a part directly below 1.
			if(currentSplit[x] > MINBOUND) 
				buttonDown.setVisibility(Button.VISIBLE);
			else
				buttonDown.setVisibility(Button.INVISIBLE);
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(50, 40); 
			param.topMargin = 5;
			param.bottomMargin = 5;
			
			
			//Set text view per instance
			TextView value = new TextView(this);
			value.setLayoutParams(param); //textView width
			value.setBackgroundResource(R.drawable.simple_time_numer);
			value.setText(""+currentSplit[x]);
			value.setTextColor(android.graphics.Color.TRANSPARENT);
			value.setGravity(Gravity.CENTER | Gravity.CENTER);
			value.setTextColor(Color.BLACK);
			value.setTextSize(20);
			
			ViewHolder holder = new ViewHolder();
			holder.id = x;
			holder.value = value;
			holder.valueDown = buttonDown;
			holder.valueUp = buttonUp;
			
			buttonUp.setTag(holder);
			buttonDown.setTag(holder);
			
		    buttonUp.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					ViewHolder holder = (ViewHolder)v.getTag();
					currentSplit[holder.id]++;	
					
					// The last-part test uses the array length before splitLogic changes it.
					splitLogic(holder.id + 1 == currentSplit.length);
					
					refreshView();
					
				}
			});
		    
		    buttonDown.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder)v.getTag();
				    currentSplit[holder.id]--;
				    
				    splitLogic(holder.id + 1 == currentSplit.length);
				    
				    refreshView();
				    
				}
			});
			
			//add childs into layout
		    cont.addView(layout);
			layout.addView(buttonUp);
			layout.addView(value);
			layout.addView(buttonDown);
			
			//add + sign
			if(x+1<currentSplit.length)
			{
				TextView tv = new TextView(this);
				tv.setLayoutParams(layoutTextParams);
				tv.setText("+");
				cont.addView(tv);
			}
		}
	}
}
