// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Range, label count, label switch and label formatter of one chart axis. */
public abstract class AxisBase {
    protected IAxisValueFormatter valueFormatter;
    protected boolean customMin;
    protected boolean customMax;
    protected float axisMinimum;
    protected float axisMaximum;
    protected int labelCount = 6;
    protected boolean drawLabels = true;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    /** Labels are spread evenly over the visible range, first and last on its edges. */
    public void setLabelCount(int count, boolean force) {
        // Ignores force and sets no upper bound, unlike MPAndroidChart, which keeps force and
        // clamps the count to between 2 and 25.
        labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /** The range shown: the set minimum and maximum, else those of the data. */
    public float getAxisMinimum(float dataMin) {
        return customMin ? axisMinimum : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        return customMax ? axisMaximum : dataMax;
    }

    /** The label text of a value: the formatter's, else the value with at most one decimal. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
