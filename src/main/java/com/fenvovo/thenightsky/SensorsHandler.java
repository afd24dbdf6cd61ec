/*
 * Feeds device sensors into native code. On construction it seeds a last known location,
 * subscribes to GPS and network location updates and to accelerometer and magnetic field events,
 * and forwards each reading through a native call. Accelerometer vectors are rotated by the saved
 * horizon setting and scaled to units of g before forwarding. Location and magnetic callbacks
 * reach GLRenderer through its static instance, so the renderer must be constructed before they
 * run; unregister detaches every listener added here.
 */
package com.fenvovo.thenightsky;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

/*
 * SensorsHandler handles location and accelerometer data and
 * redirects it to C++ level.
 */
public class SensorsHandler implements 
			SensorEventListener, LocationListener 
{
	// Main system device services
	private SensorManager sensorsManager;
	private LocationManager locationManager;
	private Context context;	
	private int naturalOrientation;
	
	public SensorsHandler(Activity activity) 
	{		
		context = activity;		

		// Orientation
		Display display = 
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		naturalOrientation = display.getOrientation();

		// Locations
		locationManager = 
			(LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		Log.e("SensorsHandler", "GPS available: "+
				locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) );
		Log.e("SensorsHandler", "Network available: "+
				locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) );
		
		// Trying to determine initial location
		Location initialLocation = null; 
		if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ))
		{
			initialLocation = 
				locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );		
		}
		// Network is consulted only when GPS is disabled or has no last fix, so a GPS fix wins.
		if ((initialLocation==null) && 
				locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ))
		{
			initialLocation = 
				locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );		
		}
		
		// Setting initial location
		if (initialLocation!=null)  
		{
			Log.e("SensorsHandler", "Set initial location");
			// Pushed straight through the listener method so native code has a position before the
			// first update arrives.
			onLocationChanged(initialLocation);
		}
		
		if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
			// Updates come at most every 1000 ms and only after moving at least 1 metre; a
			// provider disabled now is never subscribed later.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 1, this);
		}
		if (locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 1, this);			
		}

		//Accelerometer and Compass
		sensorsManager =
				(SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		this.sensorsManager.registerListener(this,
				this.sensorsManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		this.sensorsManager.registerListener(this,
				this.sensorsManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void unregister() 
	{
		// Removes both sensor listeners and both location subscriptions in one call each.
		sensorsManager.unregisterListener(this);
		locationManager.removeUpdates(this);
	}
		
	////////////////////////////////
	//////	SensorEventListener	////
	////////////////////////////////
	
	public void onSensorChanged(SensorEvent event)
	{
		int type = event.sensor.getType();
		if (type == Sensor.TYPE_ACCELEROMETER) 
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// Rotate by 90 degrees per horizon compensation step
			for (int i=0; i<SettingsManager.getHorizonAngle(); i++)
			{
				// Each pass maps (x, y) to (-y, x), a 90 degree turn; with angle 2, (1, 0) becomes
				// (0, 1) then (-1, 0).
				float temp = x;
				x = -y;
				y = temp;
			}    		
			// Negated and divided by standard gravity, so a device lying flat and reporting z =
			// 9.81 sends gz = -1.
			jniAccelerate(-x/9.81f,  -y/9.81f,  -z/9.81f);
		}
		
		if (type == Sensor.TYPE_MAGNETIC_FIELD) 
		{
			GLRenderer.getInstance().setCompassEnabled();			
			
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Raw field components are passed as they are, with a fixed 0 as the fourth argument.
			jniSetHeading(x, y, z, 0.0f);
		}
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// empty
	}
	
	////////////////////////////////
	///////	LocationListener	////
	////////////////////////////////
	
	public void onLocationChanged(Location location)
	{
		GLRenderer.getInstance().setCoreLocationEnabled();
		// Latitude and longitude are narrowed from double to float before crossing into native
		// code.
		jniSetLocation((float) location.getLatitude(), (float) location.getLongitude());
	}
	
	public void onProviderDisabled(String provider)
	{
		// empty
	}
	
	public void onProviderEnabled(String provider)
	{
		// empty
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		// empty
	}
	
	///////////////////////////
	/// Native methods list ///
	///////////////////////////
	
	private native void jniAccelerate(float gx, float gy, float gz);
	private native void jniSetHeading(float heading, float heading2, float heading3, float heading4);
	private native void jniSetLocation(float lat, float lon);
}
