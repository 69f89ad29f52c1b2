/*
 * Checks the splash screen's shared title font, the three-second delay before it opens the family
 * screen and finishes, that back then destroy leaves nothing started, and the "ScreenSize"
 * preference it stores.
 */
package com.soldanex.femi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Builds a fresh splash under the given qualifiers and returns what it stored under
	 * "ScreenSize" in the "FEMI" preferences, or null if nothing was stored.
	 */
	private static String screenSize(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		Robolectric.buildActivity(SplashActivity.class).setup();
		return RuntimeEnvironment.getApplication().getSharedPreferences("FEMI", Context.MODE_PRIVATE)
				.getString("ScreenSize", null);
	}

	@Test
	public void showsSplashThenOpensFamilyAfterThreeSeconds() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Typeface title = ((TextView) splash.findViewById(R.id.tvsplash1)).getTypeface();
		assertNotNull(title);
		assertEquals(title, ((TextView) splash.findViewById(R.id.tvsplash8)).getTypeface());
		assertNotEquals(title, ((TextView) splash.findViewById(R.id.tvsplash3)).getTypeface());

		// After 2900 ms nothing is started yet; 100 ms more reaches the full 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(!splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Screens.started(splash, Family.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		// The splash is destroyed after back, then a full 3000 ms pass, so any delayed launch
		// would have run by the check.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void storesScreenSizeFromWidthAndDensity() {
		// Width alone does not decide the value: 600dp wide gives "1" at mdpi but "0" at hdpi.
		assertEquals("0", screenSize("w320dp-h470dp-mdpi"));
		assertEquals("1", screenSize("w600dp-h1024dp-mdpi"));
		assertEquals("0", screenSize("w600dp-h1024dp-hdpi"));
	}
}
