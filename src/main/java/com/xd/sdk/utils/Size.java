package com.xd.sdk.utils;

/**
 * A width and height in pixels.
 */
public class Size {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * True when a side is not positive.
     */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }
}
