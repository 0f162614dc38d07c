// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central).
package com.github.mikephil.charting.data;

import java.util.List;

/** A series drawn as one line through its entries, in the order given. */
public class LineDataSet extends DataSet<Entry> {

    public enum Mode { LINEAR, STEPPED }

    private Mode mode = Mode.LINEAR;
    /**
     * Defaults to 1 here; MPAndroidChart's LineDataSet defaults to 2.5 dp.
     */
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** STEPPED keeps each value until the next entry, then steps straight up or down. */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** Line width in dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
