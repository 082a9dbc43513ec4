/*
 * Runs a timed splash sequence from the frame time it adds up: update turns two display flags on
 * and off at fixed thresholds, and draw paints whichever logo is flagged, centred on black. When
 * the sequence ends, or on the first touch, the screen asks the manager for the sound screen once.
 * init must run before draw, because draw reads both bitmaps.
 */
package com.dorvaria.gs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.velletra.game.ScreenObject;

/**
 * Splash sequence: the vendor logo shows for the first second, then a 200 ms black gap, then the
 * game logo until 3 seconds, then the screen asks the manager for the sound screen.
 */
public class SplashScreen extends AbstractScreen {
	private boolean showVendorLogo = true;
	private boolean showGameLogo = false;
	private long elapsedSplashTime = 0;
	private boolean goToMenu = false;
	private boolean nextScreenSet = false;
	private Bitmap vendorLogo;
	private Bitmap gameLogo;
	public SplashScreen(GameManager manager, Resources resources, float width,
			float height) {
		super(manager, resources, width, height);
	}

	@Override
	public void init() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks the decoder for bitmaps whose pixel memory the system may reclaim when memory is
		// short.
		options.inPurgeable = true;

		vendorLogo = BitmapFactory.decodeResource(resources,
				R.drawable.chilli_logo, options);
		gameLogo = BitmapFactory.decodeResource(resources,
				R.drawable.game_logo, options);
		// The screen is marked READY only after both bitmaps are decoded.
		this.screenState = ScreenObject.State.READY;
	}

	@Override
	public void dispose() {
		this.screenState = ScreenObject.State.TO_REMOVE;
		vendorLogo = null;
		gameLogo = null;
	}

	@Override
	public void update(int elapsed) {
		elapsedSplashTime += elapsed;
		// The thresholds are strict, so at exactly 1000 ms the vendor logo is still shown.
		if (elapsedSplashTime > 1000) {
			showVendorLogo = false;
		}
		if (elapsedSplashTime > 1200) {
			showGameLogo = true;	
		}
		// goToMenu never turns back off, so every later update reaches the check below and only
		// nextScreenSet stops a repeat request.
		if (elapsedSplashTime > 3000) {
			showGameLogo = false;
			goToMenu = true;
		}
		// nextScreenSet is shared with touchDown, so whichever comes first, the timeout or a tap,
		// makes the single request.
		if (goToMenu && !nextScreenSet) {
			nextScreenSet = true;
			manager.view.setNextScreen(manager.getScreen(GameManager.SOUND_SCREEN));
		}
	}

	@Override
	public void draw(Canvas c) {
		if (showVendorLogo) {
			c.drawColor(Color.BLACK);
			c.drawBitmap(vendorLogo,
					width / 2 - vendorLogo.getWidth() / 2, height / 2
							- vendorLogo.getHeight() / 2, null);
		}
		// After 3000 ms neither flag is set and this method draws nothing.
		if (showGameLogo) {
			c.drawColor(Color.BLACK);
			c.drawBitmap(gameLogo,
					width / 2 - gameLogo.getWidth() / 2, height / 2
							- gameLogo.getHeight() / 2, null);		
		}	
	}

	@Override
	protected void touchDown(int x, int y) {		
		// A tap skips the rest of the sequence.
		if (!nextScreenSet) {
			nextScreenSet = true;
			manager.view.setNextScreen(manager.getScreen(GameManager.SOUND_SCREEN));
		}
	}
	
	protected void touchMove(int x, int y) {		
	}

	protected void touchUp(int x, int y) {
	}
	public void onBackPressed() {		
	}
	public void input() { }
}
