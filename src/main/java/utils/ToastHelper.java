package utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts on a rounded panel of a given colour.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    /** Shows the text in white on the colour (a colour value, not a resource id). */
    public static void show(Context context, String text, int color) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(12 * density);

        GradientDrawable panel = new GradientDrawable();
        panel.setColor(color);
        panel.setCornerRadius(8 * density);

        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        view.setBackground(panel);
        toast.setView(view);
        toast.show();
    }
}
