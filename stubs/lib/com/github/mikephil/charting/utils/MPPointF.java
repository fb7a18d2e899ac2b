/*
 * Stand-in for MPAndroidChart 3.0.x (not served by any registry): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.utils;

/**
 * A point; as an anchor, x and y say which part of a text sits at the drawing point (0 left or
 * top, 0.5 middle, 1 right or bottom).
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
