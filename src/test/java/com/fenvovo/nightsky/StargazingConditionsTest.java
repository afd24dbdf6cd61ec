/*
 * Runs the conditions screen against a local ConditionsServer started before and stopped after
 * each test on PORT, so a real HTTP request goes through StargazingConditionsManager. openScreen
 * first launches the host app and feeds it a GPS fix, then opens the screen. waitFor keeps running
 * the main looper while the request's thread works, since the answer arrives as a post there.
 * listener builds another instance of the screen's own listener, so a test can deliver an answer
 * or a failure directly.
 */
package com.fenvovo.nightsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovo.thenightsky.AppHost;

import conditionsserver.ConditionsServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StargazingConditionsTest
{
	/** The port of R.string.conditions_server_url */
	private static final int PORT = 8765;

	@Before
	public void startServer() throws Exception
	{
		// Started afresh for each test, so the early stop in
		// aFailedRequestShowsADialogThatClosesTheScreen does not carry over.
		ConditionsServer.start(PORT);
	}

	@After
	public void stopServer()
	{
		ConditionsServer.stop();
	}

	/** The host app, given a GPS fix near London, then the conditions screen. */
	private static StargazingConditionsActivity openScreen() throws Exception
	{
		LocationManager locations = AppHost.locations(AppHost.launch().get());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(51.4);
		location.setLongitude(-0.3);
		shadowOf(locations).simulateLocation(location);
		// Delivers the fix on the main looper before the conditions screen is created.
		AppHost.idle();
		// Built without an Intent of its own, so the screen starts with no extras.
		return Robolectric.buildActivity(StargazingConditionsActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for up to 10 s. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// 200 rounds of 50 ms give the 10 s; the final assertTrue fails the test if the condition
		// never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			AppHost.idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The screen's own listener (its second anonymous class), to hand it an answer once more */
	private static StargazingConditionsManager.StargazingConditionsListener listener(StargazingConditionsActivity activity) throws Exception
	{
		return (StargazingConditionsManager.StargazingConditionsListener) Class.forName(StargazingConditionsActivity.class.getName() + "$2")
				.getDeclaredConstructor(StargazingConditionsActivity.class).newInstance(activity);
	}

	private static String text(StargazingConditionsActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheConditionsForTheEnginePosition() throws Exception
	{
		StargazingConditionsActivity activity = openScreen();
		View loading = activity.findViewById(R.id.loading_indicator);
		// The wait ends when the loading indicator turns INVISIBLE, and the lines below check that
		// the answer was shown.
		waitFor(() -> loading.getVisibility() == View.INVISIBLE);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.content_holder).getVisibility());
		assertEquals("London", text(activity, R.id.location_name));
		// Local times in London, whatever the day of the year
		assertTrue(text(activity, R.id.sunrise), text(activity, R.id.sunrise).matches("0[4-8]:\\d\\d"));
		assertTrue(text(activity, R.id.sunset), text(activity, R.id.sunset).matches("(1[5-9]|2[01]):\\d\\d"));
		assertEquals("75%", text(activity, R.id.cloudiness));
		assertEquals("18 km/h SW", text(activity, R.id.wind));
		// 3 forecast rows, while the daily graph has 4 bars because setData puts today before
		// those 3 days.
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.forecast_holder)).getChildCount());
		assertEquals(8, ((StargazingConditionsGraphView) activity.findViewById(R.id.hourly_graph)).items.size());
		assertEquals(4, ((StargazingConditionsGraphView) activity.findViewById(R.id.daily_graph)).items.size());

		activity.findViewById(R.id.back_button).performClick();
		assertTrue(activity.isFinishing());

		// A request that fails after back shows no dialog on the closed screen
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		listener(activity).onRequestFailed();
		// The latest dialog being the same object means onRequestFailed created none.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFailedRequestShowsADialogThatClosesTheScreen() throws Exception
	{
		// Stopped before the request, so the connection fails and the screen shows its failure
		// dialog.
		ConditionsServer.stop();
		StargazingConditionsActivity activity = openScreen();
		String failed = activity.getString(R.string.conditions_read_failed);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		// The negative button closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRepeatedDeliveryReplacesTheForecastRows() throws Exception
	{
		StargazingConditionsActivity activity = openScreen();
		View loading = activity.findViewById(R.id.loading_indicator);
		waitFor(() -> loading.getVisibility() == View.INVISIBLE);

		// Made visible again by hand, so the second wait can only end when the second delivery
		// hides it.
		loading.setVisibility(View.VISIBLE);
		StargazingConditionsManager.getInstance().requestConditions(51.4f, -0.3f, listener(activity));
		waitFor(() -> loading.getVisibility() == View.INVISIBLE);

		// Still 3, not 6: the rows from the first answer are gone once the second is shown.
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.forecast_holder)).getChildCount());
	}
}
