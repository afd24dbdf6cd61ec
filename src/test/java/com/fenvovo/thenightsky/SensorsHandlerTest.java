/*
 * Checks, under Robolectric, that the activity's sensorsHandler feeds accelerometer readings and
 * location fixes to the engine, which the tests read back through EngineProbe and a reflective
 * latitude getter. Listeners must be dropped on pause and stop and added again on restart, where
 * the last known fix is delivered first. A second test sends one accelerometer vector under each
 * horizon angle to check how readings are rotated.
 */
package com.fenvovo.thenightsky;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class SensorsHandlerTest
{
	/**
	 * getDeclaredMethod plus setAccessible reach the method even if it is not public; invoke with
	 * a null receiver works only because getLatitude is static.
	 */
	private static float engineLatitude() throws Exception
	{
		Method method = com.fenvovo.nightsky.StargazingConditionsActivity.class.getDeclaredMethod("getLatitude");
		method.setAccessible(true);
		return (Float) method.invoke(null);
	}

	private static void accelerate(SensorManager sensors, float x, float y, float z)
	{
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build());
	}

	@Test
	public void readingsReachTheEngineUntilStopAndAgainAfterRestart() throws Exception
	{
		ActivityController<TheNightSkyActivity> controller = AppHost.launch();
		TheNightSkyActivity activity = controller.get();
		SensorManager sensors = AppHost.sensors(activity);
		LocationManager locations = AppHost.locations(activity);
		SensorsHandler handler = AppHost.field(activity, "sensorsHandler");
		assertTrue(shadowOf(sensors).hasListener(handler, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
		assertTrue(shadowOf(sensors).hasListener(handler, sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)));

		accelerate(sensors, 0, 0, 9.81f);
		// Gravity along z (9.81) arrives as -1, so each axis is expected divided by g and negated.
		assertEquals(-1.0f, EngineProbe.acceleration(2), 0.001f);

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.85);
		shadowOf(locations).simulateLocation(fix);
		// The latitude is read only after idling, so the fix may reach the engine through queued
		// work rather than during simulateLocation.
		AppHost.idle();
		assertEquals(48.85f, engineLatitude(), 0.001f);

		controller.pause().stop();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(-33.9);
		// The fix is set while the activity is stopped, so the restart is expected to hand it to
		// the engine before any new update arrives.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		controller.restart().start().resume();
		assertEquals("last known fix first", -33.9f, engineLatitude(), 0.001f);
		// The field is read again because the restart may install a new handler.
		SensorsHandler again = AppHost.field(activity, "sensorsHandler");
		assertTrue(shadowOf(sensors).hasListener(again));
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void horizonSettingRotatesAccelerometerReadings() throws Exception
	{
		SensorManager sensors = AppHost.sensors(AppHost.launch().get());
		float g = 9.81f;
		// Scaled input is (-1, -2), and each horizon step turns it a quarter: angle 1 gives (2,
		// -1), angle 2 (1, 2), angle 3 (-2, 1).
		float[][] expected = {{-1, -2}, {2, -1}, {1, 2}, {-2, 1}};
		for (int angle = 0; angle < 4; angle++) {
			// A fresh launch is expected to start at angle 0, with each rotateHorizon adding one
			// and four wrapping back to 0.
			assertEquals(angle, SettingsManager.getHorizonAngle());
			accelerate(sensors, g, 2 * g, g);
			assertEquals("x at " + angle, expected[angle][0], EngineProbe.acceleration(0), 0.001f);
			assertEquals("y at " + angle, expected[angle][1], EngineProbe.acceleration(1), 0.001f);
			assertEquals(-1.0f, EngineProbe.acceleration(2), 0.001f);
			SettingsManager.rotateHorizon();
		}
		assertEquals("back to portrait", 0, SettingsManager.getHorizonAngle());
	}
}
