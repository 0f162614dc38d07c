// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central).
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * The chart's content area and its touch matrix: the horizontal zoom (scale x) and pan
 * (translation x, in px) that the gestures set. Zoom stays between 1 and the maximum, and pan
 * keeps the content area filled.
 */
public class ViewPortHandler {
    public static final float MAX_SCALE_X = 20f;

    private final Matrix matrixTouch = new Matrix();
    private final RectF contentRect = new RectF();
    private final float[] values = new float[9];

    public void setContentRect(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
        limit(matrixTouch);
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    /** Takes over the given matrix within the limits, and redraws the chart if asked. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        matrixTouch.set(newMatrix);
        limit(matrixTouch);
        if (invalidate) chart.invalidate();
        newMatrix.set(matrixTouch);
        return newMatrix;
    }

    public float getScaleX() {
        matrixTouch.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getTransX() {
        matrixTouch.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    private void limit(Matrix matrix) {
        matrix.getValues(values);
        // Caps zoom at 20 and resets the y scale and pan, whereas MPAndroidChart by default allows
        // unlimited zoom on both axes.
        float scale = Math.max(1f, Math.min(MAX_SCALE_X, values[Matrix.MSCALE_X]));
        float width = contentRect.width();
        float trans = Math.min(0f, Math.max(-width * (scale - 1f), values[Matrix.MTRANS_X]));
        values[Matrix.MSCALE_X] = scale;
        values[Matrix.MTRANS_X] = trans;
        values[Matrix.MSKEW_X] = 0f;
        values[Matrix.MSKEW_Y] = 0f;
        values[Matrix.MSCALE_Y] = 1f;
        values[Matrix.MTRANS_Y] = 0f;
        matrix.setValues(values);
    }
}
