package com.fenvovo.thenightsky;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		TheNightSkyActivity a = Robolectric.buildActivity(TheNightSkyActivity.class).setup().get();
		GLRenderer r = GLRenderer.getInstance();
		r.onSurfaceCreated(null, null);
		long t0 = System.currentTimeMillis();
		Thread.sleep(20);
		r.onDrawFrame(null);
		System.out.println("elapsed " + (System.currentTimeMillis() - t0));
		for (int i = 0; i < 5; i++) r.onDrawFrame(null);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		System.out.println("OK " + a.getString(R.string.app_name));
	}
}
