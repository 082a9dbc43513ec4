/*
 * Shows a loading animation in which a fill bitmap slides through a window the size of the frame
 * bitmap, with the frame drawn on top. update moves the offset on a timer and draw uses it. init
 * must run before update or draw, because both read the decoded bitmaps.
 */
package com.dorvaria.gs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.velletra.game.ScreenObject;

public class ProgressScreen extends ScreenObject {

	private Bitmap bar;
	private Bitmap value;
	private int elapsedTime = 0;
	/**
	 * Horizontal offset of the fill in pixels. update keeps it from 0 to the fill width minus one.
	 */
	private int x = 0;
	
	public ProgressScreen(Resources resources, float width, float height) {
		super(resources, width, height);
	}

	@Override
	public void init() {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		this.bar = BitmapFactory.decodeResource(resources, R.drawable.loading_frame, ops);
		this.value = BitmapFactory.decodeResource(resources, R.drawable.loading_center, ops);
	}

	@Override
	public void dispose() {
		bar = null;
		value = null;
	}

	@Override
	public void update(int delta) {
		elapsedTime += delta;
		// A step needs more than 20 ms of summed deltas, and the reset drops the excess. With a 16
		// ms delta the offset steps every second frame, at 32 ms.
		if(elapsedTime > 20) {
			elapsedTime = 0;
			x ++;
			if(x >= value.getWidth()) {
				x = 0;
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.save();
		// The clip matches the frame's bounds, so the fill shows only inside it. save and restore
		// keep this clip off the frame drawn afterwards.
		canvas.clipRect(width / 2 - bar.getWidth() / 2, 
						height / 2 - bar.getHeight() / 2,
						width / 2 + bar.getWidth() / 2, 
						height / 2 + bar.getHeight() / 2);
		
		// The fill starts one full fill-width left of the frame's left edge and moves right by x.
		// With a 100 px fill, x=0 leaves it wholly outside the clip, and x=99 brings its right
		// edge 99 px into the frame before it wraps to 0.
		canvas.drawBitmap(value, width / 2 - bar.getWidth() / 2 - value.getWidth() + x, 
				 height / 2 - bar.getHeight() / 2, null);
		canvas.restore();
		
		canvas.drawBitmap(bar, width / 2 - bar.getWidth() / 2, height / 2 - bar.getHeight() / 2, null);
	}

	@Override
	public void input() {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void touchDown(int x, int y) {
	}

	@Override
	protected void touchUp(int x, int y) {
	}

	@Override
	protected void touchMove(int x, int y) {
	}
}
