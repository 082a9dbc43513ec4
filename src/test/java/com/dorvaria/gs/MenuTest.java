/*
 * Drives the music prompt and the main menu's pages by taps through Host, and checks saved
 * settings, whether the theme plays, button colours and where the about text is drawn. Page
 * buttons share x 130 and sit 90 px apart from 230 down; the back button is at 420,710.
 */
package com.dorvaria.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The music prompt and the pages of the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = Host.ShadowSurface.class)
public class MenuTest {

	/**
	 * Colours of a button at rest and of a pressed switch button.
	 */
	private static final int BUTTON = Color.rgb(40, 90, 200);
	private static final int PRESSED = Color.rgb(250, 170, 30);

	private Host host;

	@After
	public void stop() throws Exception {
		host.stop();
	}

	/**
	 * Each page change puts up a different MainMenu object in the given mode.
	 */
	private MainMenu page(int x, int y, int mode) {
		host.tap(x, y);
		MainMenu menu = host.screen(MainMenu.class);
		assertEquals(mode, Host.field(menu, "mode"));
		return menu;
	}

	@Test
	public void musicPromptYesSavesMusicOnAndPlaysTheTheme() {
		host = Host.startAt(SoundScreen.class);
		host.tap(140, 440);
		host.screen(MainMenu.class);
		assertEquals(true, host.load("settings").get("musicEnabled"));
		assertTrue(host.manager().isPlaying());
	}

	@Test
	public void musicPromptNoSavesMusicOff() {
		host = Host.startAt(SoundScreen.class);
		host.tap(340, 475); // the lower half of no
		host.screen(MainMenu.class);
		assertEquals(false, host.load("settings").get("musicEnabled"));
		assertEquals(true, host.load("settings").get("soundEnabled"));
		assertFalse(host.manager().isPlaying());
	}

	@Test
	public void aSettingsFileWithAKeyMissingIsResetToBothOn() {
		// A settings file holding only soundEnabled=false is rewritten on start with both keys
		// true, the present one included.
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("soundEnabled", false);
		Host.save("settings", settings);
		host = Host.start();
		assertTrue(host.manager().musicEnabled);
		assertTrue(host.manager().soundEnabled);
		assertEquals(true, host.load("settings").get("musicEnabled"));
		assertEquals(true, host.load("settings").get("soundEnabled"));
	}

	@Test
	public void mainMenuOpensSelectionAndItsPages() {
		host = Host.startAt(MainMenu.class);
		page(130, 320, MainMenu.SETTINGS);
		page(420, 710, MainMenu.MAIN);
		page(130, 410, MainMenu.ABOUT);
		page(420, 710, MainMenu.MAIN);
		page(130, 500, MainMenu.FREE_GAMES);
		page(420, 710, MainMenu.MAIN);
		host.tap(130, 230);
		host.screen(SelectionMenu.class);
	}

	@Test
	public void aTouchOutsideEveryButtonDoesNothing() {
		host = Host.startAt(MainMenu.class);
		Object menu = host.view.getCurrentScreen();
		// 300,100 is above the column of page buttons.
		host.tap(300, 100);
		host.step();
		host.step();
		assertSame(menu, host.view.getCurrentScreen());
	}

	@Test
	public void settingsSwitchMusicAndSaveOnlyAChange() {
		host = Host.startAt(MainMenu.class);
		page(130, 320, MainMenu.SETTINGS);
		// With music on, the on switch at 20,410 starts out pressed.
		assertEquals(PRESSED, host.pixel(20, 410));
		host.tap(180, 430); // off
		assertEquals(BUTTON, host.pixel(20, 410));
		assertEquals(PRESSED, host.pixel(140, 410));
		assertEquals(false, host.load("settings").get("musicEnabled"));
		assertFalse(host.manager().isPlaying());

		// A marker string overwrites the saved music setting; tapping off while already off must
		// leave it, so a save happens only on a change.
		Map<String, Object> marker = new HashMap<String, Object>();
		marker.put("musicEnabled", "unchanged");
		Host.save("settings", marker);
		host.tap(180, 430); // off again
		assertEquals("unchanged", host.load("settings").get("musicEnabled"));

		host.tap(60, 430); // on
		assertEquals(true, host.load("settings").get("musicEnabled"));
		assertTrue(host.manager().isPlaying());
		host.activity.onBackPressed();
		assertEquals(MainMenu.MAIN, Host.field(host.screen(MainMenu.class), "mode"));
	}

	@Test
	public void aboutDrawsTheWrappedTextCentredInTheFrame() {
		host = Host.startAt(MainMenu.class);
		MainMenu about = page(130, 410, MainMenu.ABOUT);
		String[] lines = (String[]) Host.field(about, "aboutLines");
		String text = host.activity.getString(R.string.about_text);
		// The text is wrapped to 420, the width of the frame from 30 to 450.
		assertEquals(host.manager().imageFont.wrap(text, 420).length, lines.length);
		assertTrue(lines.length > 1);
		// light glyphs on the frame (30..450 x 266..566), as far from its left edge as from its right
		int left = 480, right = 0;
		// This call waits for a whole frame, which is then scanned from surface.shown.
		host.pixel(0, 0);
		for (int y = 266; y < 566; y++) {
			for (int x = 30; x < 450; x++) {
				if (Color.red(host.surface.shown.getPixel(x, y)) > 150) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		assertTrue(left < right);
		// The left and right margins of the light pixels must differ by under 8: left 50 and right
		// 431 give margins 20 and 19.
		assertTrue(Math.abs((left - 30) - (450 - right)) < 8);
		page(420, 710, MainMenu.MAIN);
	}

	@Test
	public void freeGamesBannerOpensItsMarketPage() {
		host = Host.startAt(MainMenu.class);
		page(130, 500, MainMenu.FREE_GAMES);
		host.tap(240, 250);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The banner's intent is a VIEW whose data string must be the market page of the
		// advertised app.
		assertEquals("market://details?id=com.example.touchmeads", intent.getDataString());
		page(420, 710, MainMenu.MAIN);
	}
}
