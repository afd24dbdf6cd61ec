/*
 * Shows stargazing conditions for coordinates supplied by native code. On creation it asks
 * StargazingConditionsManager for conditions at getLatitude and getLongitude, and the listener
 * fills the screen. On success it sets today's text fields, rebuilds the daily forecast list,
 * feeds the hourly and daily graphs and swaps the loading indicator for the content. On failure it
 * shows a dialog that closes the screen.
 */
package com.fenvovo.nightsky;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StargazingConditionsActivity extends Activity
{
	/**
	 * Implemented in native code; they supply the coordinates sent with the request.
	 */
	private static native float getLatitude();
	private static native float getLongitude();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Utilities.hideStatusBar(this);
		setContentView(R.layout.stargazing_conditions_activity);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	finish();
            }
        });
        
        // The callbacks update views, which Android allows only on the UI thread.
        StargazingConditionsManager.getInstance().requestConditions(getLatitude(), getLongitude(), new StargazingConditionsManager.StargazingConditionsListener()
        {
			@Override
			public void onStargazingConditionsReceived(StargazingConditions conditions)
			{
				((TextView)findViewById(R.id.location_name)).setText(conditions.getLocation());
				((TextView)findViewById(R.id.cloudiness)).setText(conditions.getToday().getCloudiness());
				((TextView)findViewById(R.id.temperature_day)).setText(conditions.getToday().getDayTemperature());
				((TextView)findViewById(R.id.temperature_night)).setText(conditions.getToday().getNightTemperature());
				((TextView)findViewById(R.id.sunrise)).setText(conditions.getToday().getSunrise());
				((TextView)findViewById(R.id.sunset)).setText(conditions.getToday().getSunset());
				((TextView)findViewById(R.id.wind)).setText(conditions.getToday().getWind(StargazingConditionsActivity.this));
				((TextView)findViewById(R.id.visibility)).setText(conditions.getToday().getVisibility(StargazingConditionsActivity.this));
				((TextView)findViewById(R.id.humidity)).setText(conditions.getToday().getHumidity());
				((TextView)findViewById(R.id.moon_phase)).setText(conditions.getToday().getMoonPhase(StargazingConditionsActivity.this));
				((TextView)findViewById(R.id.moon)).setText(conditions.getToday().getMoon());
				((TextView)findViewById(R.id.sun_height)).setText(conditions.getToday().getSunHeight());
				((TextView)findViewById(R.id.day_length)).setText(conditions.getToday().getDayLength());
			
				LinearLayout itemsHolder = (LinearLayout)findViewById(R.id.forecast_holder);
				// Clears earlier rows so a repeated result does not add a second copy of the
				// forecast.
				itemsHolder.removeAllViews();

				for (StargazingConditions.DayForecast forecast : conditions.getForecast())
				{
					// One item view per forecast day, each full width and as tall as its content.
					StargazingConditionsItemView view = new StargazingConditionsItemView(StargazingConditionsActivity.this, forecast);
					itemsHolder.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				
				((StargazingConditionsGraphView)findViewById(R.id.hourly_graph)).setData(conditions.getHourlyForecast());
				((StargazingConditionsGraphView)findViewById(R.id.daily_graph)).setData(conditions.getToday(), conditions.getForecast());

				// INVISIBLE, unlike GONE, keeps the indicator's space in the layout.
				findViewById(R.id.loading_indicator).setVisibility(View.INVISIBLE);
				findViewById(R.id.content_holder).setVisibility(View.VISIBLE);
			}

			@Override
			public void onRequestFailed()
			{
				// Back may have closed the screen before the request failed; its window may be gone.
				if (isFinishing())
					return;

				// The dialog's only button closes the activity, so the user does not stay on a
				// screen with no data.
				AlertDialog.Builder builder = new AlertDialog.Builder(StargazingConditionsActivity.this);
		    	builder.setTitle(R.string.app_name);
		    	builder.setMessage(R.string.conditions_read_failed);
		    	builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
		    	{
		    		public void onClick(DialogInterface dialog, int whichButton)
		    		{
		    			finish();
		    		}
		    	});
		    	builder.create().show();
			}
		});
	}
}
