/*
 * Drives the settings screen opened from the main activity and checks that each control changes
 * SettingsManager and its label, that each link starts the expected intent, and that the bubble
 * group hides once the pack is bought. Two tests relaunch after destroying the first activity to
 * check that settings, purchases, the welcome dialog and the Santa counter persist. Started
 * activities are never launched by Robolectric, so the tests take each intent from the shadow's
 * queue and build the target activity from it by hand.
 */
package com.fenvovo.thenightsky;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * The intent is checked to target SettingsActivity before it is built with setup, which runs
	 * the usual lifecycle up to resume.
	 */
	private static SettingsActivity openSettings(TheNightSkyActivity main) throws Exception
	{
		((ImageButton) AppHost.field(null, "settingsButton")).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/**
	 * Searches only the siblings of the rotate button and clicks every Button whose text equals
	 * the given string resource, so two matching buttons would both fire.
	 */
	private static Intent clickLink(SettingsActivity settings, int text)
	{
		ViewGroup column = (ViewGroup) settings.findViewById(R.id.rotateHorizonButton).getParent();
		for (int i = 0; i < column.getChildCount(); i++) {
			View child = column.getChildAt(i);
			if (child instanceof Button && ((Button) child).getText().toString().equals(settings.getString(text)))
				child.performClick();
		}
		// getNextStartedActivity removes the intent it returns, so each call yields its own
		// click's intent; with no matching button it returns whatever is still queued, or null.
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void settingsScreenChangesAndShowsEachSetting() throws Exception
	{
		SettingsActivity settings = openSettings(AppHost.launch().get());
		SeekBar fade = settings.findViewById(R.id.fadetimebar);
		TextView fadeLabel = settings.findViewById(R.id.fadetimelabel);
		// Progress 14 shows 7.5 seconds and progress 4 gives 2.5, both fitting seconds = 0.5 +
		// progress / 2.
		assertEquals(14, fade.getProgress());
		assertEquals("7.5 seconds to fade", fadeLabel.getText().toString());
		// A programmatic setProgress still calls the bar's change listener (with fromUser false),
		// and the test expects that to update both the stored time and the label.
		fade.setProgress(4);
		assertEquals(2.5f, SettingsManager.getFadeTime(), 0.0f);
		assertEquals("2.5 seconds to fade", fadeLabel.getText().toString());

		((ToggleButton) settings.findViewById(R.id.music_toggle)).performClick();
		assertFalse(SettingsManager.getMusicState());
		((ToggleButton) settings.findViewById(R.id.bubble_togle)).performClick();
		assertFalse(SettingsManager.getBubbleState());

		TextView orientation = settings.findViewById(R.id.currentOrientation);
		assertEquals("Portrait", orientation.getText().toString());
		// Each click advances one quarter turn, so four clicks end back at Portrait.
		String[] cycle = {"Landscape left", "Upside down", "Landscape right", "Portrait"};
		for (String label : cycle) {
			settings.findViewById(R.id.rotateHorizonButton).performClick();
			assertEquals(label, orientation.getText().toString());
		}

		assertEquals("http://www.facebook.com/ExampleStudio", clickLink(settings, R.string.facebook).getDataString());
		assertEquals("http://twitter.com/ExampleStudio", clickLink(settings, R.string.twitter).getDataString());
		assertEquals(settings.getString(R.string.userguide_url), clickLink(settings, R.string.user_guide).getDataString());
		// Only the action is checked for the site link, not its address.
		assertEquals(Intent.ACTION_VIEW, clickLink(settings, R.string.site).getAction());

		// The licensing link opens an activity of this app rather than a browser, so its screen is
		// built and checked for content.
		Intent licensing = clickLink(settings, R.string.licensing);
		assertEquals(LicensingActivity.class.getName(), licensing.getComponent().getClassName());
		LicensingActivity screen = Robolectric.buildActivity(LicensingActivity.class, licensing).setup().get();
		assertNotNull(screen.findViewById(android.R.id.content));
	}

	@Test
	public void bubbleGroupIsHiddenOncePackIsPurchased() throws Exception
	{
		TheNightSkyActivity main = AppHost.launch().get();
		// Visibility is decided when the settings screen is built, which is why a second screen is
		// opened after the purchase.
		assertEquals(View.VISIBLE, openSettings(main).findViewById(R.id.bubblegroup).getVisibility());
		SettingsManager.purchaseInfoPack();
		assertEquals(View.GONE, openSettings(main).findViewById(R.id.bubblegroup).getVisibility());
	}

	@Test
	public void settingsAndPurchasesSurviveARestart() throws Exception
	{
		ActivityController<TheNightSkyActivity> first = AppHost.launch();
		assertNotNull("welcome on first launch", ShadowAlertDialog.getLatestAlertDialog());
		SettingsManager.setFadeTime(3.0f);
		SettingsManager.setMusicState(false);
		SettingsManager.setBubbleState(false);
		SettingsManager.rotateHorizon();
		SettingsManager.purchaseInfoPack();
		SettingsManager.purchaseSantaTracker();
		// The second launch is expected to read back every value set here; one rotation leaves the
		// horizon at 1, and buying the tracker leaves nothing pending.
		first.pause().stop().destroy();
		// Clearing the shadow's latest dialog makes the null check after the relaunch reflect only
		// the second launch.
		ShadowAlertDialog.reset();

		AppHost.launch();
		assertNull("no welcome on a later launch", ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3.0f, SettingsManager.getFadeTime(), 0.0f);
		assertFalse(SettingsManager.getMusicState());
		assertFalse(SettingsManager.getBubbleState());
		assertEquals(1, SettingsManager.getHorizonAngle());
		assertTrue(SettingsManager.isInfoPackPurchased());
		assertTrue(SettingsManager.isSantaTrackerPurchased());
		assertFalse(SettingsManager.isSantaTrackerPending());
	}

	@Test
	public void santaDialogCounterCyclesUntilPurchasedAndIsKept() throws Exception
	{
		ActivityController<TheNightSkyActivity> first = AppHost.launch();
		// The asserted values 0, 2, 1, 0 step down by one and wrap every three, and the position
		// carries across the relaunch; once the tracker is bought, every call returns 1.
		assertEquals(0, SettingsManager.updateSantaTrackerLaunch());
		assertEquals(2, SettingsManager.updateSantaTrackerLaunch());
		first.pause().stop().destroy();

		AppHost.launch();
		assertEquals("kept across launches", 1, SettingsManager.updateSantaTrackerLaunch());
		assertEquals(0, SettingsManager.updateSantaTrackerLaunch());
		SettingsManager.purchaseSantaTracker();
		assertEquals(1, SettingsManager.updateSantaTrackerLaunch());
		assertEquals(1, SettingsManager.updateSantaTrackerLaunch());
	}
}
