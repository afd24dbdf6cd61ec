package com.fenvovo.nightsky;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import java.util.List;
// SKELETON: compile-only, replaced by the conditions work
public class StargazingConditionsGraphView extends View {
	public StargazingConditionsGraphView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setData(List<StargazingConditions.DayForecast> hourly) {}
	public void setData(StargazingConditions.DayForecast today, List<StargazingConditions.DayForecast> forecast) {}
}
