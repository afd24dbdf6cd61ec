/*
 * Draws one grey bar per item, spread evenly across the view's width. A bar's height is the item's
 * cloudiness as a share of the space left between a text line at the top and a text line at the
 * bottom. setData swaps the items and requests a redraw, and onDraw reads only title and
 * cloudiness.
 */
package com.fenvovo.nightsky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cloudiness as bars, one per hour or day, each with its percentage above and its title below.
 */
public class StargazingConditionsGraphView extends View
{
	/**
	 * Starts empty so a draw before setData shows nothing; with no items slot is infinite but the
	 * loop never runs.
	 */
	List<? extends StargazingConditions.Forecast> items = Collections.emptyList();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StargazingConditionsGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 scaled by the display density, e.g. 24 px at density 2.
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setData(List<StargazingConditions.Forecast> hourly)
	{
		items = hourly;
		invalidate();
	}

	public void setData(StargazingConditions.DayForecast today, List<StargazingConditions.DayForecast> forecast)
	{
		List<StargazingConditions.DayForecast> days = new ArrayList<>();
		days.add(today);
		days.addAll(forecast);
		// Today first, then the following days, in a new list, so the caller's list is left as it
		// was.
		items = days;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float slot = getWidth() / (float) items.size();
		float line = paint.getTextSize() * 1.5f;
		float bottom = getHeight() - line;
		for (int i = 0; i < items.size(); i++)
		{
			StargazingConditions.Forecast item = items.get(i);
			float center = slot * (i + 0.5f);
			float top = bottom - (bottom - line) * item.cloudiness / 100;
			canvas.drawRect(center - slot / 4, top, center + slot / 4, bottom, paint);
			canvas.drawText(item.cloudiness + "%", center, top - line / 3, paint);
			canvas.drawText(item.title, center, getHeight() - line / 4, paint);
		}
	}
}
