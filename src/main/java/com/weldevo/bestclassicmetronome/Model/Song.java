/*
 * Holds one song's metronome settings: tempo, metrum, a per-beat bar array, a subdivision index
 * and volume. The bar array converts to and from a semicolon-separated string for storage. The
 * subdivision index turns into localized text through a header table chosen by metrumLower and
 * read through the application context.
 */
package com.weldevo.bestclassicmetronome.Model;

import android.content.Context;

import com.weldevo.bestclassicmetronome.MetronomeApplication;
import com.weldevo.bestvibratingmetronome.R;

public class Song {
	private int order = 0;
	public int GetOrder(){ return this.order; }
	public void SetOrder(int or){ order = or; }
	
	private long id;
	public long GetId(){ return this.id; }
	public void SetId(long id) { this.id = id; }
	
	private String name;
	public String GetName(){ return this.name; }
	public void SetName(String val) { this.name = val; }
	
	private int tempo;
	public int GetTempo(){ return this.tempo; }
	public void SetTempo(int val) { this.tempo = val; }
	
	private int metrumUpper;
	public int GetMetrumUpper(){ return this.metrumUpper; }
	public void SetMetrumUpper(int val) { this.metrumUpper = val; }
	private int metrumLower;
	public int GetMetrumLower(){ return this.metrumLower; }
	public void SetMetrumLower(int val) { this.metrumLower = val; }
    /**
     * metrumLower holds a code that maps inversely to the shown denominator: 4 becomes 16 and 64
     * becomes 1. Upper 3 with lower 16 gives "3/4". Any other code leaves the denominator empty,
     * giving "3/".
     */
    public String GetMetrumAsFraction(){
        String low = "";
        switch(metrumLower){
            case 4:
                low = "16";
                break;
            case 8:
                low = "8";
                break;
            case 16:
                low = "4";
                break;
            case 32:
                low = "2";
                break;
            case 64:
                low = "1";
                break;
        }

        return this.metrumUpper+"/"+low;
    }

	
	private int[] bar;
	public int[] GetBar(){ return this.bar; }
	/**
	 * Joins the values with ";" between them and none at the end, so {2,1,1} gives "2;1;1". The
	 * bar must be set first.
	 */
	public String GetBarString(){ 
		String str = "";
		for ( int i = 0; i<this.bar.length; i++){
			str+= this.bar[i];
			if((i+1)<this.bar.length) str+=";";
		}
		return str;
	}
	
	
	public void SetBar(int[] val) { this.bar = val; }
	/**
	 * Reverses GetBarString, so "2;1;1" gives {2,1,1}. Every piece must parse as an int, or
	 * Integer.parseInt throws NumberFormatException.
	 */
	public void SetBar(String val) {
		String[] splited = val.split(";");
		this.bar = new int[splited.length];
		
		for (int i = 0; i < splited.length; i++){
			this.bar[i] = Integer.parseInt(splited[i]);
		}
	}
	
	private int subdivision;
	public int GetSubdivision(){ return this.subdivision; }
    public String GetSubdivisionText(){
        Context context = MetronomeApplication.getAppContext();
        // subdivision indexes the header table for the current metrumLower, so it must be in
        // range. Code 8 allows 0 to 3, and codes 16 to 64 allow 0 to 5.
        return context.getText(GetSubdivisionHeaders(metrumLower)[subdivision]).toString();
    }

    /**
     * The subdivision names offered for a metrum note, indexed by subdivision.
     */
    public static int[] GetSubdivisionHeaders(int metrumLower){
        // Unrecognized codes fall back to this single entry, so only subdivision 0 is valid for
        // them. In every table, index 0 means no subdivision.
        int[] header = new int[]{ R.string.subDivNone };
        switch(metrumLower){
            case 4:
                header = new int[]{R.string.subDivNone, R.string.subDiv_4_1};
                break;
            case 8:
                header = new int[]{R.string.subDivNone, R.string.subDiv_3_1, R.string.subDiv_3_2, R.string.subDiv_3_3};
                break;
            case 16:
                header =  new int[]{R.string.subDivNone, R.string.subDiv_2_1, R.string.subDiv_2_2, R.string.subDiv_2_3, R.string.subDiv_2_4, R.string.subDiv_2_5 };
                break;
            case 32:
                header =  new int[]{R.string.subDivNone, R.string.subDiv_1_1, R.string.subDiv_1_2, R.string.subDiv_1_3, R.string.subDiv_1_4, R.string.subDiv_1_5 };
                break;
            case 64:
                header =  new int[]{R.string.subDivNone, R.string.subDiv_0_1, R.string.subDiv_0_2, R.string.subDiv_0_3, R.string.subDiv_0_4, R.string.subDiv_0_5 };
                break;
        }
        return header;
    }

	public void SetSubdivision(int val) { this.subdivision = val; }
	
	private int volume;
	public int GetVolume(){ return this.volume; }
	public void SetVolume(int val) { this.volume = val; }
	
}
