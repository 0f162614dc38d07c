// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;

/**
 * A chart on x and y axes: draws the grid, the data, the x labels under the content, the y labels
 * inside it on the left and a legend of the labelled data sets. Pinch zooms and drag pans along x,
 * a double tap zooms in by 1.4; each gesture is then reported to the gesture listener.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected final YAxis axisLeft = new YAxis();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    /** The axis ranges of the current draw pass. */
    protected float xMin, xMax, yMin, yMax;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private MotionEvent currentEvent;
    private ChartGesture lastGesture = ChartGesture.NONE;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        gestureDetector = new GestureDetector(context, new GestureHandler());
        scaleDetector = new ScaleGestureDetector(context, new ScaleHandler());
    }

    /**
     * Only a left axis exists here; MPAndroidChart also has a right axis (getAxisRight), shown by
     * default.
     */
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** The horizontal zoom of the view port (1 = not zoomed). */
    @Override
    public float getScaleX() {
        return viewPortHandler.getScaleX();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateContentRect();
    }

    /** The content spans the whole width; the x labels and the legend take rows under it. */
    private void updateContentRect() {
        float bottom = getHeight();
        if (xAxis.isDrawLabelsEnabled()) bottom -= textPaint.getTextSize() * 1.5f;
        if (hasLegend()) bottom -= textPaint.getTextSize() * 1.8f;
        viewPortHandler.setContentRect(0, 4 * density, getWidth(), Math.max(4 * density, bottom));
    }

    /** Draws the data sets inside the content area; the axis ranges are set. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) return;
        xMin = xAxis.getAxisMinimum(data.getXMin());
        xMax = xAxis.getAxisMaximum(data.getXMax());
        if (xMax <= xMin) xMax = xMin + 1;
        yMin = axisLeft.getAxisMinimum(Math.min(0, data.getYMin()));
        yMax = axisLeft.getAxisMaximum(data.getYMax());
        if (yMax <= yMin) yMax = yMin + 1;
        updateContentRect();
        RectF content = viewPortHandler.getContentRect();

        // horizontal grid at the y label values
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.LTGRAY);
        int yCount = axisLeft.getLabelCount();
        for (int i = 0; i < yCount; i++) {
            float y = yToPixel(yMin + (yMax - yMin) * i / (yCount - 1));
            canvas.drawLine(content.left, y, content.right, y, paint);
        }

        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();

        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);

        if (xAxis.isDrawLabelsEnabled()) drawXLabels(canvas, content);
        // The y labels sit inside the content; MPAndroidChart by default draws them outside it, to
        // the left of the content.
        if (axisLeft.isDrawLabelsEnabled()) {
            for (int i = 0; i < yCount; i++) {
                float value = yMin + (yMax - yMin) * i / (yCount - 1);
                // above its grid line, or below it where the line is too near the top
                float y = yToPixel(value) - 2 * density;
                if (y < textPaint.getTextSize()) y += textPaint.getTextSize() + 2 * density;
                canvas.drawText(axisLeft.getFormattedLabel(value), content.left + 2 * density, y, textPaint);
            }
        }
        if (hasLegend()) drawLegend(canvas);
    }

    /** The x labels spread evenly over the visible range, left to right, first and last on its edges. */
    private void drawXLabels(Canvas canvas, RectF content) {
        float width = content.width();
        float lo = pixelToX(content.left);
        float hi = pixelToX(content.left + width);
        int count = xAxis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = lo + (hi - lo) * i / (count - 1);
            String text = xAxis.getFormattedLabel(value);
            if (text == null || text.isEmpty()) continue;
            float textWidth = textPaint.measureText(text);
            float x = Math.max(0, Math.min(getWidth() - textWidth, xToPixel(value) - textWidth / 2));
            canvas.drawText(text, x, content.bottom + textPaint.getTextSize() * 1.2f, textPaint);
        }
    }

    private boolean hasLegend() {
        if (data == null) return false;
        for (DataSet<?> set : data.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) return true;
        }
        return false;
    }

    private void drawLegend(Canvas canvas) {
        float size = textPaint.getTextSize();
        float x = 2 * density;
        float baseline = getHeight() - size * 0.5f;
        paint.setStyle(Paint.Style.FILL);
        for (DataSet<?> set : data.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) continue;
            paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, paint);
            x += size * 1.2f;
            canvas.drawText(set.getLabel(), x, baseline, textPaint);
            x += textPaint.measureText(set.getLabel()) + size;
        }
    }

    /** The pixel x of an x value, with the zoom and pan of the view port. */
    protected float xToPixel(float x) {
        RectF content = viewPortHandler.getContentRect();
        float base = (x - xMin) / (xMax - xMin) * content.width();
        return content.left + base * viewPortHandler.getScaleX() + viewPortHandler.getTransX();
    }

    protected float pixelToX(float px) {
        RectF content = viewPortHandler.getContentRect();
        float base = (px - content.left - viewPortHandler.getTransX()) / viewPortHandler.getScaleX();
        return xMin + base / content.width() * (xMax - xMin);
    }

    protected float yToPixel(float y) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentEvent = event;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            if (gestureListener != null) gestureListener.onChartGestureStart(event, lastGesture);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    private void zoom(float factor, float focusX) {
        Matrix matrix = new Matrix(viewPortHandler.getMatrixTouch());
        // Zoom is along x only, for both pinch and double tap; MPAndroidChart by default can also
        // zoom along y, and its double tap scales both axes by 1.4.
        matrix.postScale(factor, 1f, focusX - viewPortHandler.getContentRect().left, 0f);
        viewPortHandler.refresh(matrix, this, true);
    }

    private class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            zoom(factor, detector.getFocusX());
            lastGesture = ChartGesture.X_ZOOM;
            if (gestureListener != null) gestureListener.onChartScale(currentEvent, factor, 1f);
            return true;
        }
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Matrix matrix = new Matrix(viewPortHandler.getMatrixTouch());
            // Drag pans along x only, and a fling does nothing but report itself; MPAndroidChart
            // by default also pans along y when zoomed and keeps scrolling after a fling.
            matrix.postTranslate(-distanceX, 0f);
            viewPortHandler.refresh(matrix, BarLineChartBase.this, true);
            lastGesture = ChartGesture.DRAG;
            if (gestureListener != null) gestureListener.onChartTranslate(e2, -distanceX, 0f);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            zoom(1.4f, e.getX());
            lastGesture = ChartGesture.DOUBLE_TAP;
            if (gestureListener != null) gestureListener.onChartDoubleTapped(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            lastGesture = ChartGesture.SINGLE_TAP;
            if (gestureListener != null) gestureListener.onChartSingleTapped(e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            lastGesture = ChartGesture.LONG_PRESS;
            if (gestureListener != null) gestureListener.onChartLongPressed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastGesture = ChartGesture.FLING;
            if (gestureListener != null) gestureListener.onChartFling(e1, e2, velocityX, velocityY);
            return true;
        }
    }
}
