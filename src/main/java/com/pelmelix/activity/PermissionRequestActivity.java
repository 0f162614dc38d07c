/*
 * Hosts one PermissionFragment on a portrait, title-less screen and relays permission outcomes to
 * the rest of the program. onCreate reads the launch extras, which give the fragment tag and
 * locale code and become the fragment's arguments; without extras the activity backs out at once.
 * System results go out through PermissionMessenger, as one bundle and then as one action per
 * known permission, with grants also posted on the EventBus, before reaching the fragment.
 */
package com.pelmelix.activity;

import messaging.PermissionActions;
import messaging.PermissionExtraKeys;
import messaging.PermissionMessenger;

import events.PermissionEvent;

import fragments.PermissionFragment;

import callbacks.PermissionCallback;

import org.greenrobot.eventbus.EventBus;

import permissionres.PermissionAnims;
import permissionres.PermissionColors;
import permissionres.PermissionLayouts;
import permissionres.PermissionViewIds;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

public class PermissionRequestActivity extends AppCompatActivity implements PermissionCallback {

    private Fragment currentFragment;
    /**
     * Stays empty when there are no launch extras; getString returns null if the extras lack the
     * key.
     */
    private String permissionFragmentTag = "";

    private Bundle resultExtras;
    private Handler handler = new Handler();
    /**
     * Reads resultExtras when it runs, not when it is posted, so it uses the bundle from the
     * latest onSettingsRequested; on Android 9 and later it does nothing.
     */
    private Runnable overlayRunnable = () -> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Intent intent = new Intent(getApplicationContext(), SettingsOverlay.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(resultExtras);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    };

    private void showFragment(String tag) {
        // Looks the tag up first, so a fragment the manager restored after recreation is reused
        // instead of being added a second time.
        currentFragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (currentFragment == null) {
            currentFragment = new PermissionFragment();

            if (extras != null) {
                currentFragment.setArguments(extras);
            }

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(PermissionViewIds.FRAGMENT_CONTAINER, currentFragment, tag);
            transaction.commit();
        }
    }

    private Bundle extras;

    /**
     * Maps a code onto this activity's resources: "zh-TW" gives zh_TW, "zh_CN" gives zh_CN, "fr"
     * gives fr, and "" or any one-character code gives the system's first locale. A code
     * containing "zh" but neither "TW" nor "CN" leaves the locale unchanged.
     */
    public void applyLocale(String localeCode) {
        Configuration configuration = new Configuration(getResources().getConfiguration());

        if (localeCode.contains("zh")) {
            if (localeCode.contains("TW")) {
                configuration.locale = new Locale("zh", "TW");
            } else if (localeCode.contains("CN")) {
                configuration.locale = new Locale("zh", "CN");
            }
        } else {
            if (localeCode.length() > 1) {
                configuration.locale = new Locale(localeCode);
            } else {
                configuration.setLocale(Resources.getSystem().getConfiguration().getLocales().get(0));
            }
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private PermissionMessenger messenger;

    @Override
    public void onSettingsRequested(Bundle extras) {
        // Stores the bundle for overlayRunnable and schedules that runnable on the main thread 400
        // ms later.
        resultExtras = extras;
        handler.postDelayed(overlayRunnable, 400);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent after the default handling, with no bundle; messenger is set at the top of
        // onCreate, so this also works when onCreate backs out for missing extras.
        messenger.send(PermissionActions.BACK_PRESSED, null);
        this.overridePendingTransition(android.R.anim.fade_in, PermissionAnims.FADE_OUT);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = PermissionMessenger.get(this);

        // Locks portrait on every release except Android 8.0, API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PermissionLayouts.PERMISSION_REQUEST);

        if (getIntent().getExtras() != null) {
            permissionFragmentTag = getIntent().getExtras().getString("permission_fragment");
            extras = getIntent().getExtras();
            // A missing locale gives "", which applyLocale maps to the system locale; this runs
            // before showFragment, so the fragment inflates with the new configuration.
            applyLocale(extras.getString("activity_locale", ""));
        } else {
            onBackPressed();
        }

        Window window = getWindow();
        // setStatusBarColor only takes effect when this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getBaseContext(), PermissionColors.STATUS_BAR_COLOR));

        showFragment(permissionFragmentTag);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The whole parallel arrays go out first in one message, so listeners also see results for
        // permissions that have no branch below.
        Bundle bundle = new Bundle();
        bundle.putStringArray(PermissionExtraKeys.PERMISSIONS, permissions);
        bundle.putIntArray(PermissionExtraKeys.GRANT_RESULTS, grantResults);
        messenger.send(PermissionActions.PERMISSION_RESULT, bundle);

        // Assumes grantResults has one entry for each permission, since the platform supplies the
        // two arrays in parallel.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];

            if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Log.v("permission", "my background granted");
                    EventBus.getDefault().post(new PermissionEvent(1));
                    messenger.send(PermissionActions.BACKGROUND_GRANTED, null);
                } else {
                    messenger.send(PermissionActions.BACKGROUND_DENIED, null);
                    Log.v("permission", "my background not granted");
                }
            }

            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionEvent(0));
                    messenger.send(PermissionActions.FINE_GRANTED, null);
                    Log.v("permission", "my fine granted");
                } else {
                    messenger.send(PermissionActions.FINE_DENIED, null);
                    Log.v("permission", "my fine not granted");

                    // From Android 12 a user may grant only approximate location, so a fine denial
                    // is followed by a direct check of coarse, which posts the same event code 0
                    // as a fine grant. On API 33, [FINE, COARSE] with [DENIED, GRANTED] sends
                    // FINE_DENIED, then posts event 0 and sends COARSE_GRANTED; the COARSE entry
                    // itself has no branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            EventBus.getDefault().post(new PermissionEvent(0));
                            messenger.send(PermissionActions.COARSE_GRANTED, null);
                            Log.v("permission", "my coarse granted");
                        } else {
                            messenger.send(PermissionActions.COARSE_DENIED, null);
                            Log.v("permission", "my coarse not granted");
                        }
                    }
                }
            }

            if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Log.v("permission", "my phone granted");
                    EventBus.getDefault().post(new PermissionEvent(2));
                    messenger.send(PermissionActions.PHONE_GRANTED, null);
                } else {
                    messenger.send(PermissionActions.PHONE_DENIED, null);
                    Log.v("permission", "my phone not granted");
                }
            }

            if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Log.v("permission", "my notification granted");
                    EventBus.getDefault().post(new PermissionEvent(4));
                    messenger.send(PermissionActions.NOTIFICATION_GRANTED, null);
                } else {
                    messenger.send(PermissionActions.NOTIFICATION_DENIED, null);
                    Log.v("permission", "my notification not granted");
                }
            }
        }

        // Request code 0 stops after the messages; any other code goes to the fragment from
        // showFragment, which must be a PermissionFragment for the cast to hold.
        if (requestCode == 0) return;

        ((PermissionFragment) currentFragment).handlePermissionResult(permissions, grantResults);
    }
}
