/*
 * Runs the chapter-select screen. init reads the stored map under "unlocked", builds three chapter
 * views from it and from star counts, and places a back button. touchDown marks the back button
 * and passes the point to each chapter. touchUp then either returns to the main menu or configures
 * the game screen with the chosen chapter and stage. notify and notifyType should be set before
 * init, because init decodes the overlay bitmaps only when notify is already true. When notify is
 * set, an overlay stays for a second and then fades. Once the end-game fade finishes, the main
 * menu opens in free-games mode.
 */
package com.dorvaria.gs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.velletra.game.PersistManager;
import com.velletra.game.ScreenObject;
import com.velletra.game.StateImageButton;

import java.util.HashMap;
import java.util.Map;

public class SelectionMenu extends AbstractScreen {

	public static final int NOTIFY_NEW_CHAPTER = 0;
	public static final int NOTIFY_END_GAME = 1;
	
	/**
	 * While true, update runs the fade and draw shows the overlay. update clears it when alpha
	 * reaches 0.
	 */
	private boolean notify = false;
	private int notifyType;
	/**
	 * Overlay opacity. It starts fully opaque at 255 and only update lowers it.
	 */
	private int alpha = 255;
	private long lastAlphaTime = 0;
	/**
	 * Milliseconds the overlay has been shown. The fade begins once this passes 1000.
	 */
	private long showUnlockedTime = 0;
	/**
	 * Lets the notify sound fire once, when the fade begins.
	 */
	private boolean playNotify = true;
	private Paint alphaPaint;
	
	private ChapterScreen[] chapters;
	private Bitmap background;
	private Bitmap label;
	private StateImageButton back;
	private Bitmap newChapterUnlocked;
	private Bitmap casanova;
	
