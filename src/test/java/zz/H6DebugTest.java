package zz;

import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.belvidor.android.widgets.battery.BatteryWidget;
import com.belvidor.android.widgets.battery.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class H6DebugTest {
    void dump(View v, String ind) {
        System.out.println("H6DBG " + ind + v.getClass().getSimpleName() + " id=" + v.getId());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void t() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(BatteryWidget.class, R.layout.battery_widget);
        dump(widgets.getViewFor(id), "");
        managers.AppUtils.getInstance(app).refreshWidgets();
        shadowOf(Looper.getMainLooper()).idle();
        dump(widgets.getViewFor(id), "");
        System.out.println("H6DBG level id " + R.id.widgetBatteryLevel);
    }
}
