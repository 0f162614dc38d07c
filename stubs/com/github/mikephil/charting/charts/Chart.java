// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** A chart view: its data, x axis, view port and gesture listener. */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T data;
    protected final XAxis xAxis = new XAxis();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected OnChartGestureListener gestureListener;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the data to draw; call invalidate() to draw it. */
    public void setData(T data) {
        // Only stores the data in this stub; MPAndroidChart's setData also sets up default
        // formatters and recalculates the data ranges.
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }
}
