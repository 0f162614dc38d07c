/*
 * Starts the app the way the launcher does and checks which screen comes first. Both tests resolve
 * the package's launch intent, so they follow whatever activity the manifest marks as launcher.
 * The first test sets the intro and terms flags, so Home must stay resumed. The second sets
 * neither, expects Home to finish and start the intro, then renders the intro's window into a PNG
 * and writes its visible texts, one per line, to a text file beside it.
 */
package com.belvidor.android.widgets.battery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.belvidor.android.widgets.battery.activity.HomeActivity;
import com.belvidor.android.widgets.battery.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The start (README's start command): the Application the manifest names, then the launcher's activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final BatteryWidgetApplication app = (BatteryWidgetApplication) RuntimeEnvironment.getApplication();

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void appStartsOnHome() {
        assertSame(app, BatteryWidgetApplication.instance);
        // With both flags set, Home is expected to reach RESUMED rather than hand off to another
        // screen.
        app.setIntroActivityShown(true);
        app.setTosAccepted(true);
        assertEquals(HomeActivity.class.getName(), launchIntent().getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launchIntent()).setup().get();
        assertEquals(Lifecycle.State.RESUMED, home.getLifecycle().getCurrentState());
    }

    /** A first start: Home hands off to the intro; its picture and texts go to target/start/. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstStartLeavesAPictureOfTheFirstScreen() throws Exception {
        // Only create() is run, so isFinishing being true shows the hand-off is decided during
        // creation; NATIVE graphics mode is what lets draw() below fill the bitmap with real
        // pixels.
        Activity home = Robolectric.buildActivity(HomeActivity.class, launchIntent()).create().get();
        assertTrue(home.isFinishing());
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        View screen = Robolectric.buildActivity(IntroActivity.class, next).setup().get().getWindow().getDecorView();
        // robolectric.properties sits in the test classes output directory, so two getParentFile()
        // calls climb one level above it and "start" is made there; mkdirs does nothing when it
        // already exists.
        File dir = new File(new File(AppStartTest.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(), "start");
        dir.mkdirs();
        // The bitmap takes the decor view's laid-out size, which is non-zero only because setup()
        // ran the activity through layout.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "first-screen.png"))) {
            // PNG is lossless, so the quality argument 100 has no effect; compress returns false
            // on failure, which the assertion turns into a test failure.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        Files.write(new File(dir, "first-screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Depth-first walk in child order: an INVISIBLE or GONE view is skipped together with its
     * whole subtree, buttons count because they are TextViews, and empty texts add no blank lines.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
