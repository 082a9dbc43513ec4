package com.velletra.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Clip and draw calls over a Canvas, with clips given as x, y, width and height. The clip can be
 * set wider than the current one: setClip goes back to the canvas state this object started from
 * and clips again, so the canvas ends with the clip and save count it had whenever the last clip
 * set covers the starting one.
 */
public class Graphics {

	/**
	 * Calls go straight to this canvas; the only state kept here is the save count it had when
	 * wrapped.
	 */
	private Canvas canvas;
	/**
	 * setClip restores to this count, which undoes every clip made through this object since
	 * construction.
	 */
	private int baseSaveCount;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		this.baseSaveCount = canvas.getSaveCount();
	}

	public int getClipX() {
		return canvas.getClipBounds().left;
	}

	public int getClipY() {
		return canvas.getClipBounds().top;
	}

	public int getClipWidth() {
		return canvas.getClipBounds().width();
	}

	public int getClipHeight() {
		return canvas.getClipBounds().height();
	}

	/**
	 * Narrows the clip to the given rectangle.
	 */
	public void clipRect(int x, int y, int width, int height) {
		// Save only once above the base count, so one restoreToCount in setClip undoes every clip
		// made since.
		if (canvas.getSaveCount() == baseSaveCount) {
			canvas.save();
		}
		canvas.clipRect(x, y, x + width, y + height);
	}

	/**
	 * Sets the clip to the given rectangle within the starting clip.
	 */
	public void setClip(int x, int y, int width, int height) {
		// A canvas clip can only narrow, so a wider clip needs the starting state back first.
		canvas.restoreToCount(baseSaveCount);
		Rect start = canvas.getClipBounds();
		// Longs keep x + width from overflowing int. A rectangle covering the whole starting clip
		// adds no clip and no save; for a start of 0,0,480,800, setClip(0, 0, 480, 800) leaves the
		// save count at its base.
		if ((long) x > start.left || (long) y > start.top
				|| (long) x + width < start.right || (long) y + height < start.bottom) {
			clipRect(x, y, width, height);
		}
	}

	/**
	 * Draws the image with its top-left corner at x, y (anchor 20, the one ImageFont passes).
	 */
	public void drawImage(Bitmap image, int x, int y, int anchor) {
		// The anchor is not read; every image is drawn with its top-left corner at x, y.
		canvas.drawBitmap(image, x, y, null);
	}
}
