package com.velletra.game;

import android.graphics.Rect;

/**
 * Button area with a pressed flag; the image buttons draw from it.
 */
public class RectButton {

	/**
	 * rect() returns this same Rect, so a change made through it moves the button.
	 */
	protected Rect r;
	protected boolean pressed;

	public RectButton(int left, int top, int right, int bottom) {
		r = new Rect(left, top, right, bottom);
	}

	public Rect rect() {
		return r;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
}
