/*
 * Draws one freehand stroke that callers feed point by point. moveTo discards the old stroke and
 * starts a new one, and lineTo extends it with smoothed curves. onDraw paints the path with an
 * 8-pixel anti-aliased stroke, and clear empties it.
 */
package com.pelmelix.signalhistory.maps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import signalresources.ColorIds;

public class FreeDrawView extends View {

    private Path path = new Path();

    private Paint paint = new Paint();
    private float lastX;
    private float lastY;

    Context context;

    public FreeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(ColorIds.drawColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(8f);
    }

    public void clear() {
        path.reset();
        invalidate();
    }

    public void lineTo(float x, float y) {
        // figure out how far the finger moved
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        // only draw if the finger moved enough
        if (dx >= 5|| dy >= 5) {
            // The last point is the curve's control and the midpoint is its end, so from (10,10)
            // to (20,12) the curve ends at (15,11). Moves under 5 pixels on both axes leave the
            // last point unchanged, so small jitters add up until one axis reaches 5.
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);

            lastX = x;
            lastY = y;
        }
        invalidate();
    }

    public void moveTo(float x, float y) {
        // empty the path
        path.reset();

        path.moveTo(x, y);

        // store current position
        lastX = x;
        lastY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(path, paint);
    }

}
