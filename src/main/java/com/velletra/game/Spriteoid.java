package com.velletra.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Very simple class for animations and effect sprites.
 */
public class Spriteoid {

	public static enum Type {
		SINGLE, CYCLIC
	};

	private int currentIndex;
	private long lastUpdateTime;
	private long interval;
	private Bitmap[] sprites;
	private Type type;
	private Paint alphaPaint;
	private boolean once;

	private boolean started;

	public Spriteoid(Bitmap[] frames, Type type, long intervalTime) {
		this.currentIndex = 0;
		this.lastUpdateTime = 0;
		this.once = true;
		this.started = false;
		this.sprites = frames;
		this.type = type;
		this.interval = intervalTime;
		this.alphaPaint = new Paint();
	}

	/**
	 * For single shot effect objects. Call in main activity update to signal
	 * when single animation is over.
	 */
	public boolean isSingleDone() {
		// once turns false only when a SINGLE animation passes its last frame; reset sets it back.
		return !once;
	}

	/**
	 * Advances the frames by the elapsed time; single animations stop after
	 * the last frame, cyclic ones start over.
	 */
	public void update(int delta) {
		if (started) {
			lastUpdateTime += delta;
			// A frame advances only when the accumulated time is strictly greater than interval,
			// and the time over interval is dropped. With interval 100 and delta 60, the frame
			// changes on every second update.
			if (lastUpdateTime > interval) {
				lastUpdateTime = 0;
				currentIndex++;
				// For SINGLE, currentIndex stays equal to sprites.length, so getCurrentSprite
				// would throw until reset or start.
				if (currentIndex == sprites.length) {
					if (type == Type.SINGLE) {
						started = false;
						once = false;
					} else if (type == Type.CYCLIC) {
						currentIndex = 0;
					}
				}
			}
		}
	}

	public void start() {
		// A finished SINGLE animation cannot restart until reset is called.
		if (!started && once) {
			started = true;
			currentIndex = 0;
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void reset() {
		started = false;
		currentIndex = 0;
		once = true;
	}

	/**
	 * Draw current frame in given position.
	 */
	public void drawSpriteoid(float left, float top, Canvas c) {
		if (started) {
			// A null Paint draws the frame without any paint settings; alphaPaint is not used
			// here.
			c.drawBitmap(sprites[currentIndex], left, top, null);
		}
	}

	public Bitmap getCurrentSprite() {
		return sprites[currentIndex];
	}

	public void dispose() {
		sprites = null;
	}

}
