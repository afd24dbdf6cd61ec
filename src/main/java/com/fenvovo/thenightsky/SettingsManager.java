/*
 * Keeps application settings in static fields backed by SharedPreferences. load copies stored
 * values in with defaults and pushes fade time to native code, and every setter updates its field
 * then calls save, which writes all fields at once. load must run first, since save, isFirstLaunch
 * and the setters dereference the stored preferences. A rotating counter also paces how often a
 * dialog is offered until the tracker is purchased.
 */
package com.fenvovo.thenightsky;

import android.content.SharedPreferences;

/*
 * SettingsManager stores and automatically saving settings 
 * of the application.
 */
public class SettingsManager
{
	// Settings saver
	private static SharedPreferences preferences;
	
	// Our settings
	private static boolean musicEnabled;
	private static float fadeTime;
	private static boolean bubbleEnabled;
	private static boolean santaTrackerEnabled;
	private static int santaDialogShowed;
	private static boolean santaTrackerPurchased;
	private static boolean infoPackPurchased;
	
	// Internal horizon angle
	private static int horizonAngle;
	
	public static void save() 
	{
		// Save settings
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("musicEnabled", musicEnabled);
        editor.putFloat("fadeTime", fadeTime);
        editor.putBoolean("bubbleEnabled", bubbleEnabled);
        editor.putBoolean("santaTrackerEnabled", santaTrackerEnabled);
        editor.putInt("santaDialogShowed", santaDialogShowed);
        editor.putBoolean("santaTrackerPurchased", santaTrackerPurchased);
        editor.putBoolean("infoPackPurchased", infoPackPurchased);
        editor.putInt("horizonAngle", horizonAngle);
        // commit writes synchronously and blocks the caller until the preferences are stored.
        editor.commit();
	}
	
	public static void load(SharedPreferences prefs)
	{
		preferences = prefs;
		
		// Resume settings
		musicEnabled = preferences.getBoolean("musicEnabled", true);		
		// Defaults apply only when a key is absent, so on first run fade time is 7.5 s.
		fadeTime = preferences.getFloat("fadeTime", 7.5f);
		bubbleEnabled = preferences.getBoolean("bubbleEnabled", true);
		santaTrackerEnabled = preferences.getBoolean("santaTrackerEnabled", true);
		santaDialogShowed = preferences.getInt("santaDialogShowed", 0);
		
		santaTrackerPurchased = preferences.getBoolean("santaTrackerPurchased", false);		
		infoPackPurchased = preferences.getBoolean("infoPackPurchased", false);
		// Horizon angle counts quarter turns applied to accelerometer readings; stored values are
		// taken as they are, without range checks.
		horizonAngle = preferences.getInt("horizonAngle", 0);
		
		// Updating C++ level		
		jniSetFadeTime(fadeTime);
	}
	
	static boolean isFirstLaunch()
	{
		// Returns true only on the first call ever, since the flag is stored as false immediately,
		// even before the result is used.
		boolean result = preferences.getBoolean("firstLaunch", true);
		
		SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("firstLaunch", false);
        editor.commit();
        
		return result;
	}
	
	//////////////////////////////
	//////   Setting fades  //////
	//////////////////////////////
	public static float getFadeTime() 
	{
		return fadeTime;
	}
	
	public static void setFadeTime(float value) 
	{
		fadeTime = value;
		// Native code gets the new value before it is persisted.
		jniSetFadeTime(value);
		save();
	}
	
	///////////////////////////////
	// Settings: audio on/off  ////
	///////////////////////////////
	public static boolean getMusicState() 
	{
		return musicEnabled;
	}
	
	public static void setMusicState(boolean value)
	{
		musicEnabled = value;
		save();
	}
	
	//////////////////////////////
	/// Settings: bubble level ///
	//////////////////////////////	
	public static boolean getBubbleState() 
	{
		return bubbleEnabled;
	}
	
	public static void setBubbleState(boolean value)
	{
		bubbleEnabled = value;
		save();
	}
	
	//////////////////////////////////
	/// SantaTracker state	   	  ////
	/// script for dialog caller  ////
	//////////////////////////////////
	public static boolean getSantaTrackerState() 
	{
		return santaTrackerEnabled;
	}
	
	public static void setSantaTrackerState(boolean value) 
	{
		santaTrackerEnabled = value;
		save();
	}
	
	// Returns number of dialog shows left or 0 if nothing should 
	// be shown and 1 if SantaTracker purchased
	public static int updateSantaTrackerLaunch() 
	{
		int result = 0;
		// A purchase returns 1 without touching or saving the counter.
		if (santaTrackerPurchased) {
			result = 1;
		} else {
			// Returns the current count, then stores count - 1, restarting from 3 when it is 0:
			// starting at 0, the calls return 0, 2, 1, 0, 2 while storing 2, 1, 0, 2, 1.
			result = santaDialogShowed;		
			if (santaDialogShowed==0) {
				santaDialogShowed=3;
			}
			santaDialogShowed--;
			save();
		}		
		return result;
	}
	
	public static boolean isSantaTrackerPending() {
		return !santaTrackerPurchased;
	}
	
	public static boolean isSantaTrackerPurchased() {
		return santaTrackerPurchased;
	}
	
	public static void purchaseSantaTracker() {
		santaTrackerPurchased = true;
		save();
	}	
	
	// InfoPack Settings
	public static boolean isInfoPackPurchased() {
		return infoPackPurchased;
	}
	
	public static void purchaseInfoPack() {
		infoPackPurchased = true;
		save();
	}	
	
	//////////////////////////////////
	/// horizons comapnsation   //////
	/////////////////////////////////
	public static int getHorizonAngle() {
		return horizonAngle;
	}
	
	public static void rotateHorizon() {
		horizonAngle++;
		// Wraps to keep the angle in 0 to 3, each step one 90 degree turn in SensorsHandler.
		if (horizonAngle == 4) {
			horizonAngle = 0;
		}
		save();
	}
		
	//////////////////////////////////////////
	//////   JNI calls list go here   ////////
	//////////////////////////////////////////
	
	private static native void jniSetFadeTime(float value);
}
