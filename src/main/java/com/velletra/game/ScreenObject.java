/*
 * Base for a game screen that receives its view's touch and key events and leaves the game-loop
 * steps input, update and draw to subclasses. The screen size and resources passed to the
 * constructor are kept for subclasses, and the lifecycle state starts at CREATED; isReady is true
 * only while the state is READY. onTouch sends down, up and move actions to the abstract touch
 * handlers, with coordinates cut to whole pixels. It consumes every touch event, while onKey
 * consumes none.
 */
package com.velletra.game;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Abstract screen object that gets the screen context and processes the
 * interactions with screen.
 */
public abstract class ScreenObject implements View.OnTouchListener, View.OnKeyListener {
	public static enum State {
		CREATED, LOADING, READY, TO_REMOVE
	}

	protected State screenState;

	protected Resources resources;

	protected float width;
	protected float height;

	public ScreenObject(Resources resources, float screenWidth, float screenHeight) {
		this.width = screenWidth;
		this.height = screenHeight;
		this.resources = resources;

		this.screenState = State.CREATED;
	}

	public abstract void onBackPressed();

	public abstract void init();

	public abstract void dispose();

	/* Main game steps */

	public abstract void input();

	public abstract void update(int delta);

	public abstract void draw(Canvas c);

	public boolean isReady() {
		return screenState == State.READY;
	}

	public State getState() {
		return screenState;
	}

	public void setState(State state) {
		screenState = state;
	}

	/**
	 * A new point on each call, at half the width and height; for example, an 800 by 480 screen
	 * gives (400, 240).
	 */
	public PointF center() {
		return new PointF(this.width / 2f, this.height / 2f);
	}

	protected abstract void touchDown(int x, int y);

	protected abstract void touchUp(int x, int y);

	protected abstract void touchMove(int x, int y);

	/* Listener callbacks */

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDown(eventX, eventY);
			break;
		case MotionEvent.ACTION_UP:
			touchUp(eventX, eventY);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(eventX, eventY);
			break;
		default:
			break;
		}
		// Returning true even for actions that are ignored claims the gesture, so the view keeps
		// delivering its later move and up events.
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

}
