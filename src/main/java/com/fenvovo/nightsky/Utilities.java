package com.fenvovo.nightsky;
import android.app.Activity;
// SKELETON: compile-only, replaced by the conditions work
public class Utilities {
	public static void hideStatusBar(Activity activity) {}
}
