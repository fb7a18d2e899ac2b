/*
 * Stand-in for MPAndroidChart 3.0.x (not served by any registry): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the labels of the x axis, each through {@link #drawLabel}.
 */
public class XAxisRenderer {

    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Draws the axis' labels for the values from min to max on screen: the label count spread
     * evenly, at the top or the bottom of the content as the axis' position says.
     */
    public void renderAxisLabels(Canvas c, float min, float max) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        float offset = Utils.convertDpToPixel(4f);
        float y;
        MPPointF anchor;
        switch (mXAxis.getPosition()) {
            case BOTTOM_INSIDE:
                y = mViewPortHandler.contentBottom() - offset;
                anchor = new MPPointF(0.5f, 1.0f);
                break;
            case TOP_INSIDE:
                y = mViewPortHandler.contentTop() + offset;
                anchor = new MPPointF(0.5f, 0f);
                break;
            case BOTTOM:
                y = mViewPortHandler.contentBottom() + offset;
                anchor = new MPPointF(0.5f, 0f);
                break;
            default:
                y = mViewPortHandler.contentTop() - offset;
                anchor = new MPPointF(0.5f, 1.0f);
                break;
        }
        int count = mXAxis.getLabelCount();
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            pts[i * 2] = min + (max - min) * i / (count - 1);
        }
        float[] values = pts.clone();
        mTrans.pointValuesToPixel(pts);
        for (int i = 0; i < count; i++) {
            drawLabel(c, mXAxis.getFormattedLabel(values[i * 2]), pts[i * 2], y, anchor, 0f);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor,
                             float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
