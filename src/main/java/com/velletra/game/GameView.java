/*
 * Runs a fixed-rate game loop on a worker thread that lives from surface creation to surface
 * destruction. Each pass holds the surfaceHolder lock while it swaps in a pending screen: the old
 * screen is disposed and the new one is initialised on a short-lived thread. The pass then updates
 * and draws the current screen, or the progress screen while none is ready. currentScreen and
 * nextScreen are shared by the loop, the init thread and the thread that delivers input and screen
 * requests. Touch and back events go to the current screen unless it is marked TO_REMOVE.
 */
package com.velletra.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Generic surface view that runs the game loop, switches between screens
 * and forwards input to the current screen.
 */
public class GameView extends SurfaceView 
					  implements SurfaceHolder.Callback, Runnable, View.OnTouchListener, View.OnKeyListener {
	
	private static long FRAMES_PER_SECOND = 50L;
	/**
	 * A frame lasts 1000 / 50 = 20 ms; the loop sleeps whatever part of this the update and draw
	 * did not use.
	 */
	private static long BASE_FRAME_DURATION = 1000/FRAMES_PER_SECOND;
	
	private ScreenObject currentScreen = null;
	/**
	 * Holds a screen that has been requested but not yet initialised; it stays set during LOADING
	 * and is cleared together with the assignment to currentScreen.
	 */
	private ScreenObject nextScreen = null;
	private ScreenObject progressScreen;
	
	private Context context;
	private Thread runner;
	
	/**
	 * The thread calling stopView writes this flag and the loop thread reads it, so it must be
	 * volatile for the loop to see the change.
	 */
	private volatile boolean runFlag = true;
	private boolean surfaceCreated = false;
	/**
	 * The length of the previous whole pass in ms, sleep included, which is passed to update as
	 * the elapsed time.
	 */
	private int loopDelta = 0;
	
    public final SurfaceHolder surfaceHolder;
    private FPSCounter counter;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		this.context = context;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);   
		setOnTouchListener(this);
		setOnKeyListener(this);
		
		counter = new FPSCounter();
	}

	public void startView() {
		// A second call does nothing while the thread runs.
		if (runner == null) {
			runner = new Thread(this);
			runFlag = true;
			runner.start();
		}		
	}

	public void stopView() {	
		if (runner != null) {
			runFlag = false;
			try {
				// Waits for the loop to finish its current pass; an interrupt is ignored and the
				// thread reference is dropped anyway.
				runner.join();
			} catch (InterruptedException e) { }
			runner = null;
		}
	}
	
	public void setProgressScreen(ScreenObject progressScreen) {
		this.progressScreen = progressScreen;
	}
	
	public ScreenObject getCurrentScreen() {
		return currentScreen;
	}

	public void setNextScreen(ScreenObject nextScreen) {
		// The screen is stored without taking the lock, and the loop picks it up on its next pass.
		this.nextScreen = nextScreen;
	}

	@Override
	public void run() {
		while (runFlag) {
			long startLoop = System.currentTimeMillis();
			Canvas c = null;	
			long sleepTime = 0;
			if (surfaceCreated) {
				try {
					c = surfaceHolder.lockCanvas();
					synchronized (surfaceHolder) {	
						if (nextScreen != null) {
							if (currentScreen != null) {	
								currentScreen.dispose();
								currentScreen = null;
								Log.i(getClass().getSimpleName(), "CURRENT SCREEN -> NULL ");
								// Only a hint to reclaim the disposed screen's objects before the
								// next screen loads.
								System.gc();
							}
							ScreenObject.State st = nextScreen.getState();
							// The state moves to LOADING before the init thread starts, so later
							// passes, which still see nextScreen set, do not start a second init.
							// Until init finishes, currentScreen stays null and the progress
							// screen is updated and drawn.
							if (st ==   ScreenObject.State.CREATED) {
								nextScreen.setState(ScreenObject.State.LOADING);							
								Log.i(getClass().getSimpleName(), "NEXT SCREEN -> TO INIT ...");
								new Thread() {
									public void run() {
										// init runs off the loop thread, so slow resource loading
										// does not stall drawing; currentScreen is only assigned
										// after init returns, and under the loop's lock together
										// with clearing nextScreen, so no pass sees both set.
										nextScreen.init();											
										synchronized (surfaceHolder) {
											currentScreen = nextScreen;
											nextScreen = null;
										}
										Log.i(getClass().getSimpleName(),  "NEXT SCREEN -> READY. Temp thread to be killed ...");
									}
								}.start();
							}
						}
						long startFrame = System.currentTimeMillis();
						updateView(loopDelta);
						// lockCanvas gives null once the surface is going; that pass draws nothing.
						if (c != null) {
							drawView(c);
						}
						// Only update and draw are timed. With 7 ms of work the loop sleeps 13 ms;
						// with 25 ms the pause is negative and is clamped to no sleep.
						long currentFrameDuration =  System.currentTimeMillis() - startFrame;
						long pause = BASE_FRAME_DURATION - currentFrameDuration; 
						sleepTime = pause >= 0 ? pause : 0;	
					}
				} finally {
					if (c != null) {
						// This sits in the finally block, so the canvas is posted even if update
						// or draw throws.
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			} else {
				try {
					// With no surface the loop polls every 10 ms and skips the frame sleep.
					Thread.sleep(10);
				} catch (InterruptedException e1) { } 
				Log.i(getClass().getSimpleName(), "Surface not created ...");	
			}
			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) { }
			}
			// In the 7 ms example above, about 20 ms is handed to the next update.
			loopDelta = (int) (System.currentTimeMillis() - startLoop);
		}		
	}

	private void updateView(int elapsed) {
		// setProgressScreen must have been called before any pass with no ready current screen,
		// because progressScreen is used here without a null check.
		if(currentScreen != null) {
			if (currentScreen.isReady()) {
				currentScreen.update(elapsed);
			} else {
				progressScreen.update(elapsed);
			}
		} else {
			progressScreen.update(elapsed);
		}		
	}
	
	private void drawView(Canvas c) {	
		// The frame is cleared first, so a screen that draws nothing still shows black.
		c.drawColor(Color.BLACK);
		if(currentScreen != null) {
			if (currentScreen.isReady()) {
				currentScreen.draw(c);
			} else {
				progressScreen.draw(c);
			}
		} else {
			progressScreen.draw(c);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(getClass().getSimpleName(), "surfaceCreated");
		surfaceCreated = true;
		startView();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(getClass().getSimpleName(), "surfaceChanged");
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(getClass().getSimpleName(), "surfaceDestroyed");		
		// stopView clears the flag and waits while the loop thread finishes its current pass and
		// exits; startView can then create a new thread on the next surfaceCreated.
		stopView();
		surfaceCreated = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (currentScreen != null && currentScreen.screenState != ScreenObject.State.TO_REMOVE) {
			currentScreen.onTouch(v, event);		
		}
		
		// Returns true to consume every touch, even when no screen receives it.
		return true;
	}
	
	public void onBackPressed() {
		if (currentScreen != null && currentScreen.screenState != ScreenObject.State.TO_REMOVE) {
			 currentScreen.onBackPressed();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {		

		Log.i(getClass().getSimpleName(), "**** onKey invoked ****");
		Log.i(getClass().getSimpleName(),"keyCode:" + keyCode);
		Log.i(getClass().getSimpleName(),"event:" + event.toString());
		Log.i(getClass().getSimpleName(),"event.action:" + event.getAction());
		Log.i(getClass().getSimpleName(),"event.keyCode:" + event.getKeyCode());
		// Keys, back included, are only logged and consumed here; onBackPressed is the separate
		// path that reaches the screen.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Log.i(getClass().getSimpleName(),"Back button pressed");
		}
		
		return true;
	}
	
}
