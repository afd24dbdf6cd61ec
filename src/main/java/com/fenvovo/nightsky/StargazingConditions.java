/*
 * Parses one JSON answer into a location name, a detailed DayForecast for the requested day, a
 * list of following days and a list of hourly cloudiness bars. All of it is built in the
 * constructor, so a missing or mistyped key in any entry throws JSONException and no object is
 * made. Forecast holds only the title and cloudiness that the graph draws. DayForecast adds the
 * values the screen shows and turns them into display strings, some through string resources and
 * so needing a Context.
 */
package com.fenvovo.nightsky;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conditions server's answer for one position: the nearest listed place, the requested day,
 * the days after it and the requested day's hours.
 */
public class StargazingConditions
{
	/**
	 * One bar of a graph: an hour or a date, and the cloudiness in percent.
	 */
	public static class Forecast
	{
		/**
		 * Package-private and read directly by StargazingConditionsGraphView and
		 * StargazingConditionsItemView: the "time" of an hourly entry or the "date" of a day.
		 */
		final String title;
		/**
		 * Taken as a share of 100 by the graph view when it sets a bar's height.
		 */
		final int cloudiness;

		Forecast(String title, int cloudiness)
		{
			this.title = title;
			this.cloudiness = cloudiness;
		}
	}

	public static class DayForecast extends Forecast
	{
		private final int dayTemperature;
		private final int nightTemperature;
		private final String sunrise;
		private final String sunset;
		private final int windSpeed;
		private final String windDirection;
		private final int visibility;
		private final int humidity;
		private final double moonPhase;
		private final int moonIllumination;
		private final double sunHeight;
		private final int dayLength;

		/**
		 * Sunrise and sunset are null in the JSON on days the sun stays up or stays down.
		 */
		DayForecast(JSONObject json) throws JSONException
		{
			super(json.getString("date"), json.getInt("cloudiness"));
			dayTemperature = json.getInt("dayTemperature");
			nightTemperature = json.getInt("nightTemperature");
			// isNull is true for a JSON null and also for a missing key, so either case shows "-".
			sunrise = json.isNull("sunrise") ? "-" : json.getString("sunrise");
			sunset = json.isNull("sunset") ? "-" : json.getString("sunset");
			windSpeed = json.getInt("windSpeed");
			windDirection = json.getString("windDirection");
			visibility = json.getInt("visibility");
			humidity = json.getInt("humidity");
			moonPhase = json.getDouble("moonPhase");
			moonIllumination = json.getInt("moonIllumination");
			sunHeight = json.getDouble("sunHeight");
			dayLength = json.getInt("dayLength");
		}

		public String getCloudiness()
		{
			return cloudiness + "%";
		}

		public String getDayTemperature()
		{
			return dayTemperature + "°C";
		}

		public String getNightTemperature()
		{
			return nightTemperature + "°C";
		}

		public String getSunrise()
		{
			return sunrise;
		}

		public String getSunset()
		{
			return sunset;
		}

		public String getWind(Context context)
		{
			return context.getString(R.string.conditions_wind_format, windSpeed, windDirection);
		}

		public String getVisibility(Context context)
		{
			return context.getString(R.string.conditions_visibility_format, visibility);
		}

		public String getHumidity()
		{
			return humidity + "%";
		}

		/**
		 * The phase runs from 0 (new moon) through 0.5 (full moon) to 1; it is named by the nearest
		 * of eight steps.
		 */
		public String getMoonPhase(Context context)
		{
			// Example: 0.5 gives 4.5, truncated to index 4; 0.97 gives 8.26, truncated to 8, which
			// % 8 wraps to 0, the new moon. The array needs at least eight entries.
			return context.getResources().getStringArray(R.array.conditions_moon_phases)[(int) (moonPhase * 8 + 0.5) % 8];
		}

		public String getMoon()
		{
			return moonIllumination + "%";
		}

		public String getSunHeight()
		{
			// String.format without a Locale uses the default one, so 12.34 shows as 12.3° or
			// 12,3° depending on the device.
			return String.format("%.1f°", sunHeight);
		}

		public String getDayLength()
		{
			// Whole hours, then the rest padded to two digits: 905 gives 15:05.
			return String.format("%d:%02d", dayLength / 60, dayLength % 60);
		}
	}

	private final String location;
	private final DayForecast today;
	/**
	 * Filled only in the constructor; the getters return these lists themselves, not copies.
	 */
	private final List<DayForecast> forecast = new ArrayList<>();
	private final List<Forecast> hourlyForecast = new ArrayList<>();

	StargazingConditions(JSONObject json) throws JSONException
	{
		location = json.getString("location");
		today = new DayForecast(json.getJSONObject("today"));
		// Days and hours keep the order of the JSON arrays, and an empty array gives an empty
		// list.
		JSONArray days = json.getJSONArray("forecast");
		for (int i = 0; i < days.length(); i++)
			forecast.add(new DayForecast(days.getJSONObject(i)));
		JSONArray hours = json.getJSONArray("hourly");
		for (int i = 0; i < hours.length(); i++)
			hourlyForecast.add(new Forecast(hours.getJSONObject(i).getString("time"), hours.getJSONObject(i).getInt("cloudiness")));
	}

	public String getLocation()
	{
		return location;
	}

	public DayForecast getToday()
	{
		return today;
	}

	public List<DayForecast> getForecast()
	{
		return forecast;
	}

	public List<Forecast> getHourlyForecast()
	{
		return hourlyForecast;
	}
}
