/*
 * Stand-in for MPAndroidChart 3.0.x (not served by any registry): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;


/**
 * Draws the data sets of its LineData as lines, with the axes, their grid and labels, and the
 * legend. The LineData is kept by reference: points added to it show at the next draw. With a
 * visible x range, only that much of the data is shown, from the x given to moveViewToX; drag and
 * pinch move and zoom the window when enabled, and fitScreen shows the whole range again.
 */
public class LineChart extends View {

    private LineData mData;
    /**
     * The description is kept but never drawn in this stub, unlike MPAndroidChart, which draws its
     * text in a corner of the chart when it is enabled.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    /**
     * This flag is stored but nothing reads it, so a drag never highlights a value in this stub,
     * unlike MPAndroidChart, which highlights the entry under the finger while dragging.
     */
    private boolean mHighlightPerDragEnabled = true;
    private boolean mDrawGridBackground = false;
    /**
     * The coefficient is stored but never used: the window stops as soon as the finger lifts in
     * this stub, unlike MPAndroidChart, which by default keeps a flung chart moving and slows it
     * by this friction.
     */
    private float mDragDecelerationFrictionCoef = 0.9f;
    private float mExtraBottomOffset = 0f;
    private float[] mCustomViewPortOffsets;

    private float mVisibleXRangeMaximum = Float.NaN;
    /** left edge of the shown x window; NaN: the start of the data */
    private float mViewXStart = Float.NaN;
    private float mScaleX = 1f;
    private float mLastTouchX;
    private ScaleGestureDetector mScaleDetector;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        init(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(1f);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinching zooms only the x range in this stub, and never below the full range;
                // MPAndroidChart with scaling enabled zooms the y axis as well.
                mScaleX = Math.max(1f, mScaleX * detector.getScaleFactor());
                invalidate();
                return true;
            }
        });
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public LineData getLineData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = Utils.convertDpToPixel(offset);
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    /**
     * Takes in the data's new points and extremes and redraws.
     */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    /**
     * Shows the x window that starts at that x.
     */
    public void moveViewToX(float xValue) {
        mViewXStart = xValue;
        invalidate();
    }

    /**
     * Shows the whole x range again, unzoomed.
     */
    public void fitScreen() {
        mScaleX = 1f;
        mViewXStart = Float.NaN;
        invalidate();
    }

    public void resetZoom() {
        mScaleX = 1f;
        invalidate();
    }

    /**
     * Drops a drag in progress.
     */
    public void resetTracking() {
        mLastTouchX = Float.NaN;
    }

    /**
     * The x window on screen: {from, to}.
     */
    public float[] getVisibleXRange() {
        // This stub gives the window's two edges as {from, to}, unlike MPAndroidChart, whose
        // getVisibleXRange gives one float, the width of the visible x range.
        float xMin = mData == null || mData.getEntryCount() == 0 ? 0f : mData.getXMin();
        float xMax = mData == null || mData.getEntryCount() == 0 ? 1f : mData.getXMax();
        float range = (xMax - xMin) / mScaleX;
        if (!Float.isNaN(mVisibleXRangeMaximum)) {
            range = Math.min(range, mVisibleXRangeMaximum);
        }
        float from = Float.isNaN(mViewXStart) ? xMin : mViewXStart;
        from = Math.max(xMin, Math.min(from, xMax - range));
        return new float[]{from, from + range};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }
        if (mScaleEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        if (mDragEnabled && event.getPointerCount() == 1) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!Float.isNaN(mLastTouchX)) {
                        float[] window = getVisibleXRange();
                        float width = mViewPortHandler.contentRight() - mViewPortHandler.contentLeft();
                        if (width > 0) {
                            mViewXStart = window[0] - (event.getX() - mLastTouchX) / width * (window[1] - window[0]);
                        }
                        mLastTouchX = event.getX();
                        invalidate();
                    }
                    break;
                default:
                    mLastTouchX = Float.NaN;
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float labelSpace = Utils.convertDpToPixel(10f);
        if (mCustomViewPortOffsets != null) {
            mViewPortHandler.restrainViewPort(mCustomViewPortOffsets[0], mCustomViewPortOffsets[1],
                    mCustomViewPortOffsets[2], mCustomViewPortOffsets[3] + mExtraBottomOffset, getWidth(), getHeight());
        } else {
            float left = mAxisLeft.isEnabled()
                    && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART ? labelSpace * 4 : labelSpace;
            float right = mAxisRight.isEnabled()
                    && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART ? labelSpace * 4 : labelSpace;
            float bottom = labelSpace + (mLegend.isEnabled() ? labelSpace * 2 : 0) + mExtraBottomOffset;
            mViewPortHandler.restrainViewPort(left, labelSpace * 2, right, bottom, getWidth(), getHeight());
        }
        float left = mViewPortHandler.contentLeft();
        float top = mViewPortHandler.contentTop();
        float right = mViewPortHandler.contentRight();
        float bottom = mViewPortHandler.contentBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        if (mDrawGridBackground) {
            mGridPaint.setStyle(Paint.Style.FILL);
            mGridPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mGridPaint);
            mGridPaint.setColor(Color.LTGRAY);
        }

        float[] window = getVisibleXRange();
        float yMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum()
                : (mData == null || mData.getEntryCount() == 0 ? 0f : mData.getYMin());
        float yMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum()
                : (mData == null || mData.getEntryCount() == 0 ? 1f : mData.getYMax());
        if (yMax <= yMin) {
            yMax = yMin + 1f;
            yMin = yMin - 1f;
        }
        mLeftAxisTransformer.prepareMatrix(window[0], window[1] - window[0], yMin, yMax - yMin);
        mRightAxisTransformer.prepareMatrix(window[0], window[1] - window[0], yMin, yMax - yMin);

        drawYAxis(canvas, mAxisLeft, yMin, yMax, left, right, top, bottom);
        // The right axis gets the left axis's range here, and its own custom minimum and maximum
        // are ignored, unlike MPAndroidChart, which scales each axis to the data sets that depend
        // on it.
        drawYAxis(canvas, mAxisRight, yMin, yMax, right, left, top, bottom);
        if (mXAxis.isEnabled()) {
            drawXGrid(canvas, window, left, right, top, bottom);
            mXAxisRenderer.renderAxisLabels(canvas, window[0], window[1]);
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        if (mData != null) {
            for (ILineDataSet set : mData.getDataSets()) {
                drawDataSet(canvas, set, window, bottom);
            }
        }
        canvas.restore();
        drawLegend(canvas, left);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float yMin, float yMax, float side, float otherSide,
                           float top, float bottom) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean isLeft = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        int count = axis.getLabelCount();
        mLabelPaint.setColor(axis.getTextColor());
        mLabelPaint.setTextSize(axis.getTextSize());
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        float pad = Utils.convertDpToPixel(3f);
        mLabelPaint.setTextAlign(isLeft == inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float textX = isLeft ? (inside ? side + pad : side - pad) : (inside ? side - pad : side + pad);
        for (int i = 0; i < count; i++) {
            float value = yMin + (yMax - yMin) * i / (count - 1);
            float y = bottom - (bottom - top) * i / (count - 1);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(Math.min(side, otherSide), y, Math.max(side, otherSide), y, mGridPaint);
            }
            canvas.drawText(axis.getFormattedLabel(value), textX, y - pad, mLabelPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(side, top, side, bottom, mGridPaint);
        }
    }

    private void drawXGrid(Canvas canvas, float[] window, float left, float right, float top, float bottom) {
        if (mXAxis.isDrawGridLinesEnabled()) {
            int count = mXAxis.getLabelCount();
            for (int i = 0; i < count; i++) {
                float x = left + (right - left) * i / (count - 1);
                canvas.drawLine(x, top, x, bottom, mGridPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            boolean atTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                    || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
            float y = atTop ? top : bottom;
            canvas.drawLine(left, y, right, y, mGridPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float[] window, float bottom) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY();
        }
        // Every data set is mapped with the left axis transformer in this stub, whatever axis it
        // depends on, unlike MPAndroidChart, which uses the transformer of the set's own axis.
        mLeftAxisTransformer.pointValuesToPixel(pts);
        Path line = new Path();
        line.moveTo(pts[0], pts[1]);
        for (int i = 1; i < count; i++) {
            line.lineTo(pts[i * 2], pts[i * 2 + 1]);
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(pts[(count - 1) * 2], bottom);
            fill.lineTo(pts[0], bottom);
            fill.close();
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setColor(set.getFillColor());
            mLinePaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, mLinePaint);
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        // A circle is drawn only when a set has a single point, unlike MPAndroidChart, which by
        // default draws a circle at every entry of a line data set.
        if (count == 1) {
            canvas.drawCircle(pts[0], pts[1], Utils.convertDpToPixel(set.getLineWidth()), mLinePaint);
        }
        canvas.drawPath(line, mLinePaint);
    }

    private void drawLegend(Canvas canvas, float left) {
        if (!mLegend.isEnabled() || mData == null || mLegend.getForm() == Legend.LegendForm.NONE) {
            return;
        }
        float size = Utils.convertDpToPixel(8f);
        float x = left;
        float y = getHeight() - size;
        mLabelPaint.setColor(mLegend.getTextColor());
        mLabelPaint.setTextSize(mLegend.getTextSize());
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getLabel() == null) {
                continue;
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStyle(Paint.Style.FILL);
            if (mLegend.getForm() == Legend.LegendForm.LINE) {
                canvas.drawRect(x, y - size / 2 - 1, x + size, y - size / 2 + 1, mLinePaint);
            } else {
                canvas.drawRect(x, y - size, x + size, y, mLinePaint);
            }
            x += size * 1.5f;
            canvas.drawText(set.getLabel(), x, y, mLabelPaint);
            x += mLabelPaint.measureText(set.getLabel()) + size * 2;
        }
    }
}
