/*
 * Stand-in for MPAndroidChart 3.0.x (not served by any registry): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's description text; this app only switches it off.
 */
public class Description extends ComponentBase {
}
