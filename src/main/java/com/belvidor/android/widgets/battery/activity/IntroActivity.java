/*
 * Runs the first-launch intro: the user must tick a terms box to enable a continue button, while a
 * consent management library is loaded in the background once a network connection is seen. When
 * terms were already accepted, onCreate skips the layout and only hands a widget configuration
 * result back to the host. checkNetworkAndLoad retries the library load on timers and falls back
 * to opening HomeActivity when there is no network or the retries run out. The CmpListener
 * callbacks update the screen or navigate home, and the cmpLoaded and retryCount fields, shared
 * between the timers and the callbacks, decide when the retries stop.
 */
package com.belvidor.android.widgets.battery.activity;

import consent.CmpLoader;
import consent.CmpListener;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import utils.LinkMovementUtil;
import helpers.BackgroundFactory;
import helpers.EdgeToEdgeHelper;
import resources.AnimIds;
import resources.AttrRes;
import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutIds;
import resources.StringRes;

import base.BaseActivity;
import analytics.Analytics;

public class IntroActivity extends BaseActivity implements CmpListener {


    View fadeView, footerView;
    /**
     * Controls the terms bottom sheet; it is assigned in onCreate and read by expandBottomSheet
     * and by the layout listener.
     */
    BottomSheetBehavior sheet;
    TextView statusText;
    ProgressBar progressBar;
    private Analytics analytics;
    ImageView logoImage;
    /**
     * Written only by returnWidgetResult, which starts it at INVALID_APPWIDGET_ID.
     */
    int widgetId;

    /**
     * Makes applyBackgroundOnce scale the main container only on its first call.
     */
    boolean backgroundApplied = false;
    /**
     * Set by onCmpLoaded; once it is true, checkNetworkAndLoad returns at once and the retry chain
     * ends.
     */
    boolean cmpLoaded = false;
    /**
     * Counts load attempts; it is raised inside the delayed load runnable, not when the check
     * itself runs.
     */
    int retryCount = 0;

    // below handles whether we've already gone through the terms acceptance
    // if so it just takes care of the widget config intent.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel is recorded first so that a host waiting on widget configuration gets a cancelled
        // result if the screen closes before a valid widget id is handled.
        setResult(RESULT_CANCELED);

        int themeId = BatteryWidgetApplication.instance.getThemeResId();
        setTheme(themeId);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        BatteryWidgetApplication instance = BatteryWidgetApplication.instance;
        // When isTosAccepted() returns true, no layout is set: the widget result is
        // returned and onCreate stops here.
        if (instance.isTosAccepted()) {
            returnWidgetResult();
            return;
        }

        // Reached only on a first run; every view lookup below depends on this layout.
        setContentView(LayoutIds.activity_intro);
        // initialize analytics
        analytics = Analytics.AnalyticsFactory.getInstance(getApplicationContext());
        analytics.logEvent("splash_screen", null);

        // The first load is posted 800 ms later, after onCreate has looked up the views that
        // onCmpLoaded changes.
        checkNetworkAndLoad(getApplicationContext());

        // background setup
        applyBackgroundOnce();


        // Link clicks
        TextView privacyLink = findViewById(IdRes.privacy_text);
        privacyLink.setText(Html.fromHtml(getString(StringRes.privacy_policy)));
        privacyLink.setMovementMethod(LinkMovementUtil.create(this));
        TextView legalLink = findViewById(IdRes.legal_text);
        legalLink.setText(Html.fromHtml(getString(StringRes.legal_notice)));
        legalLink.setMovementMethod(LinkMovementUtil.create(this));

        // Initialize views
        progressBar = findViewById(IdRes.progress_bar);
        statusText = findViewById(IdRes.status_text);
        logoImage = findViewById(IdRes.logo_image);

