/*
 * Counts calls to logFPS over each wall-clock second and draws the count from the last completed
 * second as magenta text at (50, 50). It shows 0 until the first second has passed.
 */
package com.velletra.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FPSCounter {

	private long startTime;
	private int frames;
	private Paint paint;
	private int fps;

	public FPSCounter() {
		startTime = System.nanoTime(); 
		fps = 0;
		frames=0;
		paint = new Paint();
		paint.setColor(Color.MAGENTA);
		paint.setTextSize(20.0f);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void logFPS(Canvas c) {
		frames++;
		if (System.nanoTime() - startTime >= 1000000000L) {
			fps = frames;
			frames = 0;
			startTime = System.nanoTime();
		}
		c.drawText(fps + " FPS", 50, 50, paint);
	}	
}
