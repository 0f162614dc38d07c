/*
 * Drives the permission request activity through Robolectric. Each test builds it from a launcher
 * intent whose boolean extras name the permission groups to ask for. It then feeds results in
 * through onRequestPermissionsResult and checks three outputs together: the EventBus events the
 * activity posts, the broadcasts sent through the application, and the text and actions of its
 * views. The test is itself an EventBus subscriber for the whole test, collecting each event's
 * result code into a list that the assertions compare in order.
 */
package com.pelmelix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.R;
import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import events.PermissionEvent;
import launcher.ActivityLauncher;
import messaging.PermissionActions;
import permissionres.PermissionViewIds;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private final BatteryWidgetApplication app = (BatteryWidgetApplication) RuntimeEnvironment.getApplication();
    public final List<Integer> events = new ArrayList<>();

    /**
     * EventBus calls this for each PermissionEvent posted while the test is registered, and
     * results are appended in post order, so the list can be compared as a sequence.
     */
    @Subscribe
    public void onEvent(PermissionEvent event) {
        events.add(event.result);
    }

    @Before
    public void listen() {
        // The default bus is shared by the whole process, so registration is undone after each
        // test; otherwise earlier test instances would keep collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each key becomes a true boolean extra. setup() then runs the activity through create, start
     * and resume, so the first question is already on screen when this returns.
     */
    private PermissionRequestActivity ask(String... keys) {
        Bundle flags = new Bundle();
        for (String key : keys) flags.putBoolean(key, true);
        return Robolectric.buildActivity(PermissionRequestActivity.class, ActivityLauncher.createPermissionIntent(app, flags)).setup().get();
    }

    private static String shown(PermissionRequestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Holds every broadcast sent through the application during the test, oldest first, so a
        // later check also sees earlier broadcasts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    @Test
    public void asksForTheGroupsInItsExtrasOneAfterTheOther() {
        PermissionRequestActivity activity = ask("PERMISSION_ACCESS_LOCATION", "PERMISSION_READ_PHONE_STATE");
        assertEquals(app.getString(R.string.permission_location_message), shown(activity, R.id.permission_text));
        activity.findViewById(R.id.permission_allow_button).performClick();
        assertArrayEquals(new String[]{FINE, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A granted fine-location result posts event code 0, broadcasts FINE_GRANTED and moves on
        // to the phone group, as the next three checks show.
        activity.onRequestPermissionsResult(2, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(0), events);
        assertTrue(broadcasts().contains(PermissionActions.FINE_GRANTED));
        assertEquals(app.getString(R.string.permission_phone_message), shown(activity, R.id.permission_text));
    }

    @Test
    public void resultCodesPerPermission() {
        PermissionRequestActivity activity = ask("PERMISSION_NOTIFICATION");
        int granted = PackageManager.PERMISSION_GRANTED;
        // The codes pinned here are 1 for background location, 2 for phone state and 4 for
        // notifications, with one event per granted permission in the order given.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS}, new int[]{granted, granted, granted});
        assertEquals(List.of(1, 2, 4), events);

        events.clear();
        // A denial posts no event, but it broadcasts both the fine and the coarse denial actions.
        activity.onRequestPermissionsResult(0, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(), events);
        assertTrue(broadcasts().contains(PermissionActions.FINE_DENIED));
        assertTrue(broadcasts().contains(PermissionActions.COARSE_DENIED));
    }

    @Test
    public void deniedForGoodOffersTheAppSettings() {
        PermissionRequestActivity activity = ask("PERMISSION_READ_PHONE_STATE");
        // After this denial the allow button turns into a link to the app's system settings page.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Button allow = activity.findViewById(R.id.permission_allow_button);
        assertEquals(app.getString(R.string.permission_open_settings), allow.getText().toString());
        allow.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void finishesWhenNothingIsLeftToAsk() {
        // With fine location already held there is nothing left to ask, so the activity finishes
        // during setup.
        shadowOf(app).grantPermissions(FINE);
        assertTrue(ask("PERMISSION_ACCESS_LOCATION").isFinishing());
    }

    @Test
    public void settingsOverlayClosesOnItsButton() {
        SettingsOverlay overlay = Robolectric.buildActivity(SettingsOverlay.class).setup().get();
        overlay.findViewById(PermissionViewIds.CLOSE_BUTTON).performClick();
        assertTrue(overlay.isFinishing());
    }
}
