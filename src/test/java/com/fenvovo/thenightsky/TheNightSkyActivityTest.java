/*
 * Launches TheNightSkyActivity under Robolectric and checks what the user sees as frames run:
 * splash, welcome dialog, messages and their fade, the red night-vision fade, the info-pack target
 * and the Santa callbacks. AppHost launches the activity, advances frames and reads fields, while
 * static methods such as update, showMessageWithHint and the Santa calls are called directly.
 * Activities started by clicks are taken from the shadow's queue and built by hand to check the
 * screens they open.
 */
package com.fenvovo.thenightsky;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TheNightSkyActivityTest
{
	private static TextView messageLabel() throws Exception
	{
		return AppHost.field(null, "messageLabel");
	}

	/**
	 * Sends one magnetic-field event with the given x and y and a fixed z; the tests use (0, 30)
	 * to get tracking on and (30, 0) to select M31.
	 */
	private static void heading(TheNightSkyActivity activity, float x, float y)
	{
		Sensor sensor = AppHost.sensors(activity).getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(AppHost.sensors(activity)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] {x, y, -40}).build());
	}

	@Test
	public void startShowsSplashThenSkyViewAndEngineMessages() throws Exception
	{
		TheNightSkyActivity activity = AppHost.launch().get();

		MediaPlayer player = AppHost.field(activity, "player");
		assertTrue(player.isPlaying());
		assertTrue(AppHost.field(activity, "glView") instanceof ApplicationGLSurface);

		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the welcome dialog is expected to start ACTION_VIEW on the user-guide URL,
		// which is seen only after idling.
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		Intent guide = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, guide.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.userguide_url)), guide.getData());

		ImageView splash = AppHost.field(null, "splashView");
		// The splash stays visible through four frames and is gone on the fifth, when the mode
		// message appears.
		AppHost.frames(4, 0);
		assertEquals(View.VISIBLE, splash.getVisibility());
		AppHost.frames(1, 0);
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals("Sky Mode", messageLabel().getText().toString());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.1);
		shadowOf(AppHost.locations(activity)).simulateLocation(fix);
		AppHost.idle();
		// After the fix is delivered, one more frame is needed before the message changes.
		AppHost.frames(1, 0);
		assertEquals("Current GPS location selected", messageLabel().getText().toString());

		heading(activity, 0, 30);
		AppHost.frames(1, 0);
		assertEquals("Sky tracking ON", messageLabel().getText().toString());
		assertEquals("Hold your device to the sky", ((TextView) AppHost.field(null, "hintLabel")).getText().toString());
	}

	@Test
	public void messagesStayForTwoSecondsThenFade() throws Exception
	{
		AppHost.launch();
		TheNightSkyActivity.showMessageWithHint("Hello", "hint");
		// Two one-second updates keep the message fully opaque, so the hold lasts at least two
		// seconds.
		TheNightSkyActivity.update(1.0f);
		TheNightSkyActivity.update(1.0f);
		AppHost.idle();
		assertEquals(255, Color.alpha(messageLabel().getCurrentTextColor()));

		// Half a second later alpha is partial, and after another half second message and hint are
		// both at zero, so the fade ends by three seconds.
		TheNightSkyActivity.update(0.5f);
		AppHost.idle();
		int fading = Color.alpha(messageLabel().getCurrentTextColor());
		assertTrue(fading > 0 && fading < 255);

		TheNightSkyActivity.update(0.5f);
		AppHost.idle();
		assertEquals(0, Color.alpha(messageLabel().getCurrentTextColor()));
		assertEquals(0, Color.alpha(((TextView) AppHost.field(null, "hintLabel")).getCurrentTextColor()));
	}

	@Test
	public void redVisionFadesInOverAboutASecondAndTintsButtons() throws Exception
	{
		AppHost.launch();
		AppHost.frames(1, 0);
		ImageButton redEye = AppHost.field(null, "redEyeOnButton");
		redEye.performClick();

		// Taking the second argument as milliseconds, 300 ms at 1.0 per second gives 0.3, inside
		// the asserted 0.2 to 0.6 window.
		AppHost.frames(1, 300);
		float nightFactor = AppHost.field(null, "nightFactor");
		assertTrue("moves at 1.0/s: " + nightFactor, nightFactor > 0.2f && nightFactor < 0.6f);

		// Sixty 16 ms frames add 0.96, more than the 0.7 left, so the factor must stop at exactly
		// 1.0 with the button tinted opaque red.
		AppHost.frames(60, 16);
		assertEquals(1.0f, (float) AppHost.field(null, "nightFactor"), 0.0f);
		assertEquals(new PorterDuffColorFilter(Color.argb(255, 255, 0, 0), PorterDuff.Mode.SRC_ATOP),
				redEye.getBackground().getCurrent().getColorFilter());

		redEye.performClick();
		// Going down 1200 ms from 1.0 would give -0.2; the factor is expected to stop at 0.
		AppHost.frames(1, 1200);
		assertEquals("clamped at 0", 0.0f, (float) AppHost.field(null, "nightFactor"), 0.0f);
	}

	@Test
	public void targetShowsSelectedObjectAndOpensItsPage() throws Exception
	{
		TheNightSkyActivity activity = AppHost.launch().get();
		// Buying the pack and clicking its button are both needed before the target can show.
		SettingsManager.purchaseInfoPack();
		((ImageButton) AppHost.field(null, "infoPackButton")).performClick();
		assertTrue(TheNightSkyActivity.isInfoPackEnabled());

		heading(activity, 30, 0);
		AppHost.frames(1, 0);
		ImageButton target = AppHost.field(null, "targetButton");
		TextView name = AppHost.field(null, "targetName");
		assertEquals(View.VISIBLE, target.getVisibility());
		assertEquals(View.VISIBLE, ((View) AppHost.field(null, "targetNameInfo")).getVisibility());
		assertEquals("M31/Andromeda Galaxy", name.getText().toString());

		target.performClick();
		// The click starts BrowserActivity with a "url" extra pointing into the app's assets, and
		// the file check confirms that page exists.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		String url = "file:///android_asset/info_pack/m31_andromeda_galaxy.html";
		assertEquals(url, page.getStringExtra("url"));
		assertTrue(com.fenvovo.nightsky.AssetsProvider.isFileExists("info_pack/m31_andromeda_galaxy.html"));

		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
		View webView = browser.findViewById(android.R.id.content);
		// The WebView is taken as the first child of the content view, and its shadow records the
		// last URL loaded.
		ShadowWebView shadow = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) webView).getChildAt(0));
		assertEquals(url, shadow.getLastLoadedUrl());
	}

	@Test
	public void targetStaysHiddenAndNoPageOpensWithoutASelection() throws Exception
	{
		TheNightSkyActivity activity = AppHost.launch().get();
		AppHost.frames(1, 0);
		ImageButton target = AppHost.field(null, "targetButton");
		// With the pack off the target button stays INVISIBLE even after a frame.
		assertEquals("pack off", View.INVISIBLE, target.getVisibility());

		SettingsManager.purchaseInfoPack();
		((ImageButton) AppHost.field(null, "infoPackButton")).performClick();
		AppHost.frames(1, 0);
		// With no heading event nothing is selected, so neither a click nor openInfoPack may start
		// an activity.
		assertEquals("", TheNightSkyActivity.getSelectedObject());
		target.performClick();
		TheNightSkyActivity.openInfoPack();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void engineCallbacksReachAssetsAndSanta() throws Exception
	{
		AppHost.launch();
		// The page bytes are decoded as UTF-8; a missing asset gives false and null rather than an
		// exception.
		byte[] page = com.fenvovo.nightsky.AssetsProvider.openFileForRead("info_pack/polaris.html");
		assertTrue(new String(page, "UTF-8").contains("Polaris"));
		assertFalse(com.fenvovo.nightsky.AssetsProvider.isFileExists("info_pack/none.html"));
		assertNull(com.fenvovo.nightsky.AssetsProvider.openFileForRead("info_pack/none.html"));
		assertEquals(0, TheNightSkyActivity.getSantaPhase());

		TheNightSkyActivity.showSantaMessage("Ho ho ho");
		// One 0.1 second update is enough for the Santa message to show at full alpha.
		TheNightSkyActivity.update(0.1f);
		AppHost.idle();
		TextView santaMessage = AppHost.field(null, "santaMessage");
		assertEquals("Ho ho ho", santaMessage.getText().toString());
		assertEquals(255, Color.alpha(santaMessage.getCurrentTextColor()));

		int[] created = {0};
		// Counts every MediaPlayer created while the listener is set; the two Santa sound calls
		// together must create just one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0]++);
		TheNightSkyActivity.playSantaIdleSound();
		TheNightSkyActivity.playSantaTravelSound();
		assertEquals("one santa sound at a time", 1, created[0]);
	}
}
