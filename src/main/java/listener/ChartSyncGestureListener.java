/*
 * Receives the chart library's gesture callbacks. On each zoom, pan, fling, double tap or gesture
 * end, it copies the source chart's horizontal scale and translation into every target's touch
 * matrix. The vertical scale and offset of each target stay as they were. Values are always read
 * from source, whichever chart raised the event.
 */
package listener;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Keeps charts in step: after a zoom or pan on the source chart, each target chart takes over the
 * source's horizontal zoom and pan.
 */
public class ChartSyncGestureListener implements OnChartGestureListener {

    private final Chart source;
    private final Chart[] targets;

    public ChartSyncGestureListener(Chart source, Chart[] targets) {
        this.source = source;
        this.targets = targets;
    }

    private void sync() {
        float[] sourceValues = new float[9];
        // The 3×3 touch matrix as nine floats, indexed by the Matrix constants.
        source.getViewPortHandler().getMatrixTouch().getValues(sourceValues);
        for (Chart target : targets) {
            if (target == null) continue;
            // A copy, so the target's own matrix is not altered before refresh applies the result.
            Matrix matrix = new Matrix(target.getViewPortHandler().getMatrixTouch());
            float[] values = new float[9];
            matrix.getValues(values);
            // Only the x entries are taken: a source zoomed to 2× and panned by -300 px gives the
            // target scaleX 2 and transX -300, while its y scale and y offset stay.
            values[Matrix.MSCALE_X] = sourceValues[Matrix.MSCALE_X];
            values[Matrix.MTRANS_X] = sourceValues[Matrix.MTRANS_X];
            matrix.setValues(values);
            // Applies the matrix to the target's viewport; the true argument makes it redraw.
            target.getViewPortHandler().refresh(matrix, target, true);
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        sync();
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        sync();
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        sync();
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        // Called repeatedly during a pinch, so the targets follow while the gesture is still under
        // way.
        sync();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        sync();
    }
}