	public SelectionMenu(GameManager manager, Resources resources, float width,
			float height) {
		super(manager, resources, width, height);
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}
	
	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}
	
	@Override
	public void init() {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		this.background = BitmapFactory.decodeResource(this.resources, R.drawable.menu_bg, ops);
		this.label = BitmapFactory.decodeResource(this.resources, R.drawable.chapter_select, ops);
		
		this.chapters = new ChapterScreen[3];
		
		@SuppressWarnings("unchecked")
		Map<String, Object> params = PersistManager.loadParams(manager.activity, "unlocked");
		
		// With no stored map, key "1" gets 1 and keys "2" and "3" get 0. These defaults are saved
		// so the next load finds them.
		if(params == null) {
			params = new HashMap<String, Object>(3);
			params.put("1", 1);
			params.put("2", 0);
			params.put("3", 0);
			PersistManager.saveParams(manager.activity, "unlocked", params);
		}
		
		// Each chapter gets its number, its stored value cast to Integer, and its star count from
		// DifficultyHelper.
		chapters[0] = new ChapterScreen(manager, resources, width, height, 1, (Integer)params.get("1"), DifficultyHelper.getStars(manager.activity, 1));
		chapters[1] = new ChapterScreen(manager, resources, width, height, 2, (Integer)params.get("2"), DifficultyHelper.getStars(manager.activity, 2));
		chapters[2] = new ChapterScreen(manager, resources, width, height, 3, (Integer)params.get("3"), DifficultyHelper.getStars(manager.activity, 3));

		chapters[0].init();
		chapters[1].init();
		chapters[2].init();
		
		Bitmap[] backGfx = new Bitmap[2];
		backGfx[0] = BitmapFactory.decodeResource(resources, R.drawable.back_btn, ops);
		backGfx[1] = BitmapFactory.decodeResource(resources, R.drawable.back_btn_select, ops);
		// The back button sits at the right edge, one button-height above the bottom. With a 480
		// px view and a 60 px button, its top is at 360.
		back = StateImageButton.create(backGfx, (int)width - backGfx[0].getWidth(), (int)height - backGfx[0].getHeight() * 2, false);
		
		this.label = BitmapFactory.decodeResource(this.resources, R.drawable.chapter_select, ops);
		
		if(this.notify) {
			this.newChapterUnlocked = BitmapFactory.decodeResource(resources, R.drawable.new_chapter_unlocked, ops);
			this.casanova = BitmapFactory.decodeResource(resources, R.drawable.end_frame, ops);
		}	
		alphaPaint = new Paint();
		
		this.screenState = ScreenObject.State.READY;
	}

	@Override
	public void dispose() {
		// The state is set to TO_REMOVE before resources are released.
		this.screenState = ScreenObject.State.TO_REMOVE;
		this.background = null;
		this.label = null;
		
		if(chapters != null) {
			for(int i = 0; i < chapters.length; i ++) {
				chapters[i].dispose();
			}
		}
		
		if(back != null) {
			back.dispose();
			back = null;
		}
		
		this.chapters = null;
		this.newChapterUnlocked = null;
		
	}

	@Override
	public void update(int delta) {
		// For the first 1000 ms the overlay stays opaque. After that, alpha drops by 8 each time
		// more than 50 ms have built up. From 255 this takes 32 steps (255 minus 31 times 8 is 7,
		// and the next step clamps -1 to 0), so the fade lasts at least about 1.6 s.
		if(notify) {
			showUnlockedTime += delta;
			if(showUnlockedTime > 1000) {
				lastAlphaTime += delta;
				if(lastAlphaTime > 50) {
					lastAlphaTime = 0;
					alpha -= 8;
					if(alpha <= 0) {
						alpha = 0;
						notify = false;
						// After the end-game fade, control goes to the menu in FREE_GAMES mode. A
						// new-chapter fade just leaves this menu showing.
						if(notifyType == NOTIFY_END_GAME) {						
							MainMenu mm = (MainMenu)manager.getScreen(GameManager.MENU_SCREEN);
							mm.setMode(MainMenu.FREE_GAMES);
							manager.view.setNextScreen(mm);
						}
					}
					alphaPaint.setAlpha(alpha);
					
				}
				// The sound is tried on the first update past the 1000 ms mark. The flag is
				// cleared even when sound is off, so it is never tried again.
				if(playNotify) {
					playNotify = false;
					if(manager.soundEnabled) {
						manager.playSound(manager.notifySound);
					}
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(this.background, 
				this.width / 2 - this.background.getWidth() / 2,
				this.height / 2 - this.background.getHeight() / 2,
				null);
		
		// The label's top is placed at a distance of its own height from the top edge.
		canvas.drawBitmap(this.label, 
						  this.width / 2 - this.label.getWidth() / 2,
						  this.label.getHeight(),
						  null);
		
		for(int i = 0; i < chapters.length; i ++) {
			chapters[i].draw(canvas);
		}
		canvas.drawBitmap(this.back.bitmap(), this.back.rect().left, this.back.rect().top, null);
		
		// The overlay is drawn last, over the chapters and the back button, using the fading
		// paint.
		if(notify) {
			if(notifyType == NOTIFY_END_GAME) {
				if(casanova != null) {
					canvas.drawBitmap(this.casanova,
							  		  this.width / 2 - this.casanova.getWidth() / 2,
							  		  this.height / 2 - this.casanova.getHeight() / 2,
							  		  alphaPaint);
				}
			} else if(notifyType == NOTIFY_NEW_CHAPTER) {
				if(this.newChapterUnlocked != null) {
					canvas.drawBitmap(this.newChapterUnlocked,
							  		  this.width / 2 - this.newChapterUnlocked.getWidth() / 2,
							  		  this.height / 2 - this.newChapterUnlocked.getHeight() / 2,
							  		  alphaPaint);
				}
			}
		}
	}

	@Override
	public void input() {
		
	}

	@Override
	public void onBackPressed() {
		manager.view.setNextScreen(manager.getScreen(GameManager.MENU_SCREEN));
	}

	@Override
	protected void touchDown(int x, int y) {
		// The back button and every chapter see the same touch. touchUp acts on whichever then
		// reports a press or a selection.
		if(this.back.rect().contains(x, y)) {
			this.back.setPressed(true);
		}
		for(int i = 0; i < chapters.length; i ++) {
			chapters[i].stageTouched(x, y);
		}
	}

	@Override
	protected void touchUp(int x, int y) {
		// Back fires on any release after a press that began on it, wherever the finger lifts.
		if(this.back.isPressed()) {
			this.back.setPressed(false);
			manager.view.setNextScreen(manager.getScreen(GameManager.MENU_SCREEN));
		}
		
		// Chapters are checked in order, and the first one to report a stage other than -1 starts
		// it. The break keeps later chapters from also setting the next screen.
		for(int i = 0; i < chapters.length; i ++) {
			int stage = chapters[i].stageSelected(x, y);
			if(stage == -1) {
				Log.i(getClass().getSimpleName(), "CHAPTER -> " + (i + 1) + " | " + "NO UNLOCKED STAGE SELECTED");
				continue;
			} else {
				Log.i(getClass().getSimpleName(), "CHAPTER -> " + (i + 1) + " | " + "STAGE -> " + stage);
				GameScreen gs = (GameScreen)manager.getScreen(GameManager.GAME);
				// the first stage of the first chapter starts in tutorial mode
				if(((i + 1) == 1) && (stage == 1)) {
					gs.configureLevel(i + 1, stage, GameScreen.PHASE_TUTORIAL);
				} else {
					gs.configureLevel(i + 1, stage, GameScreen.PHASE_GAME);
				}
				manager.view.setNextScreen(gs);
				break;
			}
		}
	}

	@Override
	protected void touchMove(int x, int y) {
		
	}

}
