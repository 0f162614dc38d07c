/*
 * Checks the cleaner screen's close rules: a tap near the bottom-right corner of its root finishes
 * it, a tap near the top-left does not, and pausing finishes it too.
 */
package com.belvidor.android.widgets.battery.cleaner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import resources.IdRes;

@RunWith(RobolectricTestRunner.class)
public class CleanerTest {
    @Test
    public void bottomRightTapOrLeavingCloses() {
        Cleaner cleaner = Robolectric.buildActivity(Cleaner.class).setup().get();
        View root = cleaner.findViewById(IdRes.cleanerRoot);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; (10, 10) is
        // near the top-left, while width − 10, height − 10 is 10 px inside the bottom-right
        // corner.
        cleaner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(cleaner.isFinishing());
        cleaner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, root.getWidth() - 10, root.getHeight() - 10, 0));
        assertTrue(cleaner.isFinishing());

        assertTrue(Robolectric.buildActivity(Cleaner.class).setup().pause().get().isFinishing());
    }
}
