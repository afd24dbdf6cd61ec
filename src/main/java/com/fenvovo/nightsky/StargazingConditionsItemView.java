package com.fenvovo.nightsky;
import android.content.Context;
import android.widget.LinearLayout;
// SKELETON: compile-only, replaced by the conditions work
public class StargazingConditionsItemView extends LinearLayout {
	public StargazingConditionsItemView(Context context, StargazingConditions.DayForecast forecast) { super(context); }
}
