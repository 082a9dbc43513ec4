/*
 * Checks that the manager's music and sound flags follow the activity's pause, resume and destroy,
 * and that losing and recreating the surface leaves the same number of game-loop threads.
 */
package com.dorvaria.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velletra.game.GameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The activity's pause, resume and destruction, and the surface going and coming back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = Host.ShadowSurface.class)
public class LifecycleTest {

	private Host host;

	@After
	public void stop() throws Exception {
		host.stop();
	}

	@Test
	public void pauseMutesAndResumeBringsTheMusicBackOverTheMenu() {
		host = Host.startAt(MainMenu.class);
		// Pausing stops the music and clears soundEnabled; resuming sets both back.
		host.controller.pause();
		assertFalse(host.manager().isPlaying());
		assertFalse(host.manager().soundEnabled);
		host.controller.resume();
		assertTrue(host.manager().isPlaying());
		assertTrue(host.manager().soundEnabled);
	}

	@Test
	public void resumeOverTheMusicPromptLeavesTheMusicOff() {
		host = Host.startAt(SoundScreen.class);
		// Over the music prompt, resume turns sound back on but the music stays off.
		host.controller.pause().resume();
		assertTrue(host.manager().soundEnabled);
		assertFalse(host.manager().isPlaying());
	}

	@Test
	public void destroyReleasesTheMusic() {
		host = Host.startAt(MainMenu.class);
		host.controller.pause().stop().destroy();
		assertFalse(host.manager().isPlaying());
		// Destroying releases the sound pool, while the saved musicEnabled stays true.
		assertNull(host.manager().soundPool);
		assertEquals(true, host.load("settings").get("musicEnabled"));
	}

	/** The threads running a game loop. */
	private static int loops() {
		int loops = 0;
		// A thread counts as a loop when any frame of its stack is GameView.run.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(GameView.class.getName()) && frame.getMethodName().equals("run")) {
					loops++;
				}
			}
		}
		return loops;
	}

	@Test
	public void aSurfaceLostMidPassAndMadeAgainLeavesOneLoopDrawing() {
		host = Host.startAt(MainMenu.class);
		int loops = loops();
		// The next lock gets no canvas; two frames later the thread count must be unchanged.
		host.surface.lost = true;
		host.step();
		host.step();
		assertEquals(loops, loops());
		// The surface is destroyed and made again by direct calls, as Host.start does for its
		// first creation.
		host.view.surfaceDestroyed(host.view.surfaceHolder);
		host.view.surfaceCreated(host.view.surfaceHolder);
		host.step();
		host.step();
		assertEquals(loops, loops());
	}
}
