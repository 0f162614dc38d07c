/*
 * Builds new drawables on every call from colour resources and a radii array, with each shape made
 * by one private helper. Pressed and resting looks are combined in a StateListDrawable. The
 * progress style puts a clipped fill over a track in a LayerDrawable.
 */
package helpers;

import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * Builds the rounded, coloured backgrounds of panels and buttons from colour resources. Radii
 * are the eight values of GradientDrawable.setCornerRadii (x and y for each corner, clockwise
 * from the top left).
 */
public final class BackgroundFactory {

    /**
     * The state set a drawable matches while pressed, shared read-only by all calls.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};

    private BackgroundFactory() {
    }

    /** A plain shape filled with the colour. */
    public static Drawable createRoundedBackground(Resources res, int colorRes, float[] radii) {
        return shape(res, colorRes, radii);
    }

    /**
     * The colour at rest; while pressed, the pressed colour with the drawable laid over it.
     */
    public static Drawable createLayeredBackground(Resources res, int colorRes, int pressedColorRes,
                                                   int overlayDrawableRes, float[] radii) {
        StateListDrawable states = new StateListDrawable();
        // Loaded without a theme. It is drawn above the pressed shape because a LayerDrawable
        // paints its layers in array order.
        Drawable overlay = res.getDrawable(overlayDrawableRes, null);
        states.addState(PRESSED, new LayerDrawable(new Drawable[]{shape(res, pressedColorRes, radii), overlay}));
        // This state must be added last: a StateListDrawable takes the first matching state, and
        // the empty set matches every state, so adding it first would hide the pressed look.
        states.addState(new int[0], shape(res, colorRes, radii));
        return states;
    }

    /**
     * Like createLayeredBackground without the overlay, with a stroke of strokeWidth pixels in
     * the stroke colour around both states.
     */
    public static Drawable createBorderedBackground(Resources res, int colorRes, int pressedColorRes, float[] radii,
                                                    int strokeWidth, int strokeColorRes) {
        GradientDrawable pressed = shape(res, pressedColorRes, radii);
        pressed.setStroke(strokeWidth, res.getColor(strokeColorRes, null));
        GradientDrawable normal = shape(res, colorRes, radii);
        normal.setStroke(strokeWidth, res.getColor(strokeColorRes, null));
        StateListDrawable states = new StateListDrawable();
        states.addState(PRESSED, pressed);
        states.addState(new int[0], normal);
        return states;
    }

    /**
     * Gives a horizontal bar a rounded track in the background colour and a rounded fill in the
     * progress colour that grows from the left. Returns the same bar.
     */
    public static ProgressBar styleProgressBar(Resources res, ProgressBar bar, int progressColorRes,
                                               int backgroundColorRes, float[] radii) {
        // The progress bar sets the clip level from its progress: 30 of max 100 gives level 3000
        // of 10000, so the left 30% of the fill shows.
        ClipDrawable fill = new ClipDrawable(shape(res, progressColorRes, radii), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{shape(res, backgroundColorRes, radii), fill});
        // These ids let the progress bar find the track layer and the fill layer inside the
        // LayerDrawable.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        bar.setProgressDrawable(layers);
        return bar;
    }

    private static GradientDrawable shape(Resources res, int colorRes, float[] radii) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(res.getColor(colorRes, null));
        // copyOf pads a short array with zeros, cuts a long one at eight, and keeps the shape from
        // holding the caller's array. For example, four values round only the top-left and
        // top-right corners.
        shape.setCornerRadii(java.util.Arrays.copyOf(radii, 8));
        return shape;
    }
}
