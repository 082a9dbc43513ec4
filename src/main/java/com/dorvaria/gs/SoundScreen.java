/*
 * Asks whether music should play, using yes and no buttons placed over a frame bitmap. touchDown
 * marks the button under the finger. touchUp on a marked button stores the choice under
 * "settings", starts or pauses the music at once and switches to the main menu. The back key ends
 * the process.
 */
package com.dorvaria.gs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.velletra.game.PersistManager;
import com.velletra.game.ScreenObject;
import com.velletra.game.StateImageButton;

import java.util.HashMap;
import java.util.Map;

public class SoundScreen extends AbstractScreen {

	private StateImageButton yes;
	private StateImageButton no;
	private Bitmap soundFrame;
	
	public SoundScreen(GameManager manager, Resources resources, float width,
			float height) {
		super(manager, resources, width, height);
	}

	@Override
	public void init() {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		
		this.soundFrame = BitmapFactory.decodeResource(this.resources, R.drawable.sound_frame, ops);
		
		Bitmap[] yesGfx = new Bitmap[2];
		yesGfx[0] = BitmapFactory.decodeResource(this.resources, R.drawable.yes_btn, ops);
		yesGfx[1] = BitmapFactory.decodeResource(this.resources, R.drawable.yes_btn_select, ops);
		
		// Yes is centred a quarter of the frame width left of screen centre and a quarter of the
		// frame height below it. With an 800x480 view, a 400x200 frame and an 80x40 button, it
		// lands at x = 400-100-40 = 260 and y = 240+50-20 = 270.
		int yesX = (int)(this.width / 2) - this.soundFrame.getWidth() / 4 - yesGfx[0].getWidth() / 2;
		int yesY = (int)(this.height / 2) + this.soundFrame.getHeight() / 4 - yesGfx[0].getHeight() / 2; 
      	yes = new StateImageButton(yesX, yesY, yesX + yesGfx[0].getWidth(), yesY + yesGfx[0].getHeight(), false, yesGfx);
		
		Bitmap[] noGfx = new Bitmap[2];
		noGfx[0] = BitmapFactory.decodeResource(this.resources, R.drawable.no_btn, ops);
		noGfx[1] = BitmapFactory.decodeResource(this.resources, R.drawable.no_btn_select, ops);
		
		// No mirrors yes at a quarter of the frame width right of centre. With the same numbers, x
		// = 400+100-40 = 460 and y is again 270.
		int noX = (int)(this.width / 2) + this.soundFrame.getWidth() / 4 - yesGfx[0].getWidth() / 2;
		int noY = (int)(this.height / 2) + this.soundFrame.getHeight() / 4 - yesGfx[0].getHeight() / 2; 
      	no = new StateImageButton(noX, noY, noX + yesGfx[0].getWidth(), noY + yesGfx[0].getHeight(), false, noGfx);
      	
      	this.screenState = ScreenObject.State.READY;
	}

	@Override
	public void dispose() {
		// The state is marked TO_REMOVE first, and then the frame and both buttons are released.
		this.screenState = ScreenObject.State.TO_REMOVE;
		this.soundFrame = null;
		
		if(no != null) {
			no.dispose();
			no = null;
		}
		
		if(yes != null) {
			yes.dispose();
			yes = null;
		}
	}

	@Override
	public void update(int delta) {
	}

	@Override
	public void draw(Canvas canvas) {
		// The screen is cleared to black first, so the area outside the centred frame shows black.
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(this.soundFrame, 
						  this.width / 2 - this.soundFrame.getWidth() / 2,
						  this.height / 2 - this.soundFrame.getHeight() / 2,
						  null);
		canvas.drawBitmap(this.yes.bitmap(), yes.rect().left, yes.rect().top, null);
		canvas.drawBitmap(this.no.bitmap(), no.rect().left, no.rect().top, null);
	}

	@Override
	public void input() {
		
	}

	@Override
	public void onBackPressed() {
		Log.i(getClass().getSimpleName(), "onBackPressed:About to kill the app ...");
		// Back here ends the whole process with status 0 instead of changing screens.
		System.exit(0);
	}

	@Override
	protected void touchDown(int x, int y) {
		// Because of the else-if, at most one button gets marked, and yes wins where the two
		// overlap.
		if(yes.rect().contains(x, y)) {
			yes.setPressed(true);
		} else if(no.rect().contains(x, y)) {
			no.setPressed(true);
		}
	}

	@Override
	protected void touchUp(int x, int y) {
		// Only a release after a press on one of the buttons saves anything. The release point
		// itself is not checked, and a tap that began elsewhere does nothing.
		boolean save = false;
		if(yes.isPressed()) {
			yes.setPressed(false);
			manager.musicEnabled = true;
			save = true;
		} else if(no.isPressed()) {
			no.setPressed(false);
			manager.musicEnabled = false;
			save = true;
		}
		if(save) {  
			Log.i(getClass().getSimpleName(), "manager.musicEnabled -> " + manager.musicEnabled);
			// A fresh map holds only musicEnabled, and it is saved under the "settings" key.
			Map<String, Object> params =  new HashMap<String, Object>();
			params.put("musicEnabled", manager.musicEnabled);
			PersistManager.saveParams(this.manager.activity, "settings", params);
			// Music follows the new choice right away, before switching to the menu.
			if(manager.musicEnabled) {
				manager.playMusic();
			} else {
				manager.pauseMusic();
			}
			manager.view.setNextScreen(manager.getScreen(GameManager.MENU_SCREEN));
		}
	}

	@Override
	protected void touchMove(int x, int y) {
		
	}

}
