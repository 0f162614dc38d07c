// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Draws each data set as one line through its entries, straight or stepped. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Draws only the line, in the set's first colour; MPAndroidChart by default also draws a
        // circle at each entry and its value label.
        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            Path path = new Path();
            Entry first = set.getEntryForIndex(0);
            path.moveTo(xToPixel(first.getX()), yToPixel(first.getY()));
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    path.lineTo(xToPixel(e.getX()), yToPixel(set.getEntryForIndex(i - 1).getY()));
                }
                path.lineTo(xToPixel(e.getX()), yToPixel(e.getY()));
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }
    }
}
