/*
 * Builds a row of five TextViews from one DayForecast, each with width 0 and weight 1 so the row's
 * width is split equally; the order of the addColumn calls is the columns' left-to-right order.
 */
package com.fenvovo.nightsky;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One forecast row: date, cloudiness, day and night temperatures and moon phase, in equal columns.
 */
public class StargazingConditionsItemView extends LinearLayout
{
	public StargazingConditionsItemView(Context context, StargazingConditions.DayForecast forecast)
	{
		super(context);
		addColumn(forecast.title);
		addColumn(forecast.getCloudiness());
		addColumn(forecast.getDayTemperature());
		addColumn(forecast.getNightTemperature());
		addColumn(forecast.getMoonPhase(context));
	}

	private void addColumn(String text)
	{
		TextView view = new TextView(getContext());
		view.setText(text);
		addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}
}
