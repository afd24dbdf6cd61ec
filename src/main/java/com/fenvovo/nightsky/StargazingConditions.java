package com.fenvovo.nightsky;
import android.content.Context;
import java.util.List;
// SKELETON: compile-only, replaced by the conditions work
public class StargazingConditions {
	public static class DayForecast {
		public String getCloudiness() { return ""; }
		public String getDayTemperature() { return ""; }
		public String getNightTemperature() { return ""; }
		public String getSunrise() { return ""; }
		public String getSunset() { return ""; }
		public String getWind(Context context) { return ""; }
		public String getVisibility(Context context) { return ""; }
		public String getHumidity() { return ""; }
		public String getMoonPhase(Context context) { return ""; }
		public String getMoon() { return ""; }
		public String getSunHeight() { return ""; }
		public String getDayLength() { return ""; }
	}
	public String getLocation() { return ""; }
	public DayForecast getToday() { return null; }
	public List<DayForecast> getForecast() { return null; }
	public List<DayForecast> getHourlyForecast() { return null; }
}
