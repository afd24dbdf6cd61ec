/*
 * launch sets up a TheNightSkyActivity as a fresh process would. Sensors, location providers,
 * media info and the reset statics are all in place before controller.setup() runs the lifecycle.
 * After that the GL callbacks are called by hand with a 480 × 800 surface. frames and idle advance
 * the renderer and the main looper between a test's steps, and field and setStatic reach the
 * activity's private statics by name.
 */
package com.fenvovo.thenightsky;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's side of a run under Robolectric: media info for its MediaPlayer, the GL thread's calls
 * into GLRenderer, and a look at the activity's views by their field names.
 */
public class AppHost
{
	/**
	 * Starts the app as a fresh process would, on a device with an accelerometer, a magnetic sensor
	 * and GPS and network location, and creates the GL surface.
	 */
	public static ActivityController<TheNightSkyActivity> launch() throws Exception
	{
		ActivityController<TheNightSkyActivity> controller = Robolectric.buildActivity(TheNightSkyActivity.class);
		// Every data source reports a duration of 200 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		SensorManager sensors = sensors(controller.get());
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		shadowOf(locations(controller.get())).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations(controller.get())).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		EngineProbe.reset();
		// Static fields are not reset by building a new activity, so they are set to their
		// starting values on every launch.
		setStatic("infoPackEnabled", false);
		setStatic("selectedObject", "");
		controller.setup();
		// Called after setup, in the order the GL thread calls them once the surface exists; the
		// GL10 and EGLConfig arguments are null.
		GLRenderer.getInstance().onSurfaceCreated(null, null);
		GLRenderer.getInstance().onSurfaceChanged(null, 480, 800);
		return controller;
	}

	/** Draws frames as the GL thread would, each after the given pause, then runs the main looper. */
	public static void frames(int count, long pauseMillis) throws InterruptedException
	{
		for (int i = 0; i < count; i++) {
			// The pause lets real time pass between frames; a pause of 0 draws them back to back.
			Thread.sleep(pauseMillis);
			GLRenderer.getInstance().onDrawFrame(null);
		}
		// Runs what the frames posted to the main thread.
		idle();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static LocationManager locations(Context context)
	{
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static SensorManager sensors(Context context)
	{
		return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	private static void setStatic(String name, Object value) throws Exception
	{
		Field field = TheNightSkyActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception
	{
		// Always searches TheNightSkyActivity; owner is null for a static field and the activity
		// for an instance field.
		Field field = TheNightSkyActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		// The unchecked cast is checked only where the caller uses the result, which throws
		// ClassCastException if the type is wrong.
		return (T) field.get(owner);
	}
}
