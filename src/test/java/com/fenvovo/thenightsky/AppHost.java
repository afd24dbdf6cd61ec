package com.fenvovo.thenightsky;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's side of a run under Robolectric: media info for its MediaPlayer, the GL thread's calls
 * into GLRenderer, and a look at the activity's views by their field names.
 */
public class AppHost
{
	public static ActivityController<TheNightSkyActivity> launch()
	{
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ActivityController<TheNightSkyActivity> controller =
				Robolectric.buildActivity(TheNightSkyActivity.class).setup();
		GLRenderer.getInstance().onSurfaceCreated(null, null);
		GLRenderer.getInstance().onSurfaceChanged(null, 480, 800);
		return controller;
	}

	/** Draws frames as the GL thread would, each after the given pause, then runs the main looper. */
	public static void frames(int count, long pauseMillis) throws InterruptedException
	{
		for (int i = 0; i < count; i++) {
			Thread.sleep(pauseMillis);
			GLRenderer.getInstance().onDrawFrame(null);
		}
		idle();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception
	{
		Field field = TheNightSkyActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
