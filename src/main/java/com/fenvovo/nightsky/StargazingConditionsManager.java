/*
 * Runs each request on a new thread, which builds the address from the server URL resource and the
 * position, reads the whole HTTP body and parses it into StargazingConditions. That thread then
 * posts exactly one callback to the main looper. The single instance keeps no state, so requests
 * can overlap and each listener gets its own answer. A request cannot be cancelled, so its
 * listener may be called after its screen has closed.
 */
package com.fenvovo.nightsky;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Asks the conditions server (R.string.conditions_server_url) for a position's conditions on a
 * background thread and answers the listener on the main thread.
 */
public class StargazingConditionsManager
{
	public interface StargazingConditionsListener
	{
		void onStargazingConditionsReceived(StargazingConditions conditions);
		void onRequestFailed();
	}

	private static final StargazingConditionsManager instance = new StargazingConditionsManager();

	public static StargazingConditionsManager getInstance()
	{
		return instance;
	}

	/**
	 * Any failure (no answer, an HTTP error, data that does not parse) ends in onRequestFailed.
	 */
	public void requestConditions(float latitude, float longitude, StargazingConditionsListener listener)
	{
		// Bound to the main looper, so the listener runs on the main thread whichever thread
		// called requestConditions.
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				StargazingConditions conditions = null;
				try
				{
					// The floats are appended as Java prints them: 51.4 and -0.3 give
					// ?lat=51.4&lon=-0.3.
					String address = application().getString(R.string.conditions_server_url) + "?lat=" + latitude + "&lon=" + longitude;
					conditions = new StargazingConditions(new JSONObject(read(address)));
				}
				catch (Exception e)
				{
					Log.e("StargazingConditions", "Request failed: " + e);
				}
				// A final copy, because conditions is assigned twice and the inner Runnable can
				// capture only an effectively final variable.
				StargazingConditions result = conditions;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (result != null)
							listener.onStargazingConditionsReceived(result);
						else
							listener.onRequestFailed();
					}
				});
			}
		}).start();
	}

	/**
	 * The caller hands no Context, so the URL setting is read through the running application
	 * (ActivityThread.currentApplication, a framework method outside the public SDK).
	 */
	private static Context application() throws Exception
	{
		return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
	}

	private static String read(String address) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try
		{
			// Set before getResponseCode, which is the call that opens the connection.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			// \\A matches only at the start of input, so next() returns the whole body; an empty
			// body throws NoSuchElementException, which requestConditions also turns into
			// onRequestFailed.
			return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		}
		finally
		{
			connection.disconnect();
		}
	}
}
