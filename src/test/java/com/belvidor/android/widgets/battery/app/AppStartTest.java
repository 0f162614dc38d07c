package com.belvidor.android.widgets.battery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.belvidor.android.widgets.battery.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The start: the launcher's entry of the manifest, started as a launcher starts it (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsHomeOnTheApp() throws Exception {
        BatteryWidgetApplication app = (BatteryWidgetApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals("com.belvidor.android.widgets.battery.activity.HomeActivity", info.activityInfo.name);

        // On the first run Home hands off to the intro in onCreate and finishes (no onResume follows a
        // finish() in onCreate on a device, so only create() runs here)
        Activity home = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                .create().get();
        assertSame(app, BatteryWidgetApplication.instance);
        assertTrue(home.isFinishing());
        assertEquals(IntroActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
