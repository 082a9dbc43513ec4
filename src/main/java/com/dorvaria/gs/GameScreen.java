/*
 * Runs one level on a single screen object. configureLevel must be called before init, because
 * init reads the chapter, stage, phase and the stage's hotspots to load only what that phase
 * needs. After that, update advances per-phase timers from the frame delta, draw paints the scene
 * shifted by a centring offset, and the touch handlers press a button on down and act on it on up.
 * During play, a finger held on the current hotspot earns points while the sprite may set watching
 * through setWatching. A touch while watched loses; reaching the point cap wins, stores the best
 * time and unlocks the next stage.
 */
package com.dorvaria.gs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.velletra.game.PersistManager;
import com.velletra.game.ScreenObject;
import com.velletra.game.StateImageButton;

import java.util.HashMap;
import java.util.Map;

/**
 * One screen object runs a whole level in phases: tutorial, hotspot intro, play, paused, won or
 * lost. Moving to another phase is done by reconfiguring a new GAME screen from the manager and
 * handing it to the view, rather than by switching phase in place. Only pause and resume change
 * the phase field directly.
 */
public class GameScreen extends AbstractScreen {
	
	/**
	 * Marks the screen for removal and drops every bitmap and drawable reference, calling
	 * dispose() first on the buttons, the sprite and the digit counter. Each release is
	 * null-checked because init creates only the objects its phase needs, so a result-phase
	 * screen, for example, has no pause button.
	 */
	@Override
	public void dispose() {
		screenState = ScreenObject.State.TO_REMOVE;
		
		background = null;
		sofa = null;
		seduced = null;
		gfFrame = null;
		seducedFrame = null;
		arrow = null;
		arrowReversed = null;
		tutorialGf = null;
		
		if (quitTutorial!=null){
			quitTutorial.dispose();
			quitTutorial = null;
		}
		if (girlfriend != null) {
			girlfriend.dispose();
			girlfriend = null;
		}
		hudFrame = null;
		hudValue = null;
		markerEasy = null;
		markerMedium = null;
		markerHard = null;
		if (digits != null) {
			digits.dispose();
			digits = null;
		}
		loseFrame = null;
		winFrame = null;
		activeStar = null;
		star = null;
		if (menu!= null) {
			menu.dispose();
			menu = null;
		}
		if (replay!=null) {
			replay.dispose();
			replay = null;
		}
		if (next!=null) {
			next.dispose();
			next = null;
		}
		if (pause!=null) {
			pause.dispose();
			pause = null;
		}
		pauseFrame = null;
		if (cont!=null) {
			cont.dispose();
			cont = null;
		}
		if (exitToMenu!=null) {
			exitToMenu.dispose();
			exitToMenu = null;
		}
		System.gc();
	}
	
	/**
	 * Progress toward MAX_POINTS. It gains at most one point per POINTS_INTERVAL of held touch,
	 * and the HUD bar's visible length scales with it.
	 */
	private int points = 0;
	private boolean showGfFrame = false;
	private boolean showGfArrow = false;
	private boolean showSFrame = false;
	private boolean showSArrow = false;
	private boolean showQuit = false;
	/**
	 * Filled from the stage in init for the intro and play phases only, and indexed by
	 * currentHotspotId as it moves from 0 to 1 to 2.
	 */
	private Hotspot [] hotspots;
	/**
	 * Offset that centres the background on displays wider than 240. It is zero on small displays,
	 * where the scene fills the view.
	 */
	private int transX;
	private int transY;
	private GirlfriendSprite girlfriend;
	
	/**
	 * Values held in phase. update, draw, touchDown and touchUp each branch on them.
	 */
	public static final int PHASE_TUTORIAL = 0;
	public static final int PHASE_SHOW_HOTSPOT = 1;
	public static final int PHASE_GAME = 2;
	public static final int PHASE_GAME_FAILED = 3;
	public static final int PHASE_GAME_SUCCEEDED = 4;
	public static final int PHASE_PAUSED = 5;
	
	
	/**
	 * Milliseconds gathered since the last point award, heartbeat sound and vibration.
	 * updatePoints resets each one separately.
	 */
	private int updatePointsTime = 0;
	private int playHeartBeatTime = 0;
	private int vibraTime = 0;
	
	/**
	 * Layout size of the scene: the view size on small displays, otherwise the background's size.
	 */
	private float twidth;
	private float theight;
	private Bitmap background;
	private Bitmap sofa;
	private Bitmap seduced;
	private Bitmap star;
	private Bitmap activeStar;
	private Bitmap loseFrame;
	private Bitmap winFrame;
	private Bitmap gfFrame;
	private Bitmap seducedFrame;
	private Bitmap hudFrame;
	private Bitmap hudValue;
	private Bitmap hsTutorialFrame;
	private Bitmap arrow, arrowReversed;
	private Bitmap avoidBeingCaughtFrame;
	private Bitmap touchHerSensitiveSpotsFrame;
	private Bitmap pauseFrame;
	private Bitmap timeFrame;
	private Drawable markerEasy;
	private Drawable markerMedium;
	private Drawable markerHard;
	private StateImageButton replay;
	private StateImageButton next;
	private StateImageButton pause;
	private StateImageButton cont;
	private StateImageButton exitToMenu;
	private StateImageButton menu;
	private Digits digits;
  
