/*
 * start drives the app through launch, the welcome dialog, frames, a location fix and the red-eye
 * button, calling print after each step. print walks the window's view tree and names what is
 * visible. fieldName ties a view to its field in the activity class by identity, which is how
 * ImageButtons and the splash view get their names. screenshot renders the decor view into a PNG
 * under target. Frames and looper runs come from AppHost, so each step sees the state the main
 * thread would have after it.
 */
package com.fenvovo.thenightsky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvovo.nightsky.StargazingConditionsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host, Robolectric, with the stand-ins: launches TheNightSkyActivity, drives
 * frames through GLRenderer as the GL thread would, gives a location fix and taps red-eye, printing
 * the texts and buttons on screen at each step and writing a screenshot to target/screenshot.png.
 * With -Dscreen=conditions it then opens StargazingConditionsActivity (the conditions server
 * stand-in must be running). -Dlat and -Dlon set the location fix.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		TheNightSkyActivity activity = AppHost.launch().get();
		print("After launch", activity);
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		// The welcome dialog may be absent; when it is showing, its negative button dismisses it
		// so it does not cover later screens.
		if (welcome != null && welcome.isShowing()) {
			System.out.println("Dialog: " + shadowOf(welcome).getTitle() + " - " + shadowOf(welcome).getMessage()
					+ " [" + welcome.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
					+ welcome.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]: tapping No Thanks");
			welcome.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}

		AppHost.frames(5, 16);
		print("After 5 frames", activity);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(System.getProperty("lat", "51.5")));
		fix.setLongitude(Double.parseDouble(System.getProperty("lon", "-0.1")));
		// idle delivers the simulated fix on the main looper, and one more frame is drawn so the
		// printout reflects a frame after it.
		shadowOf(AppHost.locations(activity)).simulateLocation(fix);
		AppHost.idle();
		AppHost.frames(1, 16);
		print("After a location fix at " + fix.getLatitude() + ", " + fix.getLongitude(), activity);

		((ImageButton) AppHost.field(null, "redEyeOnButton")).performClick();
		// 75 frames 16 ms apart, about 1.2 s of drawing.
		AppHost.frames(75, 16);
		print("After tapping redEyeOnButton and 75 frames (night factor " + AppHost.field(null, "nightFactor") + ")", activity);
		screenshot(activity, "screenshot.png");

		if ("conditions".equals(System.getProperty("screen"))) {
			Activity conditions = Robolectric.buildActivity(StargazingConditionsActivity.class,
					new Intent(activity, StargazingConditionsActivity.class)).setup().get();
			// Waits up to 100 × 100 ms = 10 s and stops early once the content is visible or a
			// dialog other than the welcome one has appeared; idle must run because the answer
			// arrives as a post on the main looper.
			for (int i = 0; i < 100 && conditions.findViewById(R.id.content_holder).getVisibility() != View.VISIBLE
					&& ShadowAlertDialog.getLatestAlertDialog() == welcome; i++) {
				Thread.sleep(100);
				AppHost.idle();
			}
			AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog newer than the welcome one is reported, such as a failure message.
			if (failed != welcome)
				System.out.println("Dialog: " + shadowOf(failed).getMessage());
			print("Stargazing conditions", conditions);
			screenshot(conditions, "conditions.png");
		}
	}

	private static void print(String title, Activity activity) throws Exception
	{
		System.out.println("== " + title + " ==");
		print(activity.getWindow().getDecorView(), activity);
	}

	private static void print(View view, Activity activity) throws Exception
	{
		// An invisible view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			TextView text = (TextView) view;
			// A text whose colour has alpha 0 is still printed, marked as faded out.
			boolean faded = Color.alpha(text.getCurrentTextColor()) == 0;
			System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + (faded ? " (faded out)" : ""));
		} else if (view instanceof ImageButton) {
			System.out.println("ImageButton: " + fieldName(view, activity));
		} else if ("splashView".equals(fieldName(view, activity))) {
			System.out.println("Splash image");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), activity);
	}

	private static String fieldName(View view, Activity activity) throws Exception
	{
		// Only fields declared by the activity's own class are searched, static or not; a view
		// held by no such field gets an empty name.
		for (Field field : activity.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			if (View.class.isAssignableFrom(field.getType()) && field.get(activity) == view)
				return field.getName();
		}
		return "";
	}

	private static void screenshot(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// Uses the decor view's current size; a view that has not been laid out has width 0, and
		// createBitmap then throws IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Resolved against the working directory; FileOutputStream does not create the target
		// directory, so it must already exist.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
