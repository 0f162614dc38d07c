package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes the links of a text open in the browser, started from the given activity.
 */
public final class LinkMovementUtil extends LinkMovementMethod {

    private final Activity activity;

    private LinkMovementUtil(Activity activity) {
        this.activity = activity;
    }

    public static MovementMethod create(Activity activity) {
        return new LinkMovementUtil(activity);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL())));
        } catch (ActivityNotFoundException e) {
            Log.w("LinkMovementUtil", "no app opens " + links[0].getURL());
        }
        return true;
    }
}
