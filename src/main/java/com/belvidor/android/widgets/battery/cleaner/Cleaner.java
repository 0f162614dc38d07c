/*
 * Full-screen activity in front of the wallpaper that passes presses to it as tap commands and
 * turns drags into changes of the wallpaper offsets. It closes whenever it pauses and whenever a
 * wallpaper call throws a SecurityException. The root layout and the WallpaperManager are fetched
 * in onResume, and the touch handling depends on them.
 */
package com.belvidor.android.widgets.battery.cleaner;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import resources.IdRes;
import resources.LayoutIds;

/**
 * Forwards touches to the wallpaper; a tap in the bottom right corner closes it.
 */

public class Cleaner extends Activity  {

    private RelativeLayout rootLayout;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.cleaner);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(1000);
        rootLayout.startAnimation(fadeOut);
        // Finishing in onPause means that leaving the screen, even briefly, always ends it; the
        // fade runs as it closes.
        finish();
    }

    protected void onResume() {
        super.onResume();

        rootLayout = findViewById(IdRes.cleanerRoot);
        rootLayout.setFocusableInTouchMode(false);
        rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        wallpaperManager = WallpaperManager.getInstance(this);
    }

    WallpaperManager wallpaperManager;
    float lastX = 0;
    /**
     * Offsets start at 0.5, the middle of the 0 to 1 range, on both axes.
     */
    float offsetX = 0.5f;
    float lastY = 0;
    float offsetY = 0.5f;

    @Override
    public boolean onTouchEvent (MotionEvent event){
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = event.getX();
                lastY = event.getY();

                // The close zone is the last 50 pixels on both axes: in a 1080 by 1920 view, a
                // press at (1040, 1900) closes, while one at (1000, 1900) taps the wallpaper.
                if (lastX>rootLayout.getWidth()-50 && event.getY()>rootLayout.getHeight()-50) {
                    finish();
                } else {
                    wallpaperManager.sendWallpaperCommand(rootLayout.getWindowToken(), WallpaperManager.COMMAND_TAP, (int)lastX, (int)event.getY(), 0, null);
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Each 500 pixels of drag moves the offset by 1, against the finger: dragging 100
                // pixels left from 0.5 gives 0.7, and both offsets are then clamped to 0..1.
                offsetX += (lastX - event.getX())/500;
                lastX = event.getX();
                if (offsetX < 0) offsetX = 0;
                if (offsetX > 1) offsetX = 1;
                offsetY += (lastY - event.getY())/500;
                lastY = event.getY();
                if (offsetY < 0) offsetY = 0;
                if (offsetY > 1) offsetY = 1;

                wallpaperManager.setWallpaperOffsets(rootLayout.getWindowToken(), offsetX, offsetY);
            }

            rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        } catch (SecurityException e) {
            finish();
        }
        return super.onTouchEvent(event);
    }
}
