package com.ellevo.tnssurvey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class TNSScrollView extends ScrollView
{
    public TNSScrollView(Context context)
    {
        super(context);
    }

    public TNSScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TNSScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on every scroll step, so the listener may fire many times while the view stays at the
     * bottom. Assumes at least one child. Example: child bottom 2000, height 800, scrollY 1200
     * gives diff 0, which counts as reached.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // Grab the last child placed in the ScrollView, we need it to determinate the bottom position.
        View view = getChildAt(getChildCount() - 1);

        // Calculate the scrolldiff
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        // if diff is zero or less, then the bottom has been reached
        if (diff <= 0 && this.bottomReachedListener != null) {
            this.bottomReachedListener.onBottomReached();
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public interface OnBottomReachedListener
    {
        void onBottomReached();
    }

    OnBottomReachedListener bottomReachedListener;

    public OnBottomReachedListener getOnBottomReachedListener()
    {
        return bottomReachedListener;
    }

    /**
     * Passing null stops the bottom callbacks; only one listener is kept.
     */
    public void setOnBottomReachedListener(OnBottomReachedListener l)
    {
        bottomReachedListener = l;
    }
}
