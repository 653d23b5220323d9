/*
 * A plain key and value pair of strings, each with a getter and a setter.
 */
package com.weldevo.bestclassicmetronome.Model;

public class Setting {
	
	public String GetKey(){ return this.key; }
	private String key;
	public void SetKey(String val) { this.key = val; }
	
	public String GetValue(){ return this.value; }
	private String value;
	public void SetValue(String val) { this.value = val; }
}
