package com.belvidor.android.widgets.battery.cleaner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import resources.IdRes;

@RunWith(RobolectricTestRunner.class)
public class CleanerTest {
    private static MotionEvent down(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void tapInBottomRightCornerOrLeavingCloses() {
        ActivityController<Cleaner> controller = Robolectric.buildActivity(Cleaner.class).setup();
        Cleaner cleaner = controller.get();
        View root = cleaner.findViewById(IdRes.cleanerRoot);
        cleaner.onTouchEvent(down(10, 10));
        assertFalse(cleaner.isFinishing());
        cleaner.onTouchEvent(down(root.getWidth() - 10, root.getHeight() - 10));
        assertTrue(cleaner.isFinishing());

        Cleaner other = Robolectric.buildActivity(Cleaner.class).setup().pause().get();
        assertTrue(other.isFinishing());
    }
}
