/*
 * Rectangular button with an optional image: the bitmap constructor sizes the rectangle from the
 * image, while the edge constructor leaves the bitmap null until setBitmap is called.
 */
package com.velletra.game;

import android.graphics.Bitmap;

/**
 * Either static image button or button with width and height
 */
public class SingleImageButton extends RectButton {

    private Bitmap bitmap;

    public SingleImageButton(int left, int top, Bitmap b) {
        super(left, top, left + b.getWidth(), top + b.getHeight());
        this.bitmap = b;
    }

    public SingleImageButton(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }

    public Bitmap bitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap b) {
        this.bitmap = b;
    }

    /**
     * After this, bitmap() returns null and the inherited r is cleared.
     */
    public void dispose() {
        this.bitmap = null;
        r = null;
    }

}
