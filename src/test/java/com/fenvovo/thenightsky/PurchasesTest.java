/*
 * Checks the app's purchases end to end through StoreBillingService, whose paid marks are cleared
 * before and after each test so no test sees another's purchase. Each test launches the host and
 * then marks a product paid or records a purchase in SettingsManager. It taps a button found by
 * its static field name and runs the main looper so the posted billing answers reach the activity.
 * Finally it checks the state of TheNightSkyActivity and SettingsManager and the dialog or message
 * shown.
 */
package com.fenvovo.thenightsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import billingstore.StoreBillingService;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
	private static final String THANKS = "Thank you, the Sky Information Pack has now been enabled.";

	@Before
	public void setUp() throws Exception {
		StoreBillingService.clearPaid();
	}

	@After
	public void tearDown() {
		StoreBillingService.clearPaid();
	}

	private static boolean thanksShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a missing message into "null", so a dialog without a message never
		// matches.
		return dialog != null && dialog.isShowing() && THANKS.equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	private static void clickInfo() throws Exception {
		AppHost.<ImageButton>field(null, "infoPackButton").performClick();
		// The billing answers are posted to the observer's Handler, so they arrive only once the
		// main looper runs.
		AppHost.idle();
	}

	@Test
	public void paidInfoPackIsRecordedSwitchedOnAndThanked() throws Exception {
		TheNightSkyActivity activity = AppHost.launch().get();
		// Marked paid under the id from R.string.info_pack_purchase.
		StoreBillingService.markPaid(activity.getString(R.string.info_pack_purchase));
		clickInfo();
		assertTrue(TheNightSkyActivity.isInfoPackEnabled());
		assertTrue(SettingsManager.isInfoPackPurchased());
		assertTrue(thanksShown());
	}

	@Test
	public void paidSantaTrackerShowsItsViewUntilDone() throws Exception {
		TheNightSkyActivity activity = AppHost.launch().get();
		StoreBillingService.markPaid(activity.getString(R.string.santa_tracker_purchase));
		AppHost.<ImageButton>field(null, "santaButton").performClick();
		AppHost.idle();
		ViewGroup santaView = AppHost.field(null, "santaView");
		assertEquals(View.VISIBLE, santaView.getVisibility());
		for (String check : new String[] { "santaCheck1", "santaCheck2", "santaCheck3" }) {
			ImageView view = AppHost.field(null, check);
			assertEquals(View.VISIBLE, view.getVisibility());
			// Each check mark is visible and has an animation set.
			assertNotNull(view.getAnimation());
		}
		assertTrue(SettingsManager.isSantaTrackerPurchased());
		// Taps every ImageButton directly inside santaView, whichever one closes it.
		for (int i = 0; i < santaView.getChildCount(); i++) {
			if (santaView.getChildAt(i) instanceof ImageButton)
				santaView.getChildAt(i).performClick();
		}
		assertEquals(View.INVISIBLE, santaView.getVisibility());
	}

	@Test
	public void unpaidAnswerEnablesAndRecordsNothing() throws Exception {
		// Nothing is marked paid, so the tap must change neither the flag nor the record, and must
		// show no thanks.
		AppHost.launch();
		clickInfo();
		assertFalse(TheNightSkyActivity.isInfoPackEnabled());
		assertFalse(SettingsManager.isInfoPackPurchased());
		assertFalse(thanksShown());
	}

	@Test
	public void purchasedPackTogglesWithMessages() throws Exception {
		AppHost.launch();
		// Recorded as purchased directly, so the taps toggle the pack on and off instead of buying
		// it.
		SettingsManager.purchaseInfoPack();
		TextView messageLabel = AppHost.field(null, "messageLabel");
		clickInfo();
		assertTrue(TheNightSkyActivity.isInfoPackEnabled());
		assertEquals("Sky Information Pack ON", messageLabel.getText().toString());
		clickInfo();
		assertFalse(TheNightSkyActivity.isInfoPackEnabled());
		assertEquals("Sky Information Pack OFF", messageLabel.getText().toString());
	}

	@Test
	public void bubbleShowsAfterSplashOnlyWhileOnAndNotPurchased() throws Exception {
		assertEquals(View.VISIBLE, bubbleAfterSplash(true, false));
		assertNotEquals(View.VISIBLE, bubbleAfterSplash(false, false));
		assertNotEquals(View.VISIBLE, bubbleAfterSplash(true, true));
	}

	/**
	 * Each call launches again, applies the settings and draws 5 frames without pauses before
	 * reading infoPackBubble's visibility.
	 */
	private static int bubbleAfterSplash(boolean bubbleOn, boolean purchased) throws Exception {
		AppHost.launch();
		SettingsManager.setBubbleState(bubbleOn);
		if (purchased)
			SettingsManager.purchaseInfoPack();
		AppHost.frames(5, 0);
		return AppHost.<ImageButton>field(null, "infoPackBubble").getVisibility();
	}

	@Test
	public void answerAfterStopAndRestartReachesObserver() throws Exception {
		ActivityController<TheNightSkyActivity> controller = AppHost.launch();
		// Goes through the whole pause, stop and restart path before the purchase, so the test
		// shows the answer still reaches the activity after a restart.
		controller.pause().stop().restart().start().resume();
		StoreBillingService.markPaid(controller.get().getString(R.string.info_pack_purchase));
		clickInfo();
		assertTrue(TheNightSkyActivity.isInfoPackEnabled());
	}
}
