/*
 * Robolectric tests for the small picker screens and the fragment holder. Each test picks a value
 * through the views and checks that it is stored, that the widget, the notification or another
 * screen follows, and that the picker finishes. Widget tests first bind widget id 7 to the
 * BatteryWidget provider, then read the view the shadow widget manager rendered for it. The
 * language test chains screens: Settings starts the picker, the pick is tapped through the
 * RecyclerView, and Settings relaunches itself on resume. The helpers follow that relaunch by
 * building new activities from the started intents.
 */
package com.belvidor.android.widgets.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.belvidor.android.widgets.battery.BatteryWidget;
import com.belvidor.android.widgets.battery.R;
import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import managers.AppSettings;
import resources.NotificationIcons;
import managers.IconSettings;
import notification.BatteryNotifier;
import promotion.PromotionFragment;
import resources.ArrayRes;
import resources.IdRes;

@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The widget update broadcasts sent so far to the BatteryWidget provider. */
    private TextView widgetLevel() {
        // Returns the level label from the view the shadow widget manager last rendered for widget
        // id 7. It needs placeWidget to have run first.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(7).findViewById(R.id.widgetBatteryLevel);
    }

    private void placeWidget() {
        // Binds id 7 to the BatteryWidget provider so a picker's redraw has a widget to update.
        // Call this before the picker acts.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, new ComponentName(app, BatteryWidget.class));
    }

    @Test
    public void fontColourIsStoredAndWidgetsRedrawn() {
        placeWidget();
        // The first colour is checked by default. Tapping the second row must store a non-default
        // colour, redraw widget 7 in widget_font_custom and finish the picker.
        FontPickerActivity activity = Robolectric.buildActivity(FontPickerActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(IdRes.font_first_radio)).isChecked());
        activity.findViewById(IdRes.font_second_row).performClick();
        assertFalse(BatteryWidgetApplication.instance.isWidgetFontColorDefault());
        assertEquals(app.getColor(R.color.widget_font_custom), widgetLevel().getCurrentTextColor());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fontSizeIsStoredAndWidgetsRedrawn() {
        placeWidget();
        FontSizePickerActivity activity = Robolectric.buildActivity(FontSizePickerActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(IdRes.font_size_radio_1)).isChecked());
        // Row 2 stores size 2. The widget label is expected at 24 dp, so its pixel size is 24
        // times the display density, for example 48 px at density 2.
        activity.findViewById(IdRes.font_size_row_2).performClick();
        assertEquals(2, BatteryWidgetApplication.instance.getFontSize());
        assertEquals(24f * app.getResources().getDisplayMetrics().density, widgetLevel().getTextSize(), 0.01f);
        assertTrue(activity.isFinishing());
    }

    private static int percent(TextView label) {
        String text = label.getText().toString();
        // Takes the text after the last space and drops its final character, so a label ending in
        // " 65%" gives 65.
        return Integer.parseInt(text.substring(text.lastIndexOf(' ') + 1, text.length() - 1));
    }

    @Test
    public void indicatorThresholdsStepByFiveAndHighStaysAboveMid() {
        ActivityController<IndicatorColorActivity> controller = Robolectric.buildActivity(IndicatorColorActivity.class).setup();
        IndicatorColorActivity activity = controller.get();
        AppSettings settings = AppSettings.getInstance(activity);
        // Mid starts at 50, which is seek bar progress 10.
        assertEquals(50, percent(activity.findViewById(IdRes.label_mid)));

        ((SeekBar) activity.findViewById(IdRes.seek_bar_mid)).setProgress(13);
        // Progress 13 gives 65, so each seek bar step is five percent.
        assertEquals(65, settings.midThreshold);
        assertEquals(65, percent(activity.findViewById(IdRes.label_mid)));

        // low dragged to the top pushes mid and high up, high staying above mid
        ((SeekBar) activity.findViewById(IdRes.seek_bar_low)).setProgress(20);
        // Low at progress 20 would be 100, but the thresholds settle at 90, 95 and 100, leaving
        // one five-point step each for mid and high above low.
        assertEquals(Arrays.asList(90, 95, 100), Arrays.asList(settings.lowThreshold, settings.midThreshold, settings.highThreshold));
        assertEquals(100, percent(activity.findViewById(IdRes.label_high)));

        // The high threshold reaches BatteryWidgetSettings once the controller pauses.
        controller.pause();
        assertEquals(100, app.getSharedPreferences("BatteryWidgetSettings", 0).getInt("indicator_high_threshold", -1));
    }

    private static void tap(RecyclerView list, View row) {
        // Sends a down and then an up 50 ms later at the row's centre through the list. The tap
        // therefore goes through the RecyclerView's touch handling rather than performClick.
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Picks a language by its shown name in the picker that Settings' language row starts. */
    private void pickLanguage(SettingsActivity settings, String name) {
        // The position comes from language_names. An unknown name gives -1, and a row that is not
        // laid out gives a null view holder; either fails the tap.
        LanguagePickerActivity picker = Robolectric.buildActivity(LanguagePickerActivity.class,
                new Intent(settings, LanguagePickerActivity.class)).setup().get();
        RecyclerView list = picker.findViewById(IdRes.recycler_view);
        int position = Arrays.asList(picker.getResources().getStringArray(ArrayRes.language_names)).indexOf(name);
        tap(list, list.findViewHolderForAdapterPosition(position).itemView);
        assertTrue(picker.isFinishing());
    }

    /** Settings as it shows again after a pick: it reopens itself in the new language. */
    private SettingsActivity reopened(ActivityController<SettingsActivity> settings) {
        // After a pick, pausing and resuming Settings makes it start itself again. The helper
        // builds that new instance from the started intent.
        settings.pause().resume();
        Intent again = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), again.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickingGermanShowsSettingsAndHomeInGermanAndSystemDefaultInEnglish() {
        BatteryWidgetApplication.instance.setIntroActivityShown(true);
        BatteryWidgetApplication.instance.setTosAccepted(true);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The pick stores "de". The relaunched Settings and a new HomeActivity must both show
        // German strings.
        pickLanguage(settings.get(), "Deutsch");
        assertEquals("de", app.getSharedPreferences("BatteryWidgetSettings", 0).getString("lang_code", null));
        assertEquals("Einstellungen", text(reopened(settings), IdRes.actionBarTitle));
        assertEquals("Teilen", text(Robolectric.buildActivity(HomeActivity.class).setup().get(), IdRes.share_button));

        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The picker now shows in German, so the system-default row is found by its German name.
        // Choosing it returns both screens to English.
        pickLanguage(settings.get(), "Systemstandard");
        assertEquals("Settings", text(reopened(settings), IdRes.actionBarTitle));
        assertEquals("Share", text(Robolectric.buildActivity(HomeActivity.class).setup().get(), IdRes.share_button));
    }

    @Test
    public void iconStyleIsStoredAndTheNotificationFollows() {
        // Turns the percent notification on and syncs the notifier, so the status notification
        // exists before the icon changes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("BATTERY_PERCENT_NOTIFICATION", true).commit();
        BatteryNotifier.getInstance(app).sync();
        NotificationIconPickerActivity activity = Robolectric.buildActivity(NotificationIconPickerActivity.class).setup().get();
        LinearLayout rows = activity.findViewById(IdRes.iconContainer);
        assertEquals(9, rows.getChildCount());
        // Tapping row 6 stores type 104. The posted status notification must switch its small icon
        // to ic_star.
        rows.getChildAt(6).performClick();
        assertEquals(104, IconSettings.getInstance(app).getIconType());
        Notification status = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(BatteryNotifier.STATUS_NOTIFICATION_ID);
        assertEquals(NotificationIcons.ic_star, status.getSmallIcon().getResId());
        assertTrue(activity.isFinishing());
    }

    private static LinearLayout iconRows(int storedType) {
        // Stores the type before building the picker, so the radio buttons reflect it.
        IconSettings.getInstance(RuntimeEnvironment.getApplication()).setIconType(storedType);
        return Robolectric.buildActivity(NotificationIconPickerActivity.class).setup().get().findViewById(IdRes.iconContainer);
    }

    @Test
    public void onlyTheStoredIconStyleIsChecked() {
        // Type 105 checks only row 7; row 6 is type 104.
        LinearLayout rows = iconRows(105);
        for (int j = 0; j < rows.getChildCount(); j++) {
            assertEquals(j == 7, ((RadioButton) rows.getChildAt(j).findViewById(IdRes.radioButton)).isChecked());
        }
        // 0, the default icon, is offered by no row
        rows = iconRows(0);
        for (int j = 0; j < rows.getChildCount(); j++) {
            assertFalse(((RadioButton) rows.getChildAt(j).findViewById(IdRes.radioButton)).isChecked());
        }
    }

    @Test
    public void promotionFragmentIsShownWithTheExtras() {
        // whichFragment picks the fragment and also serves as its tag, and the offer extra must
        // reach the fragment's arguments. Any other whichFragment value makes the holder finish.
        Intent intent = new Intent(app, FragmentHolderNoActionBarHolder.class)
                .putExtra("whichFragment", "promotion fragment").putExtra("offer", "x");
        FragmentHolderNoActionBarHolder activity = Robolectric.buildActivity(FragmentHolderNoActionBarHolder.class, intent).setup().get();
        PromotionFragment fragment = (PromotionFragment) activity.getSupportFragmentManager().findFragmentByTag("promotion fragment");
        assertTrue(fragment.isAdded());
        assertEquals("x", fragment.getArguments().getString("offer"));

        Activity other = Robolectric.buildActivity(FragmentHolderNoActionBarHolder.class,
                new Intent(app, FragmentHolderNoActionBarHolder.class).putExtra("whichFragment", "Other")).setup().get();
        assertTrue(other.isFinishing());
    }
}
