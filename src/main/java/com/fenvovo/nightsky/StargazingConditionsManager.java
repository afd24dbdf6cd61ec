package com.fenvovo.nightsky;
// SKELETON: compile-only, replaced by the conditions work
public class StargazingConditionsManager {
	public interface StargazingConditionsListener {
		void onStargazingConditionsReceived(StargazingConditions conditions);
		void onRequestFailed();
	}
	public static StargazingConditionsManager getInstance() { return new StargazingConditionsManager(); }
	public void requestConditions(float latitude, float longitude, StargazingConditionsListener listener) { listener.onRequestFailed(); }
}
