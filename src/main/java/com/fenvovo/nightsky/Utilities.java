/*
 * Sets FLAG_FULLSCREEN on the activity's window with that same flag as the mask, so no other
 * window flag changes.
 */
package com.fenvovo.nightsky;

import android.app.Activity;
import android.view.WindowManager;

public class Utilities
{
	/**
	 * Must be called before setContentView, so the window is laid out fullscreen from the start.
	 */
	public static void hideStatusBar(Activity activity)
	{
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
