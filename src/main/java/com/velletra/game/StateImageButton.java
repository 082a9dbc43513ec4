package com.velletra.game;

import android.graphics.Bitmap;

/**
 * Image button with normal and selected images; a locked button shows the
 * selected image.
 */
public class StateImageButton extends RectButton {

    /**
     * LOCKED is not read anywhere; a locked button shows the SELECTED image.
     */
    private static final int NORMAL = 0;
    private static final int SELECTED = 1;
    private static final int LOCKED = 2;

    private Bitmap[] bitmaps;
    private boolean locked;

    public StateImageButton(int left, int top, int right, int bottom, boolean locked) {
        super(left, top, right, bottom);
        this.locked = locked;
    }

    public StateImageButton(int left, int top, int right, int bottom, boolean locked, Bitmap[] bitmaps) {
        super(left, top, right, bottom);
        this.locked = locked;
        this.bitmaps = bitmaps;
    }

    public void setStates(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    public Bitmap bitmap() {
        // SELECTED is shown while locked or pressed and NORMAL otherwise, so at least two images
        // are needed.
        return this.locked ? this.bitmaps[SELECTED] : this.pressed ? this.bitmaps[SELECTED] : this.bitmaps[NORMAL];
    }

    /**
     * Factory method; the button size is taken from the first state image.
     */
    public static StateImageButton create(Bitmap[] bitmaps, int x, int y, boolean locked) {
        // The button size comes from bitmaps[0], so the array must be non-empty.
        return new StateImageButton(x, y, x + bitmaps[0].getWidth(), y + bitmaps[0].getHeight(), locked, bitmaps);
    }

    public static StateImageButton create(int width, int height, int x, int y, boolean locked) {
        // This creates a button with no images; call setStates before bitmap(), or it throws.
        return new StateImageButton(x, y, x + width, y + height, locked);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void dispose() {
        this.bitmaps = null;
        this.r = null;
    }
}
