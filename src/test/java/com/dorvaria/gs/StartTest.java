/*
 * Starts the app with no saved data and checks what comes first: both settings saved on, the
 * splash with its two logos, and the music prompt. A tap on the splash must reach the prompt in
 * under 2.5 seconds.
 */
package com.dorvaria.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: splash, then the music prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = Host.ShadowSurface.class)
public class StartTest {

	@Test
	public void splashShowsBothLogosThenTheMusicPrompt() throws Exception {
		Host host = Host.start();
		assertEquals(true, host.load("settings").get("musicEnabled"));
		assertEquals(true, host.load("settings").get("soundEnabled"));
		host.screen(SplashScreen.class);
		// the first frame is the progress screen's bar, drawn while the splash loads
		assertNotEquals(Color.BLACK, host.surface.first.getPixel(240, 381));
		// The splash colour at the centre is sampled, then the wait goes on until a different,
		// non-black colour shows there, the second logo.
		int vendor = host.pixel(240, 400);
		host.until(() -> host.pixel(240, 400) != vendor && host.pixel(240, 400) != Color.BLACK);
		host.screen(SoundScreen.class);
		host.stop();
	}

	@Test
	public void aTouchSkipsTheSplash() throws Exception {
		Host host = Host.start();
		host.screen(SplashScreen.class);
		long started = System.nanoTime();
		host.tap(240, 400);
		host.screen(SoundScreen.class);
		// The skip must reach the music prompt within 2.5 s of the tap.
		assertTrue(System.nanoTime() - started < 2500000000L);
		host.stop();
	}
}
