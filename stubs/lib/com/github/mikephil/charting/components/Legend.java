/*
 * Stand-in for MPAndroidChart 3.0.x (not served by any registry): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/**
 * The legend: one form and label per labelled data set.
 */
public class Legend extends ComponentBase {

    public enum LegendForm {
        NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE
    }

    private LegendForm mForm = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }
}