	private int currentAngle;
	private Paint paint;
	private Paint currentPaint;
	private GameStage gameStage;
	private int chapterId;
	private int stageId;
	/**
	 * True while the last move event was inside the current hotspot. Touch up in play clears it.
	 */
	private boolean touchDowned = false;
	/**
	 * Wall-clock milliseconds. The run time used for the best time and stars is stopGameTime -
	 * startGameTime - nonGameTime. These are public so a screen can copy them into the GAME screen
	 * it reconfigures.
	 */
	public long stopGameTime = 0;
	public long startGameTime = 0;
	public long nonGameTime = 0;
	public long startNonGameTime = 0;
	private StateImageButton quitTutorial;
	private long tutorialTime = 0;
	private long arrowUpdateTime = 0;
	private int  arrowPos = 0;
	/**
	 * Phase of the sine wave that bobs the tutorial arrows. arrowPos is floor(sin × 10), so the
	 * arrows move within -10 to 10 pixels.
	 */
	private double sinX = 0;
	private int lastAngleTime = 0;
	/**
	 * Which of the three hotspots scores in play. It only increases, driven by the point
	 * thresholds in updatePoints.
	 */
	private int currentHotspotId;
	/**
	 * Read by updateWatching every play frame, where it turns a touch on the hotspot into a loss.
	 */
	private boolean watching;
	private  Bitmap tutorialGf;
	/**
	 * Reveal flags for the hotspot intro. updateShowHotspots sets them one per second, or a tap
	 * sets them all at once.
	 */
	private boolean sh1 = false, sh2 = false, sh3 = false,sh4 = false, sh5 = false;
	private long showHotspotTime = 0;
	private int phase;
	
	
	/**
	 * With 100 points, a third and two thirds (33 and 66 under integer division) advance the
	 * hotspot, and 100 wins. Since a point needs more than 150 ms of held touch, a win takes a
	 * little over 15 seconds on the hotspot.
	 */
	private static int MAX_POINTS = 100;
	private static int POINTS_INTERVAL = 150;
	/**
	 * One-shot guards, so the result sound plays only on the first update of the win or lose
	 * phase.
	 */
	private boolean playLost = true;
	private boolean playWin = true;
	
	public GameScreen(GameManager manager, Resources resources, float width,
			float height) {
		super(manager, resources, width, height);
		
		
	}
	
	
	
	/**
	 * Records the level and phase and looks up the stage, but loads nothing; init reads these
	 * fields. Callers use it on the shared GAME screen just before handing that screen to
	 * setNextScreen.
	 */
	public void configureLevel(int chapterId, int stageId, int phase) {
		gameStage = manager.getGameState().getLevel(chapterId,stageId);
		this.chapterId = chapterId;
		this.stageId = stageId;
		this.phase = phase;
		Log.i(this.getClass().getSimpleName(), "CHAPTER_ID -> "+chapterId+" | STAGE_ID -> "+stageId+" | phase -> "+phase);
		
	}
	
	/**
	 * Decodes bitmaps and builds buttons for the configured phase only, so each phase's draw and
	 * touch code relies only on the fields loaded for that phase. It ends by resetting
	 * currentHotspotId to 0 and setting READY.
	 */
	@Override
	public void init() {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		background = GfxAdapter.getBg(resources, chapterId);
		sofa = GfxAdapter.getSeat(resources, chapterId, stageId);
		seduced = GfxAdapter.getSeduced(resources, chapterId, stageId);
		
		// Example: a 480×320 view with a 400×300 background gives transX = 240 - 200 = 40 and
		// transY = 160 - 150 = 10, with the layout using 400×300.
		if (GirlSeducerActivity.DISP_WIDTH<=240) {
			transX = 0;
			transY = 0;
			twidth = width;
			theight = height;
		} else {
			transX = (int)width/2 - background.getWidth()/2; 
			transY = (int)height/2 - background.getHeight()/2; 
			twidth = background.getWidth();
			theight = background.getHeight();
		}
		
		timeFrame = BitmapFactory.decodeResource(resources, R.drawable.hud_left, ops);
		hudFrame = BitmapFactory.decodeResource(resources, R.drawable.hud, ops);
		hudValue = BitmapFactory.decodeResource(resources, R.drawable.hud_inside, ops);
		
		if (phase == PHASE_TUTORIAL){
			gfFrame = BitmapFactory.decodeResource(resources, R.drawable.text1_frame_small, ops);
			seducedFrame = BitmapFactory.decodeResource(resources, R.drawable.text2_frame_small, ops);
			tutorialGf = GfxAdapter.getTutorialGirlfriend(resources, chapterId, stageId);
			arrow = BitmapFactory.decodeResource(resources, R.drawable.arrow_small, ops);
			// horizontal mirror of the arrow
			float matrixValues[] = { -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f };
			Matrix matrix = new Matrix();
			matrix.setValues(matrixValues);
			arrowReversed = Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), matrix, true);
			
