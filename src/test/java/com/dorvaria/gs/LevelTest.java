/*
 * Runs the whole app through Host, from the chapter selection into levels, and checks outcomes by
 * reading private fields of the screens, the saved "scores" and "unlocked" files, the sounds
 * played and pixels of posted frames. Save files are seeded before Host starts the activity, so
 * the game reads them when it loads. The @After method stops the loop, so every test must set host
 * before it can fail.
 */
package com.dorvaria.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Chapter selection, tutorial, play, pause and result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = Host.ShadowSurface.class)
public class LevelTest {

	/**
	 * Colour the star pixels are expected to have in the selection and result screens.
	 */
	private static final int STAR = Color.rgb(255, 220, 0);

	private Host host;

	@After
	public void stop() throws Exception {
		host.stop();
	}

	/**
	 * Arguments alternate key and value; the value keeps its boxed type, so a Long seeded here
	 * compares equal only to a Long loaded back.
	 */
	private static void seed(String file, Object... pairs) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put((String) pairs[i], pairs[i + 1]);
		}
		Host.save(file, params);
	}

	/** Opens the selection and taps a stage; returns the level it starts in the given phase. */
	private GameScreen level(int chapter, int stage, int phase) {
		// Stage buttons sit 120 px apart across and chapter rows 160 px apart down: chapter 2,
		// stage 3 is tapped at 360,334.
		host = Host.startAt(SelectionMenu.class);
		host.tap(120 * stage, 174 + 160 * (chapter - 1));
		GameScreen game = host.screen(GameScreen.class);
		assertEquals(phase, Host.field(game, "phase"));
		assertEquals(chapter, Host.field(game, "chapterId"));
		assertEquals(stage, Host.field(game, "stageId"));
		return game;
	}

	@Test
	public void selectionShowsLocksAndStarsAndBackReturnsToTheMenu() {
		// A score is seeded for stage 1-1 only, and no unlocked file.
		seed("scores", "1_1", 40000L);
		host = Host.startAt(SelectionMenu.class);
		// By the time the selection shows, the unlocked file holds 1 for chapter 1 and 0 for the
		// others.
		Map<String, Object> unlocked = host.load("unlocked");
		assertEquals(1, unlocked.get("1"));
		assertEquals(0, unlocked.get("2"));
		assertEquals(0, unlocked.get("3"));
		// The seeded score is expected to light the first two of the three stars of stage 1-1.
		assertEquals(STAR, host.pixel(90, 224));
		assertEquals(STAR, host.pixel(120, 224));
		assertNotEquals(STAR, host.pixel(150, 224));
		Object selection = host.view.getCurrentScreen();
		host.tap(240, 174); // stage 1-2, locked
		host.step();
		host.step();
		// Two frames after the tap on a locked stage, the same selection object is still current.
		assertSame(selection, host.view.getCurrentScreen());
		host.tap(420, 710);
		host.screen(MainMenu.class);
	}

	@Test
	public void tutorialShowsHintsOverTimeThenLeadsToPlay() {
		// With nothing seeded, stage 1-1 opens in the tutorial phase.
		level(1, 1, GameScreen.PHASE_TUTORIAL);
		int frame = Color.rgb(240, 240, 220);
		assertNotEquals(frame, host.pixel(450, 120));
		host.sleep(1200);
		// The frame colour at 450,120 is absent at first and shows after 1.2 s.
		assertEquals(frame, host.pixel(450, 120));
		assertNotEquals(Color.rgb(40, 90, 200), host.pixel(353, 680));
		host.tap(5, 5);
		// A tap anywhere brings up the button drawn at 353,680.
		assertEquals(Color.rgb(40, 90, 200), host.pixel(353, 680));
		host.tap(400, 680);
		// Each phase change puts up a different GameScreen object, since Host.screen waits for a
		// screen other than the last one.
		assertEquals(GameScreen.PHASE_SHOW_HOTSPOT, Host.field(host.screen(GameScreen.class), "phase"));
		host.tap(420, 710);
		assertEquals(GameScreen.PHASE_GAME, Host.field(host.screen(GameScreen.class), "phase"));
	}

	@Test
	public void holdingOnTheHotspotWinsAndSavesTimeAndProgress() {
		// Chapter 1 unlocked up to stage 2 opens stage 1-2 straight in the game phase.
		seed("unlocked", "1", 2, "2", 0, "3", 0);
		GameScreen game = level(1, 2, GameScreen.PHASE_GAME);
		GameScreen result = host.play(game, false);
		assertEquals(GameScreen.PHASE_GAME_SUCCEEDED, Host.field(result, "phase"));
		assertTrue(host.played(R.raw.heart) > 0);
		Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
		// The saved score is the play time minus the paused time, stored under "chapter_stage".
		long time = result.stopGameTime - result.startGameTime - result.nonGameTime;
		assertEquals(time, host.load("scores").get("1_2"));
		assertEquals(3, host.load("unlocked").get("1"));
		assertEquals(0, host.load("unlocked").get("2"));
		// The result's buttons are tapped only once its win sound has played.
		host.until(() -> host.played(R.raw.win2) > 0);
		host.tap(324, 550); // next
		GameScreen next = host.screen(GameScreen.class);
		assertEquals(GameScreen.PHASE_GAME, Host.field(next, "phase"));
		assertEquals(3, Host.field(next, "stageId"));
	}

	@Test
	public void aTouchWhileSheWatchesLosesAndReplayPlaysAgain() {
		seed("unlocked", "1", 2, "2", 0, "3", 0);
		GameScreen game = level(1, 2, GameScreen.PHASE_GAME);
		// With ignoreLook the finger stays down while she watches, so the level is lost.
		GameScreen result = host.play(game, true);
		assertEquals(GameScreen.PHASE_GAME_FAILED, Host.field(result, "phase"));
		host.until(() -> host.played(R.raw.lost) > 0);
		// A lost level saves no score, and the same button position replays the stage.
		assertEquals(null, host.load("scores").get("1_2"));
		host.tap(324, 550);
		GameScreen replay = host.screen(GameScreen.class);
		assertEquals(GameScreen.PHASE_GAME, Host.field(replay, "phase"));
		assertEquals(2, Host.field(replay, "stageId"));
	}

	@Test
	public void pauseStopsTheClockAndExitOpensTheSelection() {
		seed("unlocked", "1", 2, "2", 0, "3", 0);
		GameScreen game = level(1, 2, GameScreen.PHASE_GAME);
		host.activity.onBackPressed();
		assertEquals(GameScreen.PHASE_PAUSED, Host.field(game, "phase"));
		host.sleep(2000);
		host.tap(240, 370); // continue
		assertEquals(GameScreen.PHASE_GAME, Host.field(game, "phase"));
		host.tap(450, 680); // pause button
		assertEquals(GameScreen.PHASE_PAUSED, Host.field(game, "phase"));
		host.sleep(1000);
		host.tap(240, 370);
		// Two pauses of 2000 and 1000 ms must add at least 3000 to the time kept out of the score.
		assertTrue(game.nonGameTime >= 3000);
		host.tap(450, 680);
		host.tap(240, 460); // exit to menu
		host.screen(SelectionMenu.class);
	}

	@Test
	@Config(qualifiers = "w540dp-h900dp")
	public void onAWiderScreenThePauseButtonShowsInTheSceneAndPausesWhereShown() {
		host = Host.start();
		host.screen(SoundScreen.class);
		// The selection is skipped: the game screen is taken from the manager, set to stage 1-1 in
		// the game phase and shown directly.
		GameScreen game = (GameScreen) host.manager().getScreen(GameManager.GAME);
		game.configureLevel(1, 1, GameScreen.PHASE_GAME);
		host.view.setNextScreen(game);
		host.screen(GameScreen.class);
		// the 480x800 scene is centred, 30 px in and 50 px down; the button sits at its right
		assertEquals(Color.rgb(40, 90, 200), host.pixel(480, 730));
		host.tap(480, 730);
		assertEquals(GameScreen.PHASE_PAUSED, Host.field(game, "phase"));
	}

	@Test
	public void winningStageThreeShowsStarsKeepsTheBestTimeAndOpensTheNextChapter() {
		seed("unlocked", "1", 3, "2", 0, "3", 0);
		// A seeded best score of 1000 must still be there after the win, so the win's time did not
		// replace it.
		seed("scores", "1_3", 1000L);
		GameScreen game = level(1, 3, GameScreen.PHASE_GAME);
		GameScreen result = host.play(game, false);
		// Stars follow the same time as the saved score; with 2 stars the positions at 200 and 240
		// are lit and the one at 280 is not.
		int stars = DifficultyHelper.calculateStars(result.stopGameTime - result.startGameTime - result.nonGameTime, 1, 3);
		for (int i = 0; i < 3; i++) {
			assertEquals(i < stars, host.pixel(200 + 40 * i, 345) == STAR);
		}
		assertEquals(1000L, host.load("scores").get("1_3"));
		assertEquals(3, host.load("unlocked").get("1"));
		// Winning the last stage of chapter 1 opens chapter 2 at stage 1.
		assertEquals(1, host.load("unlocked").get("2"));
		host.tap(324, 550); // next
		SelectionMenu selection = host.screen(SelectionMenu.class);
		assertEquals(true, Host.field(selection, "notify"));
		assertEquals(SelectionMenu.NOTIFY_NEW_CHAPTER, Host.field(selection, "notifyType"));
		host.until(() -> host.played(R.raw.newchapt2) > 0);
	}

	@Test
	public void winningTheLastStageShowsTheEndThenTheFreeGames() {
		// Every chapter fully unlocked lets stage 3-3 open in the game phase.
		seed("unlocked", "1", 3, "2", 3, "3", 3);
		GameScreen game = level(3, 3, GameScreen.PHASE_GAME);
		host.play(game, false);
		host.tap(324, 550);
		SelectionMenu selection = host.screen(SelectionMenu.class);
		assertEquals(SelectionMenu.NOTIFY_END_GAME, Host.field(selection, "notifyType"));
		// After the end-game notice the main menu comes up on its free-games page.
		assertEquals(MainMenu.FREE_GAMES, Host.field(host.screen(MainMenu.class), "mode"));
	}
}
