/*
 * Stores the application context in a static field when the process starts, so classes without
 * their own Context can use it; Kill ends the process when passed true.
 */
package com.weldevo.bestclassicmetronome;

import android.app.Application;
import android.content.Context;
import android.os.Process;

/**
 * Holds the application context for the classes that have none of their own (TickManager, MainDS,
 * Song).
 */
public class MetronomeApplication extends Application{
	
	/**
	 * Null until onCreate runs.
	 */
	private static Context context;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
	}
	
	public static Context getAppContext()
	{
		return context;
	}
	
	/**
	 * With true, ends the application's process, as after an answered call.
	 */
	public static void Kill(boolean kill)
	{
		if(kill)
		{
			Process.killProcess(Process.myPid());
		}
	}
}
