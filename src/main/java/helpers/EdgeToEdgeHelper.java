/*
 * Offers two independent tools. One is a window-insets listener that adds the system-bar insets to
 * a view's padding. The other is a recursive pass that multiplies every fixed size in a view tree
 * by one factor, working on the values the views hold when it is called.
 */
package helpers;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Fits screens to the display: keeps content clear of the system bars and scales layouts drawn
 * for a reference screen to the real one.
 */
public final class EdgeToEdgeHelper {

    private EdgeToEdgeHelper() {
    }

    /**
     * Pads the view by the system-bar insets on top of its own padding, so content drawn behind
     * the bars stays visible. A null view is ignored.
     */
    public static void applyInsets(Context context, View view) {
        if (view == null) {
            return;
        }
        // The padding is captured once, before any insets arrive, so each new dispatch adds the
        // bars to the original padding instead of stacking on the last result.
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            // The insets are passed on unconsumed, so child views still receive them.
            return insets;
        });
        // Asks for a fresh dispatch so the listener runs even when insets were delivered before it
        // was set.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Scales the sizes, margins, paddings and text sizes of the view tree by how much the screen
     * is smaller or larger than the reference. The reference is in pixels of an xhdpi screen
     * (density 2), so a layout written in dp keeps its size on a screen of the reference's dp
     * size, e.g. 720x1280 is 360x640 dp. A null view is ignored.
     */
    public static void scaleView(View view, Point screen, Point reference) {
        if (view == null || screen == null || reference == null || reference.x == 0 || reference.y == 0) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        // For example, a 1080x2400 screen at density 2.75 against a 720x1280 reference gives
        // min(1.5, 1.875) = 1.5, and 1.5 times 2 / 2.75 is about 1.09, so everything grows about
        // 9%. A 1080x1920 screen at density 3 gives exactly 1 and is left alone.
        float factor = Math.min((float) screen.x / reference.x, (float) screen.y / reference.y) * 2f / density;
        // A factor within 1% of 1 skips the pass and leaves the tree untouched.
        if (factor > 0 && Math.abs(factor - 1f) > 0.01f) {
            scaleTree(view, factor);
        }
    }

    /**
     * Works on the current values, so scaling the same tree twice compounds the factor.
     */
    private static void scaleTree(View view, float factor) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only fixed sizes scale: MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 are left as they
            // are.
            if (params.width > 0) {
                params.width = Math.round(params.width * factor);
            }
            if (params.height > 0) {
                params.height = Math.round(params.height * factor);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(Math.round(margins.leftMargin * factor), Math.round(margins.topMargin * factor),
                        Math.round(margins.rightMargin * factor), Math.round(margins.bottomMargin * factor));
            }
            // Setting the params back makes the view lay out again with the new values.
            view.setLayoutParams(params);
        }
        view.setPadding(Math.round(view.getPaddingLeft() * factor), Math.round(view.getPaddingTop() * factor),
                Math.round(view.getPaddingRight() * factor), Math.round(view.getPaddingBottom() * factor));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // getTextSize is in pixels, so the scaled size is also set in pixels, which bypasses
            // the sp conversion.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * factor);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleTree(group.getChildAt(i), factor);
            }
        }
    }
}