        footerView = findViewById(IdRes.footer);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("splash_view_data_collection_message", null);
                expandBottomSheet();
            }
        });

        View continueButton = findViewById(IdRes.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting sets both flags, so the next launch takes the returnWidgetResult path
                // in onCreate.
                BatteryWidgetApplication.instance.setTosAccepted(true);
                BatteryWidgetApplication.instance.setIntroActivityShown(true);
                analytics.logEvent("splash_screen_start", null);
                Intent myIntent = new Intent(IntroActivity.this, HomeActivity.class);
                startActivity(myIntent);
                overridePendingTransition(AnimIds.intro_enter, AnimIds.intro_exit);
                // the widget result is set before finish() hands it to the host
                returnWidgetResult();
                finish();
            }
        });
        // Stays disabled until the terms box is ticked; the check box listener turns it on and
        // off.
        continueButton.setEnabled(false);


        // Indexes 1 and 2 match the second and third attributes in the array, and 0 is returned
        // for either if it does not resolve. The array is recycled once both ids are copied out.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{AttrRes.primaryColor, AttrRes.secondaryColorDark, AttrRes.secondaryColorLight});
        int secondaryColorDark = a.getResourceId(1, 0);
        int secondaryColorLight = a.getResourceId(2, 0);
        a.recycle();

        View topImage = findViewById(IdRes.top_image);
        final int radius = 0;

        topImage.setBackgroundDrawable(BackgroundFactory.createRoundedBackground(getResources(), secondaryColorLight, new float[]{radius, radius, radius, radius, radius, radius, radius, radius}));

        RelativeLayout bottomSheetTopLayout = findViewById(IdRes.bottom_sheet_top);
        bottomSheetTopLayout.setBackgroundDrawable(BackgroundFactory.createRoundedBackground(getResources(), secondaryColorDark, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));

        fadeView = findViewById(IdRes.fade_view);

        final AppCompatCheckBox checkBox = findViewById(IdRes.terms_check_box);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // Any change to the box opens the sheet fully. The button background is dark when
                // the box is ticked and light when it is not, which matches the light background
                // the button starts with below.
                expandBottomSheet();
                continueButton.setEnabled(isChecked);
                if (isChecked) {
                    Bundle params = new Bundle();
                    params.putBoolean("accepted_state", true);
                    analytics.logEvent("splash_terms_accepted", params);
                    continueButton
                            .setBackgroundDrawable(BackgroundFactory.createLayeredBackground(getResources(), secondaryColorDark, ColorRes.button_highlight, DrawableRes.button_overlay,
                                    new float[]{15, 15, 15, 15, 15, 15, 15, 15}));
                } else {
                    Bundle params = new Bundle();
                    params.putBoolean("accepted_state", false);
                    analytics.logEvent("splash_terms_accepted", params);
                    continueButton.setBackgroundDrawable(BackgroundFactory.createLayeredBackground(getResources(), secondaryColorLight, ColorRes.button_highlight, DrawableRes.button_overlay,
                            new float[]{15, 15, 15, 15, 15, 15, 15, 15}));
                }
            }
        });
        continueButton.setBackgroundDrawable(BackgroundFactory.createLayeredBackground(getResources(), secondaryColorLight, ColorRes.button_highlight, DrawableRes.button_overlay,
                new float[]{15, 15, 15, 15, 15, 15, 15, 15}));


        final ImageView baubleHolder1 = findViewById(IdRes.bauble_1);
        // Two decorative images spin forever about their centres at a constant speed: this one
        // clockwise once every 20 s, the second counter-clockwise once every 40 s.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(20000);
        baubleHolder1.setAnimation(anim);

        final ImageView baubleHolder2 = findViewById(IdRes.bauble_2);
        RotateAnimation anim2 = new RotateAnimation(0.0f,  -360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim2.setRepeatCount(Animation.INFINITE);
        anim2.setInterpolator(new LinearInterpolator());
        anim2.setDuration(40000);
        baubleHolder2.setAnimation(anim2);


        TextView introText = findViewById(IdRes.intro_text);
        introText.setText(Html.fromHtml(getResources().getString(StringRes.intro_paragraph)));

        // Size the footer and sheet once the sheet header has been laid out
        final View bottomSheetTop = findViewById(IdRes.bottom_sheet_top);
        // The listener removes itself first, so the sizing runs once. It is registered before
        // sheet is assigned, which works because it only fires after layout, when sheet is already
        // set.
        bottomSheetTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomSheetTop.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A top padding of header height minus footer height moves the footer's content
                // down within the header area, e.g. 200 px and 80 px give 120 px. The peek height
                // leaves just the header showing while the sheet is collapsed.
                footerView.setPadding(0, bottomSheetTop.getHeight() - footerView.getHeight(), 0, 0);
                sheet.setPeekHeight(bottomSheetTop.getHeight());
            }
        });

        // Bottom sheet view behaviour
        sheet = BottomSheetBehavior.from(findViewById(IdRes.bottom_sheet));

        sheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded. The fade view's alpha
                // is 1 - offset up to an offset of 0.7 and is then held at 0.3, e.g. 0.5 gives 0.5
                // and 0.9 gives 0.3, while the footer fades out completely.
                fadeView.setAlpha(slideOffset >= 0.7 ? 0.3f : 1 - slideOffset);
                // set the footer opacity
                footerView.setAlpha(1 - slideOffset);
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }
        });
    }

    private void expandBottomSheet() {
        // Turning off hideable keeps the sheet from being swiped away once it has been opened.
        sheet.setHideable(false);
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    // allows loading the CMP lib to be delayed until we know network is available; the rechecks
    // end once this screen is finishing or gone
    private void checkNetworkAndLoad(Context context) {
        // These guards stop the chain once consent has loaded or the screen is going away, so
        // rechecks that earlier calls left pending do nothing.
        if (cmpLoaded || isFinishing() || isDestroyed()) return;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;

        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());

        // Trace with the network up: checks run at 0, 5, 10 and 15 s, and the loads at 0.8, 5.8
        // and 10.8 s raise retryCount to 1, 2 and 3. At 15 s a count of 3 fails this test, so
        // HomeActivity opens at 15.8 s unless onCmpLoaded has set cmpLoaded first. A check with no
        // Wi-Fi or cellular transport goes straight to the else branch.
        if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) && retryCount <= 2) {
            // A Handler made with no argument uses the calling thread's looper, the main thread
            // here, so every posted runnable runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    retryCount += 1;
                    try {
                        CmpLoader loader = CmpLoader.Companion.getInstance(context, context.getPackageName());
                        loader.setListener(IntroActivity.this);
                        loader.load(IntroActivity.this);
                    } catch (Exception e) {
                        // a failed load is retried by the delayed check below
                    }
                    Log.v("cmp", "trying to load");
                }
            }, 800);

            // The recheck is scheduled whether or not the load succeeds; the chain ends only
            // through the guards at the top or the else branch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkNetworkAndLoad(context);
                }
            }, 5000);


        } else {
            // no network or out of retries: go straight to the app
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    BatteryWidgetApplication.instance.setIntroActivityShown(true);
                    Intent myIntent = new Intent(IntroActivity.this, HomeActivity.class);
                    // The flags start HomeActivity in a fresh task and drop this screen. This path
                    // marks the intro as shown but leaves the terms unaccepted.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(myIntent);

                    BatteryWidgetApplication.instance.handleWidgetConfigResult(IntroActivity.this);
                    BatteryWidgetApplication.instance.scheduleStatusRefresh();
                    Log.v("cmp", "no net go home");
                }
            }, 800);
        }
    }

    // result once we've already accepted terms of service
    private void returnWidgetResult() {
        // Reset first, so a missing or invalid extra leaves the invalid id in place.
        widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

        Bundle extras = getIntent().getExtras();
        // With no extras the method returns without finishing and keeps the RESULT_CANCELED that
        // onCreate set.
        if (extras == null)
            return;

        widgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // An invalid id finishes the screen with the cancelled result still set.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        AppWidgetManager.getInstance(getBaseContext()).getAppWidgetInfo(widgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The host receives RESULT_OK together with the configured widget id.
        setResult(RESULT_OK, resultValue);

        Intent initialIntent = new Intent();
        // setPackage limits the broadcast to receivers in this app, and it carries the new widget
        // id to them.
        initialIntent.setAction("com.belvidor.android.widgets.modern.UPDATE_ACTION").setPackage(getPackageName());
        initialIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        sendBroadcast(initialIntent);

        finish();
    }

    public void applyBackgroundOnce() {
        if (!backgroundApplied) {
            backgroundApplied = true;
            View mainContainer = findViewById(IdRes.main_container);
            if (mainContainer != null) {
                // Passes the current screen size and a 720 by 1280 reference size. Because of the
                // flag and the null check, later calls, or a layout without the container, change
                // nothing.
                EdgeToEdgeHelper.scaleView(mainContainer, BatteryWidgetApplication.instance.getScreenSize(), new Point(720, 1280));
            }
        }
    }

    @Override
    public void onCmpUnavailable() {
    }

    @Override
    public void onCmpLoaded() {
        // cmpLoaded is set before the finishing check, so the retry chain stops even for a screen
        // that is closing. Each view is null-checked before it is changed.
        cmpLoaded = true;
        Log.v("cmp", "cmp loaded in intro screen");
        if (isFinishing() || isDestroyed()) return;
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (logoImage != null) logoImage.setVisibility(View.VISIBLE);
        if (statusText != null) statusText.setText(getString(StringRes.consent_loaded));
    }

    @Override
    public void onCmpReadyGoHome(Activity act) {
        // Both flags are set at once, before the 800 ms delay. The intent is built on the passed
        // activity but started from this one, and its flags clear the existing task.
        BatteryWidgetApplication.instance.setTosAccepted(true);
        BatteryWidgetApplication.instance.setIntroActivityShown(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent myIntent = new Intent(act, HomeActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                BatteryWidgetApplication.instance.handleWidgetConfigResult(act);
                BatteryWidgetApplication.instance.scheduleStatusRefresh();
            }
        }, 800);
    }
}