			// Two-state image pair, plain and selected, as StateImageButton.create takes for every
			// button here.
			Bitmap [] menuGfx = new Bitmap[2];
			menuGfx[0] = BitmapFactory.decodeResource(resources, R.drawable.next_btn, ops);
			menuGfx[1] = BitmapFactory.decodeResource(resources, R.drawable.next_btn_select, ops);
			// Placed at the right edge, a tenth of its width in from it, and vertically centred on
			// the seduced text frame, which drawTutorial draws at theight - 2 × that frame's
			// height.
			quitTutorial = StateImageButton.create(menuGfx, (int)twidth - (menuGfx[0].getWidth()*11/10), (int)theight - seducedFrame.getHeight()*2 + seducedFrame.getHeight()/2 - menuGfx[0].getHeight()/2, false);
		} else if (phase == PHASE_SHOW_HOTSPOT || phase == PHASE_GAME) {
			avoidBeingCaughtFrame = BitmapFactory.decodeResource(resources, R.drawable.text3_frame_small, ops);
			touchHerSensitiveSpotsFrame = BitmapFactory.decodeResource(resources, R.drawable.text4_frame_small, ops);
			Bitmap[] bmp = GfxAdapter.getGirlfriend(resources, chapterId, stageId);
			
			// The chapter 1 sprite is lowered by a fifteenth of the scene height, the same offset
			// drawTutorial uses for the tutorial figure.
			if (chapterId==1) {
				girlfriend = new GirlfriendSprite(manager, this, bmp, 0, (int)theight/15, chapterId, stageId);
			} else {
				girlfriend = new GirlfriendSprite(manager, this, bmp, 0, 0, chapterId, stageId);
			}
			
			markerEasy = resources.getDrawable(R.drawable.selector_green);
			markerMedium = resources.getDrawable(R.drawable.selector_yellow);
			markerHard = resources.getDrawable(R.drawable.selector_red);
			arrow = BitmapFactory.decodeResource(resources, R.drawable.arrow_small, ops);
			gfFrame = BitmapFactory.decodeResource(resources, R.drawable.text1_frame_small, ops);
			// Copies the stage's hotspot collection into an array so draw and touchMove can index
			// it by currentHotspotId.
			hotspots = new Hotspot[gameStage.getHotspots().size()];
			int i = 0;
			for (Hotspot hs: gameStage.getHotspots()) {
				hotspots[i++] = hs;
			}
			hsTutorialFrame = BitmapFactory.decodeResource(resources, R.drawable.tutorial_frame, ops);
			digits = new Digits(this, resources);
			digits.init();
			digits.setShowResult(false);
			// Only the play phase stamps the start time and calls randomize. The intro only shows
			// the sprite.
			if (phase == PHASE_GAME) {
				startGameTime = System.currentTimeMillis();
				girlfriend.randomize(chapterId, stageId);
			}
			
			pauseFrame = BitmapFactory.decodeResource(resources, R.drawable.pause_frame, ops);
			Bitmap [] pbitmap = new Bitmap[2];
			pbitmap[0] = BitmapFactory.decodeResource(resources, R.drawable.pause_btn, ops);
			pbitmap[1] = BitmapFactory.decodeResource(resources, R.drawable.pause_btn_select, ops);
			// Bottom-right corner, with its top two and a half button heights above the bottom of
			// the scene.
			pause = StateImageButton.create(pbitmap, (int)twidth - pbitmap[0].getWidth(), (int)theight  - ((pbitmap[0].getHeight()*2) + pbitmap[0].getHeight()/2), false);
			
			Bitmap [] cbitmap = new Bitmap[2];
			cbitmap[0] = BitmapFactory.decodeResource(resources, R.drawable.pause_continue_btn, ops);
			cbitmap[1] = BitmapFactory.decodeResource(resources, R.drawable.pause_continue_btn_select, ops);
			// Continue sits just above the scene centre and exit just below it, stacked on one
			// column.
			cont = StateImageButton.create(cbitmap, (int)twidth/2 - cbitmap[0].getWidth()/2, (int)theight/2 - cbitmap[0].getHeight(), false);
			
			Bitmap [] ebitmap = new Bitmap[2];
			ebitmap[0] = BitmapFactory.decodeResource(resources, R.drawable.pause_exit_to_menu_btn, ops);
			ebitmap[1] = BitmapFactory.decodeResource(resources, R.drawable.pause_exit_to_menu_btn_select, ops);
			exitToMenu = StateImageButton.create(ebitmap, (int)twidth/2 - ebitmap[0].getWidth()/2, (int)theight/2 + ebitmap[0].getHeight()/2, false);
			
			Bitmap [] menuGfx = new Bitmap[2];
			menuGfx[0] = BitmapFactory.decodeResource(resources, R.drawable.next_btn, ops);
			menuGfx[1] = BitmapFactory.decodeResource(resources, R.drawable.next_btn_select, ops);
			// Serves as the intro's continue button, two button heights up from the bottom-right,
			// a different place from the tutorial layout.
			quitTutorial = StateImageButton.create(menuGfx, (int)twidth - menuGfx[0].getWidth(), (int)theight - (menuGfx[0].getHeight()*2), false);
			Log.i(this.getClass().getSimpleName(), "startGameTime -> "+startGameTime+" | stopGameTime -> "+stopGameTime+" | gameDiff -> "+(stopGameTime-startGameTime));
		} else if (phase == PHASE_GAME_SUCCEEDED || phase == PHASE_GAME_FAILED) {
			winFrame = BitmapFactory.decodeResource(resources, R.drawable.win_frame, ops);
			loseFrame = BitmapFactory.decodeResource(resources, R.drawable.lose, ops);
			activeStar = BitmapFactory.decodeResource(resources, R.drawable.star_active, ops);
			star = BitmapFactory.decodeResource(resources, R.drawable.star_unactive, ops);
			digits = new Digits(this, resources);
			digits.init();
			digits.setShowResult(true);
			Log.i(this.getClass().getSimpleName(), "startGameTime -> "+startGameTime+" | stopGameTime -> "+stopGameTime+" | gameDiff -> "+(stopGameTime-startGameTime));
			
			Bitmap [] menuGfx = new Bitmap[2];
			menuGfx[0] = BitmapFactory.decodeResource(resources, R.drawable.menu_btn, ops);
			menuGfx[1] = BitmapFactory.decodeResource(resources, R.drawable.menu_btn_select, ops);
			
			Bitmap [] nextGfx = new Bitmap[2];
			nextGfx[0] = BitmapFactory.decodeResource(resources, R.drawable.next_btn, ops);
			nextGfx[1] = BitmapFactory.decodeResource(resources, R.drawable.next_btn_select, ops);
			
			Bitmap [] replayGfx = new Bitmap[2];
			replayGfx[0] = BitmapFactory.decodeResource(resources, R.drawable.replay_btn, ops);
			replayGfx[1] = BitmapFactory.decodeResource(resources, R.drawable.replay_btn_select, ops);
			
			// Puts the button row on the lower edge of the centred frame. For example, with
			// theight 300, a 200 px frame and a 40 px button: 150 + 100 - 20 = 230.
			int winH = (int)theight/2 + winFrame.getHeight()/2 - menuGfx[0].getHeight()/2; 
			int loseH = (int)theight/2 + loseFrame.getHeight()/2 - menuGfx[0].getHeight()/2; 
			
			// Menu sits left of centre with a gap of a fifth of its width, and next and replay
			// mirror it on the right. Next goes on the win row and replay on the lose row, and
			// each is drawn only in its own phase.
			if (phase == PHASE_GAME_FAILED) {
				menu = StateImageButton.create(menuGfx, (int)twidth/2 - menuGfx[0].getWidth() - menuGfx[0].getWidth()/5, loseH, false);
			} else if (phase == PHASE_GAME_SUCCEEDED) {
				menu = StateImageButton.create(menuGfx, (int)twidth/2 - menuGfx[0].getWidth() - menuGfx[0].getWidth()/5, winH, false);
			}
			next = StateImageButton.create(nextGfx, (int)twidth/2 + menuGfx[0].getWidth()/5, winH, false);
			replay = StateImageButton.create(replayGfx, (int)twidth/2 + menuGfx[0].getWidth() /5, loseH, false);
		}
		
		paint = new Paint();
		currentPaint = new Paint();
		paint.setColor(Color.MAGENTA);
		currentPaint.setColor(Color.CYAN);
		// Play always begins on hotspot 0.
		currentHotspotId = 0;
		screenState = ScreenObject.State.READY;
	}
	
	/**
	 * Called each play frame unless updateWatching has just lost the level. All three timers
	 * accumulate every call. Points, heartbeat and vibration advance only while the finger is
	 * inside the current hotspot and more than POINTS_INTERVAL ms have gathered, so at most one
	 * point is added per call.
	 */
	private void updatePoints(int delta) {
		updatePointsTime += delta;
		playHeartBeatTime += delta;
		vibraTime += delta;
		if (updatePointsTime > POINTS_INTERVAL && touchDowned) {
			updatePointsTime = 0;
			points+=1;
			// The heartbeat gap shrinks as the hotspot advances: 1500 - (id - 1) × 600 gives 2100
			// ms for hotspot 0, 1500 for 1 and 900 for 2.
			if (playHeartBeatTime > (1500 - (currentHotspotId-1)*600)) {
				playHeartBeatTime = 0;
				if (manager.soundEnabled) {
					manager.playSound(manager.heartBeat);
				}
			}
			
			// Vibration period per hotspot is 700, 500 or 300 ms. The value passed is 50 less than
			// the period, so hotspot 0 passes 650.
			int vibraInterval = 500;
			if (currentHotspotId==0){
				vibraInterval = 700;
			} else if (currentHotspotId==1) {
				vibraInterval = 500;
			} else if (currentHotspotId==2) {
				vibraInterval = 300;
			}
			
			
			if (vibraTime > vibraInterval) {
				vibraTime = 0;
				manager.vibra(vibraInterval-50);
			}
			
			// Points 33 to 65 move hotspot 0 to 1, and 66 to 99 move 1 to 2. Each branch also
			// tests the current id, so the move and its setInterval call happen once.
			if (points >= MAX_POINTS/3 && points < MAX_POINTS*2/3) {
				if (currentHotspotId == 0) {
					currentHotspotId = 1; 
					girlfriend.setInterval(chapterId, currentHotspotId);
				}
			} else if (points >= MAX_POINTS*2/3 && points < MAX_POINTS) {
				if (currentHotspotId == 1) {
					currentHotspotId = 2;
					girlfriend.setInterval(chapterId, currentHotspotId);
				}
			} else if (points >= MAX_POINTS) {
				// The GAME screen is a GameScreen. The timing fields and points are copied
				// onto it so the result phase can show the time and stars for this run.
				GameScreen gameScreen = (GameScreen) manager.getScreen(GameManager.GAME);
				gameScreen.configureLevel(chapterId, stageId,  GameScreen.PHASE_GAME_SUCCEEDED);
				gameScreen.startGameTime = startGameTime;
				gameScreen.nonGameTime = nonGameTime;
				gameScreen.stopGameTime = stopGameTime;
				gameScreen.points = points;
				// Best times are kept per level under the key chapter_stage, e.g. 2_3. With no
				// stored entry, oldTime stays Long.MAX_VALUE, so the first win is always saved.
				Map<String, Object> params = PersistManager.loadParams(manager.activity, "scores");				
				long oldTime = Long.MAX_VALUE;
				
				if (params == null) {
					params = new HashMap<String, Object>(); 
				} else if (params.get(chapterId+"_"+stageId)!=null) {
					oldTime = (Long) params.get(chapterId+"_"+stageId);
				}
				// Run time minus paused time. It is written only when it beats the stored value.
				long gameTime = stopGameTime - startGameTime - nonGameTime ;
				if (gameTime < oldTime) {
					params.put(chapterId+"_"+stageId, gameTime);
					PersistManager.saveParams(manager.activity, "scores", params);
					Log.i(this.getClass().getSimpleName(),chapterId+"_"+stageId+":GAME_TIME -> "+gameTime);
				}
				
				// Each chapter's entry holds a stage number. Clearing stage 1 or 2 raises it by
				// one only when it equals the cleared stage. Clearing stage 3 of chapter 1 or 2
				// raises the next chapter's entry from 0 to 1.
				Map<String, Object> unlocked = PersistManager.loadParams(manager.activity, "unlocked");
				int currentUnlockedStage = (Integer) unlocked.get(chapterId+"");
				if (stageId==1) {
					if (currentUnlockedStage==1) {
						unlocked.put(chapterId+"", 2);
					}
					
				} else if (stageId==2) {
					if (currentUnlockedStage==2) {
						unlocked.put(chapterId+"", 3);
					}
				} else if (stageId==3) {
					if (chapterId<3) {
						int nextUnlockedStage = (Integer) unlocked.get((chapterId+1)+"");
						if (nextUnlockedStage==0) {
							unlocked.put((chapterId+1)+"", 1);
						}
					}
				}
				PersistManager.saveParams(manager.activity, "unlocked", unlocked);
				// The switch comes after both saves, so the Next handler in touchUp later reads
				// the updated unlocked map.
				manager.view.setNextScreen(gameScreen);
			}
		}
	}
	
	/**
	 * Reveals tutorial prompts on a schedule of tutorialTime, which updateArrow advances:
	 * girlfriend frame after 1 s, its arrow after 2 s, seduced frame after 4.5 s, its arrow after
	 * 5.5 s, quit button after 8 s. Flags are only ever set, so a tap that forces them on stays in
	 * effect.
	 */
	private void updateTutorial(int delta) {
		if (tutorialTime > 1000) {
			showGfFrame = true;
		} 
		if (tutorialTime > 2000) {
			showGfArrow = true;
		}
		if (tutorialTime > 4500) {
			showSFrame = true;
		}
		if (tutorialTime > 5500) {
			showSArrow = true;
		}
		if (tutorialTime > 8000){
			showQuit = true;
		}
	}
	 
	/**
	 * Every 100 ms the sine phase steps by 0.5 rad, so a full bob takes about 12.6 steps, a little
	 * over 1.2 seconds.
	 */
	private void updateArrow(int delta){
		arrowUpdateTime += delta;
		tutorialTime += delta;
		if (arrowUpdateTime > 100) {
			arrowUpdateTime = 0;
			sinX += 0.5;
			arrowPos = (int)Math.floor(Math.sin(sinX)*10);
		}
	}
	
	/**
	 * Spins the marker 5 degrees every 50 ms, about 100 degrees a second. The angle wraps to 0 at
	 * each multiple of 360.
	 */
	private void updateHotspotMarker(int delta) {
		lastAngleTime += delta;
		if (lastAngleTime > 50){
			lastAngleTime = 0;
			currentAngle += 5;
			if (currentAngle % 360 == 0) {
				currentAngle = 0;
			}
		}
	}
	
	/**
	 * Loses the level when the finger is on the hotspot while watching is set. It reconfigures the
	 * GAME screen to the failed phase, carrying the start time, paused time and points. It returns
	 * true so update skips scoring for that frame.
	 */
	private boolean updateWatching(int delta) {
		boolean toReturn = false;
		if (touchDowned && watching) {
			GameScreen gameScreen = (GameScreen) manager.getScreen(GameManager.GAME);
			gameScreen.configureLevel(chapterId, stageId, GameScreen.PHASE_GAME_FAILED);
			gameScreen.startGameTime = startGameTime;
			gameScreen.nonGameTime = nonGameTime;
			gameScreen.points = points;
			manager.view.setNextScreen(gameScreen);
			toReturn = true;
		} 
		return toReturn;
	}
	
	/**
	 * Reveals one more intro element each second, all five by just over five seconds.
	 */
	private void updateShowHotspots(int delta) {
		showHotspotTime += delta;
		
		if (showHotspotTime > 1000){
			sh1 = true;
		} 
		if (showHotspotTime > 2000){
			sh2 = true;
		} 
		if (showHotspotTime > 3000){
			sh3 = true;
		} 
		if (showHotspotTime > 4000){
			sh4 = true;
		} 
		if (showHotspotTime > 5000){
			sh5 = true;
		} 
	}
	
	/**
	 * Dispatches on phase. The paused phase has no branch, so the sprite, digits and scoring all
	 * hold still while paused.
	 */
	@Override
	public void update(int delta) {
		if (phase == PHASE_TUTORIAL) {
			updateArrow(delta);
			updateTutorial(delta);	
		} else if (phase == PHASE_SHOW_HOTSPOT) {
			updateHotspotMarker(delta);
			updateShowHotspots(delta);
		} else if (phase == PHASE_GAME) {
			updateHotspotMarker(delta);
			digits.update(delta);
			// The sprite is started on the first play frame rather than in init.
			if (!girlfriend.isStarted()) {
				girlfriend.start();
			}
			girlfriend.update(delta);
			boolean failed = updateWatching(delta);
			if (!failed) {
				updatePoints(delta);
			}
		} else if (phase == PHASE_GAME_SUCCEEDED) {
			digits.update(delta);
			if (playWin) {
				playWin = false;
				if (manager.soundEnabled) {
					manager.playSound(manager.win);
				}
			}
		} else if (phase == PHASE_GAME_FAILED) {
			if (playLost) {
				playLost = false;
				if (manager.soundEnabled) {
					manager.playSound(manager.lost);
				}
			}
		}
	}
	
	@Override
	public void input() {	
	}

	private void drawBackground(Canvas canvas) {
		canvas.drawBitmap(background,0,0,null);
	}
	
	/**
	 * Slides hudValue right under a clip that starts at the time frame's right edge, so the
	 * visible bar ends at timeFrame width + bar width × points / MAX_POINTS. For example, a 200 px
	 * bar at 50 points shows only its right 100 px.
	 */
	private void drawHud(Canvas canvas) {
		canvas.save();
		canvas.clipRect(timeFrame.getWidth(), 0, twidth, hudValue.getHeight());
		int modifier = hudValue.getWidth()*points / MAX_POINTS;
		canvas.drawBitmap(hudValue, timeFrame.getWidth() - hudValue.getWidth() + modifier, 0, null);
		canvas.restore();
		canvas.drawBitmap(timeFrame, 0, 0, null);
		canvas.drawBitmap(hudFrame, timeFrame.getWidth(), 0, null);
		// The intro creates digits but does not draw them. Pause reuses the play phase's digits.
		if (phase==PHASE_GAME|| phase==PHASE_GAME_SUCCEEDED || phase==PHASE_GAME_FAILED || phase == PHASE_PAUSED) {
			digits.draw(canvas, timeFrame.getWidth() * 2/3 , 0);
		}
	}
	
	/**
	 * Background and HUD are already drawn, and the figure uses the same fifteenth-height offset
	 * as the chapter 1 sprite.
	 */
	private void drawTutorial(Canvas canvas) {
		canvas.drawBitmap(tutorialGf,0,(int)theight/15,null);
		
		if (showGfFrame) {
			canvas.drawBitmap(gfFrame,twidth - gfFrame.getWidth(),gfFrame.getHeight(),null);
		}
		
		if (showGfArrow) {
			// arrowPos is subtracted here and added for the other arrow, so the two arrows bob in
			// opposite directions.
			canvas.drawBitmap(arrowReversed, twidth/2 - arrow.getWidth()/2 - arrowPos, gfFrame.getHeight() + gfFrame.getHeight()/2 - arrow.getHeight()/2, null);
		}
		
		if (sofa!=null) {
			canvas.drawBitmap(sofa,twidth/2 - sofa.getWidth()/2,theight - sofa.getHeight(),null);
		}
		canvas.drawBitmap(seduced,twidth - seduced.getWidth(), theight - seduced.getHeight(), null);
		
		if (showSFrame) {
			canvas.drawBitmap(seducedFrame,0, theight - seducedFrame.getHeight()*2, null);
		}
		
		if (showSArrow) {
			canvas.drawBitmap(arrow, seducedFrame.getWidth()/2 - arrow.getWidth()/2 + arrowPos, theight - seducedFrame.getHeight()*2 - (arrow.getHeight()*3/2), null);
		}
		
		if (showQuit) {
			canvas.drawBitmap(quitTutorial.bitmap(), quitTutorial.rect().left, quitTutorial.rect().top, null);
		}
	}
	
	/**
	 * Intro overlays in reveal order. Step two marks the first three hotspots, so the stage needs
	 * at least three.
	 */
	private void drawShowHotspots(Canvas canvas){
		
		if (sh1){
			canvas.drawBitmap(touchHerSensitiveSpotsFrame, 0, theight - (3 * touchHerSensitiveSpotsFrame.getHeight()), null);
		} 
		if (sh2){
			drawHotspotMarker(canvas, 0);
			drawHotspotMarker(canvas, 1);
			drawHotspotMarker(canvas, 2);
		} 
		if (sh3){
			canvas.drawBitmap(hsTutorialFrame, hsTutorialFrame.getWidth()/10, theight/10 , null);
		} 
		if (sh4){
			canvas.drawBitmap(avoidBeingCaughtFrame, twidth - avoidBeingCaughtFrame.getWidth(), theight/8 , null);
		} 
		if (sh5){
			canvas.drawBitmap(quitTutorial.bitmap(), quitTutorial.rect().left, quitTutorial.rect().top, null);
		} 
	}
	
	/**
	 * Rotates the canvas about the hotspot centre by currentAngle, sizes the marker to its
	 * intrinsic size centred on that point, and restores so later drawing is not rotated. The
	 * marker drawable is picked by the hotspot's type.
	 */
	private void drawHotspotMarker(Canvas canvas, int hotspotIndex) {
		Hotspot hs = hotspots[hotspotIndex];
		canvas.save();
		canvas.rotate(currentAngle, hs.rect.centerX(), hs.rect.centerY());
		
		Drawable marker = null;
		if (hs.type == Hotspot.EASY) {
			marker=markerEasy;
		} else if (hs.type == Hotspot.MEDIUM) {
			marker=markerMedium;
		} else if (hs.type == Hotspot.HARD){
			marker=markerHard;
		}
		marker.setBounds(hs.rect.centerX()-marker.getIntrinsicWidth()/2, hs.rect.centerY()-marker.getIntrinsicHeight()/2, hs.rect.centerX()+marker.getIntrinsicWidth()/2, hs.rect.centerY()+marker.getIntrinsicHeight()/2);
		
		marker.draw(canvas);
		canvas.restore();
	}
	
	private void drawLose(Canvas canvas) {
		canvas.drawBitmap(loseFrame, twidth/2 - loseFrame.getWidth()/2, theight/2 - loseFrame.getHeight()/2, null);
		canvas.drawBitmap(menu.bitmap(), menu.rect().left, menu.rect().top, null);
		canvas.drawBitmap(replay.bitmap(), replay.rect().left, replay.rect().top, null);
	}
	
	private void drawWin(Canvas canvas) {
		canvas.drawBitmap(winFrame, twidth/2 - winFrame.getWidth()/2, theight/2 - winFrame.getHeight()/2, null);
		canvas.drawBitmap(menu.bitmap(), menu.rect().left, menu.rect().top, null);
		canvas.drawBitmap(next.bitmap(), next.rect().left, next.rect().top, null);
		digits.draw(canvas, twidth/2 + digits.getDigitWidth()*2 , theight/2 + winFrame.getHeight()/4 - digits.getDigitHeight());
		
		// Stars come from the run time net of pauses. The three are one star width apart around
		// the centre and light when the count reaches 1, 2 or 3.
		int stars = DifficultyHelper.calculateStars(stopGameTime - startGameTime - nonGameTime, chapterId, stageId);
		canvas.drawBitmap(stars>=1?activeStar:star,twidth/2 - activeStar.getWidth()/2 - activeStar.getWidth(), theight/2 - winFrame.getHeight()/4, null);
		canvas.drawBitmap(stars>=2?activeStar:star,twidth/2 - activeStar.getWidth()/2,theight/2 - winFrame.getHeight()/4, null);
		canvas.drawBitmap(stars==3?activeStar:star,twidth/2 + activeStar.getWidth()/2,theight/2 - winFrame.getHeight()/4, null);
	}
	
	private void drawPause(Canvas canvas) {
		canvas.drawBitmap(pauseFrame, twidth/2 - pauseFrame.getWidth()/2, theight/2 - pauseFrame.getHeight()/2, null);
		canvas.drawBitmap(cont.bitmap(), cont.rect().left, cont.rect().top, null);
		canvas.drawBitmap(exitToMenu.bitmap(), exitToMenu.rect().left, exitToMenu.rect().top, null);
	}
	
	/**
	 * Draws in scene coordinates after the centring translate, restoring at the end. The order is
	 * background, then HUD, then the phase content. The paused phase shows only the background,
	 * the HUD and the pause panel.
	 */
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(transX, transY);
		drawBackground(canvas);
		drawHud(canvas);
		if (phase == PHASE_TUTORIAL) {
			drawTutorial(canvas);
		}
		if (phase == PHASE_SHOW_HOTSPOT) {
			girlfriend.draw(canvas, 0);
			if (sofa!=null) {
				canvas.drawBitmap(sofa,twidth/2 - sofa.getWidth()/2,theight - sofa.getHeight(),null);
			}
			canvas.drawBitmap(seduced,twidth - seduced.getWidth(), theight - seduced.getHeight(), null);
			
			drawShowHotspots(canvas);
		}
		if (phase == PHASE_GAME) {
			girlfriend.draw(canvas);
			if (sofa!=null) {
				canvas.drawBitmap(sofa,twidth/2 - sofa.getWidth()/2,theight - sofa.getHeight(),null);
			}
			canvas.drawBitmap(seduced,twidth - seduced.getWidth(), theight - seduced.getHeight(), null);
			
			// During play only the active hotspot is marked, spinning as updateHotspotMarker turns
			// it.
			drawHotspotMarker(canvas, currentHotspotId);
			canvas.drawBitmap(pause.bitmap(), pause.rect().left, pause.rect().top, null);
		}
		if (phase == PHASE_GAME_FAILED) {
			drawLose(canvas);
		}
		if (phase == PHASE_GAME_SUCCEEDED) {
			drawWin(canvas);
		}
		if (phase == PHASE_PAUSED) {
			drawPause(canvas);
		}
		canvas.restore();
	}

	/**
	 * Back pauses only during play and starts timing the pause. In any other phase it does nothing
	 * here.
	 */
	@Override
	public void onBackPressed() {
		if (phase == GameScreen.PHASE_GAME) {
			phase = GameScreen.PHASE_PAUSED;
			startNonGameTime = System.currentTimeMillis();
		}
	}

	/**
	 * Down events only press buttons or force the intro content to show. The action happens in
	 * touchUp if the button is still pressed.
	 */
	@Override
	protected void touchDown(int x, int y) {
		// Buttons and hotspots are placed in the scene, which draw shifts by transX and transY.
		x -= transX;
		y -= transY;
		if (phase == PHASE_TUTORIAL) {
			// Ends the timed reveal, so every prompt and the quit button show at once and the same
			// tap can press quit.
			tutorialTime = Long.MAX_VALUE;
			showQuit = true;
			showSFrame = true;
			showSArrow = true;
			showGfFrame = true;
			showGfArrow = true;
			if (quitTutorial.rect().contains(x, y)&&showQuit) {
				quitTutorial.setPressed(true);
			}
		}
		if (phase == PHASE_SHOW_HOTSPOT) {
			// A tap in the intro reveals everything at once, including the continue button.
			sh5 = true;
			sh4 = true;
			sh3 = true;
			sh2 = true;
			sh1 = true;
			if (quitTutorial.rect().contains(x, y)) {
				quitTutorial.setPressed(true);
			}
		}
		if (phase == PHASE_GAME) {
			if (pause.rect().contains(x, y)) {
				pause.setPressed(true);
			}
		}
		if (phase == PHASE_GAME_SUCCEEDED) {
			if (menu.rect().contains(x, y)) {
				menu.setPressed(true);
			} else if (next.rect().contains(x, y)) {
				next.setPressed(true);
			}
		} 
		if (phase == PHASE_GAME_FAILED) {
			if (menu.rect().contains(x, y)){ 
				menu.setPressed(true);
			} else if (replay.rect().contains(x, y)){
				replay.setPressed(true);
			}
		} 
		if (phase == PHASE_PAUSED) {
			if (cont.rect().contains(x, y)) {
				cont.setPressed(true);
			} 
			if (exitToMenu.rect().contains(x, y)) {
				exitToMenu.setPressed(true);
			} 
		}
	}

	/**
	 * Acts on buttons pressed in touchDown, so it needs no offset. When pause switches to
	 * PHASE_PAUSED here, the paused block below runs in the same call but finds its buttons
	 * unpressed, since they are pressed only in the paused phase.
	 */
	@Override
	protected void touchUp(int x, int y) {
		if (phase==PHASE_TUTORIAL) {
			if (quitTutorial.isPressed()) {
				quitTutorial.setPressed(false);
				GameScreen gameScreen = (GameScreen) manager.getScreen(GameManager.GAME);
				gameScreen.configureLevel(chapterId, stageId, GameScreen.PHASE_SHOW_HOTSPOT);
				// The intro stamps a start time, and init in the play phase stamps it again when
				// play begins.
				gameScreen.startGameTime = System.currentTimeMillis();
				manager.view.setNextScreen(gameScreen);
			}
		}
		if (phase==PHASE_SHOW_HOTSPOT) {
			if (quitTutorial.isPressed()) {
				quitTutorial.setPressed(false);
				GameScreen gameScreen = (GameScreen) manager.getScreen(GameManager.GAME);
				gameScreen.configureLevel(chapterId, stageId, GameScreen.PHASE_GAME);
				manager.view.setNextScreen(gameScreen);
			}
		}
		if (phase == PHASE_GAME) {
			// Lifting the finger stops scoring at once.
			touchDowned = false;
			if (pause.isPressed()) {
				pause.setPressed(false);
				phase = PHASE_PAUSED;
				startNonGameTime = System.currentTimeMillis();
			}
		}
		if (phase == PHASE_GAME_SUCCEEDED) {
			if (menu.isPressed()) {
				menu.setPressed(false);
				manager.view.setNextScreen(manager.getScreen(GameManager.SELECTION_SCREEN));
			} else if (next.isPressed()) {
				// Next goes straight into play for stages 1 and 2. After stage 3 it returns to the
				// selection menu, which is told to notify the player when a new chapter has just
				// opened or when the last chapter is done.
				if (stageId < 3) {
					// Stages 1 and 2 lead straight into play for the next stage, skipping the
					// tutorial and intro.
					GameScreen gameScreen = (GameScreen) manager.getScreen(GameManager.GAME);
					gameScreen.configureLevel(chapterId, stageId+1, GameScreen.PHASE_GAME);
					manager.view.setNextScreen(gameScreen);
				} else if (stageId == 3) {
					Map<String, Object> unlocked = PersistManager.loadParams(manager.activity, "unlocked");
					SelectionMenu selectionMenu = (SelectionMenu) manager.getScreen(GameManager.SELECTION_SCREEN);
					if (chapterId<3) {
						int nextUnlockedStage = (Integer) unlocked.get((chapterId+1)+"");
						Log.i(this.getClass().getSimpleName(), "NEXT->nextUnlockedStage->"+nextUnlockedStage);
						// A stored 1 for the next chapter triggers the new-chapter notice. After
						// chapter 3 the end-of-game notice is used instead.
						if (nextUnlockedStage==1) {
							selectionMenu.setNotify(true);
							selectionMenu.setNotifyType(SelectionMenu.NOTIFY_NEW_CHAPTER);
						}
					} else {
						selectionMenu.setNotify(true);
						selectionMenu.setNotifyType(SelectionMenu.NOTIFY_END_GAME);
					}
					manager.view.setNextScreen(selectionMenu);
				}
			}
		}
		if (phase == PHASE_GAME_FAILED) {
			if (menu.isPressed()) {
				menu.setPressed(false);
				manager.view.setNextScreen(manager.getScreen(GameManager.SELECTION_SCREEN));
			} else if (replay.isPressed()) {
				GameScreen gameScreen = (GameScreen) manager.getScreen(GameManager.GAME);
				// Replaying chapter 1 stage 1 repeats the hotspot intro; other levels restart play
				// directly.
				if (chapterId==1&&stageId==1) {
					gameScreen.configureLevel(chapterId, stageId, GameScreen.PHASE_SHOW_HOTSPOT);
				} else {
					gameScreen.configureLevel(chapterId, stageId, GameScreen.PHASE_GAME);
				}
				manager.view.setNextScreen(gameScreen);
			}
		}
		if (phase == PHASE_PAUSED) {
			if (cont.isPressed()) {
				cont.setPressed(false);
				// Resuming changes phase in place, so the same screen keeps its sprite, points and
				// hotspot.
				phase = PHASE_GAME;
				// On resume, the paused span is added to nonGameTime. That value is subtracted
				// from the play time in the score and star calculations.
				nonGameTime += System.currentTimeMillis() - startNonGameTime;
			} 
			if (exitToMenu.isPressed()) {
				exitToMenu.setPressed(false);
				manager.view.setNextScreen(manager.getScreen(GameManager.SELECTION_SCREEN));
			} 
		}
		
	}

	/**
	 * Only movement sets touchDowned, so a press counts once a move event falls inside the current
	 * hotspot, and leaving it stops scoring. The offset is removed because hotspots are in scene
	 * coordinates.
	 */
	@Override
	protected void touchMove(int x, int y) {
		x -= transX;
		y -= transY;
		if (phase == PHASE_GAME) {
			if (hotspots[currentHotspotId].rect.contains(x, y)) {
				touchDowned = true;
			} else {
				touchDowned = false;
			}
		} 
	}

	/**
	 * Read by updateWatching each play frame.
	 */
	public void setWatching(boolean watching) {
		this.watching = watching;
	}
}
