/*
 * Starts the game: it records the display size in static fields, builds the GameManager from it,
 * installs a progress screen and queues the splash screen on the GameView. The lifecycle callbacks
 * route back presses to the view and pause, resume or release the manager's audio.
 */
package com.dorvaria.gs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.velletra.game.GameView;

public class GirlSeducerActivity extends Activity {


	private GameManager manager;

	public static float DISP_WIDTH;
	public static float DISP_HEIGHT;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// These statics must be set before the GameManager below is built, because its hotspot
		// scaling reads them during construction.
		DISP_WIDTH = display.getWidth();
		DISP_HEIGHT = display.getHeight();
		setContentView(R.layout.main);
		GameView gameView = findViewById(R.id.gameview);
		
		manager = new GameManager(getResources(), this, gameView, DISP_WIDTH, DISP_HEIGHT);
	
		ProgressScreen ps = new ProgressScreen(getResources(), DISP_WIDTH, DISP_HEIGHT);
		ps.init();
		
		gameView.setProgressScreen(ps);
		
		gameView.setNextScreen(manager.getScreen(GameManager.SPLASH));
	}

	@Override
	public void onBackPressed() {
		if (manager != null) {
			if (manager.view != null) {
				manager.view.onBackPressed();
			} else {
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}


	@Override
	protected void onPostResume() {
		super.onPostResume();
		// soundEnabled is forced true on every resume, whatever value was loaded from settings.
		// Music restarts only when the current screen is past the splash, progress and sound
		// screens, and any error here is silently swallowed.
		manager.soundEnabled = true;
		try{
			if(manager.view.getCurrentScreen() != null && !(manager.view.getCurrentScreen() instanceof SplashScreen)){
				if(!(manager.view.getCurrentScreen() instanceof ProgressScreen)){
					if(!(manager.view.getCurrentScreen() instanceof SoundScreen)){
						if(manager.musicEnabled){
							manager.playMusic();
						}
					}
				}
			}
		}catch(Throwable t){
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(manager.musicEnabled){
			manager.pauseMusic();
		}
		// Turning effects off here makes playSound return without playing while the activity is
		// paused.
		manager.soundEnabled = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.killMusic();
	}
	
}
