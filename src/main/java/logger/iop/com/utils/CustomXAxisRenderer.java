/*
 * Splits each x-axis label at its newlines and stacks the pieces, so a label formatted as date,
 * newline, time shows as two lines.
 */
package logger.iop.com.utils;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the charts' x labels on as many lines as their newlines make, the date over the time.
 */
public class CustomXAxisRenderer extends XAxisRenderer {

    public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        String[] lines = formattedLabel.split("\n");
        // The text size serves as the line step, so lines sit one text height apart with no extra
        // spacing.
        float lineHeight = mAxisLabelPaint.getTextSize();
        for (int i = 0; i < lines.length; i++) {
            // Line i is lowered by i text heights: with a 20 px text size the second line is drawn
            // 20 px below the first.
            Utils.drawXAxisValue(c, lines[i], x, y + i * lineHeight, mAxisLabelPaint, anchor, angleDegrees);
        }
    }
}
