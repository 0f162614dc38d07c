/*
 * Runs the app's home screen: it builds a themed battery dashboard from the shared battery
 * monitor, redraws parts of it as battery callbacks arrive, and routes taps to system settings,
 * in-app screens, sharing and the permission screen. Battery, settings and consent callbacks,
 * along with the delayed popups, go through one main-thread Handler before any view is touched. A
 * consentBlocking flag decides whether the location panels show and whether the gated buttons open
 * their screens or only show a toast. It is set from the consent result and from onResume, and
 * cleared on user acceptance. Ad requests are built from stored or event-delivered consent values
 * and are always loaded on the main thread. onCreate must keep its order, because setupViews reads
 * the monitor, preferences and theme set up before it, and onDestroy undoes those registrations
 * only when onCreate got past the intro redirect.
 */
package com.belvidor.android.widgets.battery.activity;

import helpers.BackgroundFactory;
import utils.DurationFormatter;
import helpers.EdgeToEdgeHelper;
import utils.ToastHelper;

import consent.CmpListener;
import consent.CmpLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import analytics.Analytics;
import analytics.AppInitializer;

import listeners.BatteryChangeListener;
import listeners.SettingsCallback;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.belvidor.android.widgets.battery.cleaner.Cleaner;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import permissionres.PermissionAnims;
import permissionres.PermissionColors;

import events.ConsentChangedEvent;
import events.TcfConsentEvent;

import deeplink.DeepLinkClient;
import deeplink.PendingDeepLinkData;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;

import kotlin.Unit;

import listeners.BatteryStateListener;

import model.BatteryInfo;

import managers.AppUtils;
import managers.BatteryMonitor;
import managers.IconSettings;

import launcher.ActivityLauncher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.PermissionRequestEvent;

import resources.AnimIds;
import resources.AttrRes;
import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutIds;
import resources.StringRes;

import base.BaseActivity;

public class HomeActivity extends BaseActivity implements Observer, OnClickListener, BatteryChangeListener,BatteryStateListener, OnSharedPreferenceChangeListener, SettingsCallback, CmpListener
{
	private Context appContext;
	private SharedPreferences prefs;
	/**
	 * True while consent is outstanding. It is set by handleConsentResult and onResume and cleared
	 * by onUserAccepted. While it is true, the signal map, signal history, battery history and
	 * settings buttons only show a connection_required toast, and onResume leaves the consent
	 * panel in place instead of the location panels.
	 */
	boolean consentBlocking = false;
	/**
	 * The loading toast shown by the retry button, kept so that onConsentUiShown can cancel it
	 * once the consent UI appears.
	 */
	Toast toast = null;
	/**
	 * Starts true and is only ever set to false, in onConsentUiShown. The retry button's
	 * five-second check reads it to decide whether to add a connection_required toast, so after
	 * the consent UI has appeared once, later retries no longer show that fallback toast.
	 */
	boolean toastPending = true;

	/**
	 * One optional fraction digit: a whole number prints with no decimal point, and any further
	 * digits are rounded away.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("#.#");
	

	CmpLoader consentManager;
	/**
	 * Created during field initialisation, which happens on the thread building the activity, so
	 * it posts to the main looper. Every callback-driven view update and every delayed popup goes
	 * through it, which lets stopBlurThread drop all of them with one call.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Settings screen opened by the network button. setupViews builds it, and ensureNetworkIntent
	 * rebuilds it only if it is still null.
	 */
	private Intent networkIntent;
	private Resources appResources=null;
	/**
	 * Mirrors the use_fahrenheit preference. onCreate reads it before setupViews draws the
	 * temperature, and onSharedPreferenceChanged refreshes it.
	 */
	private boolean useFahrenheit = false;

	private RelativeLayout secondaryCard, mainCard;
	private FrameLayout chargeFrame, healthFrame, signalFrame;
	private AdView adView;

	private View locationOkView, locationPromptView, gpsPromptContainer, gpsOkContainer;
	private View shareButton;
	private View displayButton;
	private View networkSettingsButton;
	private View batterySettingsButton;
	private View settingsButton;
	private View batteryHistoryButton;
	private View bestSignalFinderButton;
	private View signalHistoryButton;
	private View showDesktopButton;
	private ImageView removeAdsButton;
	private Button permissionsButton, retryButton;
	private View consentPendingView;

	private ProgressBar chargeProgress;
	private TextView statusText,percentText,temperatureText, voltageText,calibratingText,timeText, subtitleText;
	private ImageView batteryIcon,healthIcon,technologyIcon,warningIcon;
	
	private DurationFormatter timeFormatter = new DurationFormatter();
	private Bundle extras = null;
	/**
	 * Set in onCreate when the tutorial has not been shown yet, before setupViews can post
	 * showLocationPromptRunnable. The automatic permissions popup is then skipped, so it does not
	 * open at the same time as the onboarding screen.
	 */
	private boolean introPending = false;


	/**
	 * Thread started in onCreate and stopped in stopBlurThread; blurHandler is bound to its
	 * looper.
	 */
	private HandlerThread blurThread;
	private Handler blurHandler;
	/**
	 * Cleared only when onCreate redirects to the intro and finishes early. onDestroy then skips
	 * removing the theme listener, the preference listener, the blur thread and the battery
	 * monitor registration, none of which were set up.
	 */
	boolean ownsLifecycle=true;

	private Analytics analytics;

	private BatteryMonitor batteryMonitor;

	/**
	 * Intent extra key. A true value makes onCreate post the permissions popup 500 ms after the
	 * screen starts.
	 */
	public static String BUNDLE_OPEN_PERMISSIONS = "BUNDLE_OPEN_PERMISSIONS";

	private AppInitializer notificationRegistry;

	DeepLinkClient deepLinkClient = null;

	/**
	 * Posted 2000 ms after setupViews finds fine location missing. It swaps the GPS containers and
	 * then queues the permissions popup 500 ms later, but only if showPermissionsPopup still reads
	 * its default true and no onboarding is pending. The popup runnable clears that preference, so
	 * this path launches it only once.
	 */
	private Runnable showLocationPromptRunnable = new Runnable() {
		@Override
		public void run() {
			gpsPromptContainer.setVisibility(View.VISIBLE);
			gpsOkContainer.setVisibility(View.GONE);
			// Start showing popup to allow permissions by default if
			// we have never seen it
			if (PreferenceManager.getDefaultSharedPreferences(appContext)
					.getBoolean("showPermissionsPopup", true) && !introPending) {
				mainHandler.postDelayed(permissionsPopupRunnable, 500);
			}
		}
	};
	/**
	 * Writes showPermissionsPopup as false before launching, so the prompt path above won't queue
	 * it again. The bundle always asks for location and phone state. It adds background location
	 * from Android 10 (Q) and notifications from Android 13 (TIRAMISU), the levels where those
	 * runtime permissions exist; on Android 12, for example, it carries three keys.
	 */
	private Runnable permissionsPopupRunnable = new Runnable() {
		@Override
		public void run() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("showPermissionsPopup", false);
			edit.apply();

			Bundle permissions = new Bundle();
			permissions.putBoolean("PERMISSION_ACCESS_LOCATION", true);

			int sdk = Build.VERSION.SDK_INT;
			if (sdk >= Build.VERSION_CODES.Q) {
				permissions.putBoolean("PERMISSION_ACCESS_LOCATION_BACKGROUND", true);
			}
			permissions.putBoolean("PERMISSION_READ_PHONE_STATE", true);

			if (sdk >= Build.VERSION_CODES.TIRAMISU) {
				permissions.putBoolean("PERMISSION_NOTIFICATION", true);
			}

			Intent intent = ActivityLauncher.createPermissionIntent(appContext, permissions);
			startActivity(intent);
			overridePendingTransition(AnimIds.enter, PermissionAnims.hold);
		}
	};
	/**
	 * This runnable and the notification-policy one below are posted 400 ms after a
	 * SettingsCallback request. Each starts the message screen through the application instance
	 * instead of this activity, and overridePendingTransition(0,0) turns off the transition
	 * animation.
	 */
	private Runnable writeSettingsRunnable = new Runnable() {
		@Override
		public void run() {
			Bundle data = new Bundle();
			data.putString("MESSAGE_HANDLE", "android.permission.WRITE_SETTINGS");
			Intent intent = ActivityLauncher.messageIntent(data);
			BatteryWidgetApplication.instance.startActivity(intent);
			overridePendingTransition(0,0);
		}
	};
	private Runnable notificationPolicyRunnable = new Runnable() {
		@Override
		public void run() {
			Bundle data = new Bundle();
			data.putString("MESSAGE_HANDLE","android.permission.ACCESS_NOTIFICATION_POLICY");
			Intent intent = ActivityLauncher.messageIntent(data);
			BatteryWidgetApplication.instance.startActivity(intent);
			overridePendingTransition(0,0);
		}
	};

	/**
	 * True when at least one activity matches under MATCH_DEFAULT_ONLY, which keeps only
	 * activities that accept CATEGORY_DEFAULT, as an implicit startActivity requires. Any
	 * exception from the package manager is logged and counts as not resolvable.
	 */
	public static boolean isIntentResolvable(Context context, Intent intent) {
		try {
			return context.getPackageManager()
					.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
					.size() > 0;
		} catch (Exception e) {
			Log.e("BatteryWidget", "Intent Checking Failed");
		}
		return false;
	}

	/**
	 * Only Wi-Fi and cellular transports count as connected. No connectivity service, no active
	 * network, or another transport such as Ethernet all give false. Only the retry button calls
	 * this before reloading the consent UI.
	 */
	private boolean isNetworkAvailable()
	{
		boolean isConnected = false;
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm!=null) {
			NetworkCapabilities activeNetwork = cm.getNetworkCapabilities(cm.getActiveNetwork());
			if (activeNetwork != null) {
				//connected to the internet
				isConnected = activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
			}
		}
		return isConnected;
	}
	/**
	 * Looks up WallpaperManager by reflection, calls its static getInstance (the receiver passed
	 * to invoke is ignored) and then getWallpaperInfo, which returns null when the wallpaper is a
	 * static image. Any reflection or platform failure is reported to analytics and counts as no
	 * live wallpaper, so onCreate then sets the blur-behind flag.
	 */
	public static boolean hasLiveWallpaper(Context context) {
		try {
			Class<?> wallpaperClass = Class.forName("android.app.WallpaperManager");
			Object wallpaperManager = wallpaperClass.getDeclaredMethod("getInstance", Context.class).invoke(wallpaperClass, context);
			Method getWallpaperInfo = wallpaperManager.getClass().getMethod("getWallpaperInfo");
			Object wallpaperInfo = getWallpaperInfo.invoke(wallpaperManager);
			return wallpaperInfo != null;
		} catch (Exception e) {
			Analytics.AnalyticsFactory.getInstance(context).logException(e, null);
			return false;
		}
	}

	/**
	 * This returns Unit (here null) so it can serve as the Kotlin result callback set in onCreate.
	 * A show value of true first loads an ad request with no consent extras. When the terms count
	 * as accepted, it also hides both location panels and blocks the consent-gated buttons.
	 */
	private Unit handleConsentResult(Boolean show) {
		if (show) {
			Log.v("cmp", "UserCentrics wants consent");
			if (adView != null) {
				Log.v("ad_cmp", "no consent ads");
				loadAdRequest(new AdRequest.Builder().build());
			}
		}

		// Whatever happens here, onUserAccepted later clears the flag and brings back the location
		// panel that matches the current fine-location grant.
		if (BatteryWidgetApplication.instance.isTosAccepted() && show) {
			locationOkView.setVisibility(View.GONE);
			locationPromptView.setVisibility(View.GONE);
			consentPendingView.setVisibility(View.VISIBLE);
			consentBlocking = true;
		}
		return null;
	}

	private void setupViews() {

		// Indices in the returned array follow the order of this attribute list: 0 is the
		// background color, 1 the primary color, 2 the button background and 3 the progress color.
		// An attribute the theme lacks yields resource id 0. The array is recycled right after
		// reading, as TypedArray requires.
		TypedArray a = this.getTheme().obtainStyledAttributes(
				new int[] {
						AttrRes.background_color,
						AttrRes.primary_color,
						AttrRes.button_background,
						AttrRes.progress_color
				}
		);

		int rid = a.getResourceId(0, 0);
		int textColor = a.getResourceId(1, 0);
		int buttonsBackground = a.getResourceId(2, 0);
		int progressDrawable = a.getResourceId(3, 0);

		a.recycle();


		timeText = findViewById(IdRes.time_text);
		subtitleText = findViewById(IdRes.subtitle_text);
		calibratingText = findViewById(IdRes.calibrating_text);

		View mask = findViewById(IdRes.mask);
		Resources res = getResources();
		// The background attribute colours the mask and the primary colour fills the battery
		// layout below; both use the same all-zero radius array.
		mask.setBackground(BackgroundFactory.createRoundedBackground(res, rid, new float[]{0,0,0,0,0,0,0,0}));

		mask.setOnClickListener(this);

		RelativeLayout batteryLayout = findViewById(IdRes.battery_layout);
		batteryLayout.setBackground(BackgroundFactory.createRoundedBackground(getResources(), textColor, new float[]{0,0,0,0,0,0,0,0}));

		locationOkView = findViewById(IdRes.location_ok_layout);
		locationPromptView = findViewById(IdRes.location_prompt_layout);
		gpsPromptContainer = findViewById(IdRes.gps_prompt_container);
		gpsOkContainer = findViewById(IdRes.gps_ok_container);

		consentPendingView = findViewById(IdRes.consent_pending_layout);

		chargeProgress = findViewById(IdRes.charge_progress);
		// The field keeps the bar that styleProgressBar returns. The maximum of 100 matches the 0
		// to 100 percent that applyBatteryInfo passes to setProgress.
		chargeProgress = BackgroundFactory.styleProgressBar(
				getResources(),
				chargeProgress,
				progressDrawable,
				ColorRes.progress_background,
				new float[]{5,5,5,5,5,5,5,5}
		);

		chargeProgress.setMax(100);

		// SETTINGS / BATTERY ICONS

		batteryIcon = findViewById(IdRes.battery_icon);

		healthIcon = findViewById(IdRes.health_icon);
		// Builds the popup from the current health code. Only six codes are handled; any other
		// code, such as BATTERY_HEALTH_COLD, opens the popup with just the title and logs the
		// event with an empty bundle. Over-voltage alone adds the more-information heading and
		// advice as message3 and message4.
		healthIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle eventBundle = new Bundle();
				Intent intent = new Intent(HomeActivity.this, PopUpActivity.class);
				Bundle intentExtras = new Bundle();
				intentExtras.putString("title", HomeActivity.this.getResources().getString(StringRes.health_title));
				int healthID = batteryMonitor.getBatteryInfo().getHealth();
				if (healthID == BatteryManager.BATTERY_HEALTH_GOOD) {
					intentExtras.putInt("image", DrawableRes.health_good);
					intentExtras.putString("message1", HomeActivity.this.getResources().getString(StringRes.health_good));
					intentExtras.putString("message2", HomeActivity.this.getResources().getString(StringRes.health_good_description));
					eventBundle.putString("health_status", HomeActivity.this.getString(StringRes.health_good));
				} else if (healthID == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
					intentExtras.putInt("image", DrawableRes.health_overheat);
					intentExtras.putString("message1", HomeActivity.this.getResources().getString(StringRes.health_overheat));
					intentExtras.putString("message2", HomeActivity.this.getResources().getString(StringRes.health_overheat_description));
					eventBundle.putString("health_status", HomeActivity.this.getString(StringRes.health_overheat));
				} else if (healthID == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
					intentExtras.putInt("image", DrawableRes.health_over_voltage);
					intentExtras.putString("message1", HomeActivity.this.getResources().getString(StringRes.health_over_voltage));
					intentExtras.putString("message2", HomeActivity.this.getResources().getString(StringRes.health_over_voltage_description));
					intentExtras.putString("message3", HomeActivity.this.getResources().getString(StringRes.more_information));
					intentExtras.putString("message4", HomeActivity.this.getResources().getString(StringRes.health_over_voltage_advice));
					eventBundle.putString("health_status", HomeActivity.this.getString(StringRes.health_over_voltage));
				} else if (healthID == BatteryManager.BATTERY_HEALTH_DEAD) {
					intentExtras.putInt("image", DrawableRes.health_dead);
					intentExtras.putString("message1", HomeActivity.this.getResources().getString(StringRes.health_dead));
					intentExtras.putString("message2", HomeActivity.this.getResources().getString(StringRes.health_dead_description));
					eventBundle.putString("health_status", HomeActivity.this.getString(StringRes.health_dead));
				} else if (healthID == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
					intentExtras.putInt("image", DrawableRes.health_unknown);
					intentExtras.putString("message1", HomeActivity.this.getResources().getString(StringRes.health_failure));
					intentExtras.putString("message2", HomeActivity.this.getResources().getString(StringRes.health_failure_description));
					eventBundle.putString("health_status", HomeActivity.this.getString(StringRes.health_failure));
				} else if (healthID == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
					intentExtras.putInt("image", DrawableRes.health_unknown);
					intentExtras.putString("message1", HomeActivity.this.getResources().getString(StringRes.health_unknown));
					intentExtras.putString("message2", HomeActivity.this.getResources().getString(StringRes.health_unknown_description));
					eventBundle.putString("health_status", HomeActivity.this.getString(StringRes.health_unknown));
				}
				analytics.logEvent("home_clicked_health", eventBundle);
				intent.putExtras(intentExtras);
				startActivity(intent);
				overridePendingTransition(AnimIds.enter, PermissionAnims.hold);
			}
		});


		voltageText = findViewById(IdRes.voltage_text);

		// The voltage popup always carries the same fixed texts; the live reading is not passed to
		// it.
		findViewById(IdRes.voltage_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics.logEvent("home_clicked_voltage", null);
				Intent intent = new Intent(HomeActivity.this, PopUpActivity.class);
				Bundle extras = new Bundle();
				extras.putString("title",HomeActivity.this.getResources().getString(StringRes.voltage_title));
				extras.putInt("image",DrawableRes.voltage);
				extras.putString("message1", HomeActivity.this.getResources().getString(StringRes.voltage_message));
				extras.putString("message2",HomeActivity.this.getResources().getString(StringRes.voltage_description));
				extras.putString("message3", HomeActivity.this.getResources().getString(StringRes.more_information));
				extras.putString("message4",HomeActivity.this.getResources().getString(StringRes.voltage_advice));
				intent.putExtras(extras);
				startActivity(intent);
				overridePendingTransition(AnimIds.enter, PermissionAnims.hold);
			}
		});

		technologyIcon = findViewById(IdRes.technology_icon);
		// Matching uses lowercase substrings in a fixed order. "li" together with "p" is tested
		// first, because any such string also contains "li": "Li-poly" maps to LiPo, while
		// "Li-ion" has no p and maps to Li-ion. NiCad needs both "ni" and "cad". Any other
		// technology opens the popup with only its title.
		technologyIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics.logEvent("home_clicked_technology", null);
				Intent intent = new Intent(HomeActivity.this, PopUpActivity.class);
				Bundle extras = new Bundle();
				extras.putString("title", HomeActivity.this.getResources().getString(StringRes.technology_title));
				BatteryInfo batteryInfo = batteryMonitor.getBatteryInfo();
				if (batteryInfo.getTechnology().toLowerCase().contains("li") && batteryInfo.getTechnology().toLowerCase().contains("p")) {
					extras.putInt("image", DrawableRes.technology_lipo);
					extras.putString("message1", HomeActivity.this.getResources().getString(StringRes.technology_lipo));
					extras.putString("message2", HomeActivity.this.getResources().getString(StringRes.technology_lipo_description));
					extras.putString("message3", HomeActivity.this.getResources().getString(StringRes.more_information));
					extras.putString("message4", HomeActivity.this.getResources().getString(StringRes.technology_lipo_advice));
				} else if (batteryInfo.getTechnology().toLowerCase().contains("li")) {
					extras.putInt("image", DrawableRes.technology_liion);
					extras.putString("message1", HomeActivity.this.getResources().getString(StringRes.technology_liion));
					extras.putString("message2", HomeActivity.this.getResources().getString(StringRes.technology_liion_description));
					extras.putString("message3", HomeActivity.this.getResources().getString(StringRes.more_information));
					extras.putString("message4", HomeActivity.this.getResources().getString(StringRes.technology_liion_advice));
				} else if (batteryInfo.getTechnology().toLowerCase().contains("ni") && batteryInfo.getTechnology().toLowerCase().contains("cad")) {
					extras.putInt("image", DrawableRes.technology_nicad);
					extras.putString("message1", HomeActivity.this.getResources().getString(StringRes.technology_nicad));
					extras.putString("message2", HomeActivity.this.getResources().getString(StringRes.technology_nicad_description));
				}

				intent.putExtras(extras);
				startActivity(intent);
				overridePendingTransition(AnimIds.enter, PermissionAnims.hold);
			}
		});

		warningIcon = findViewById(IdRes.warning_icon);

		// Icons tint
		((ImageView)findViewById(IdRes.icon_best_signal)).setColorFilter(getResources().getColor(textColor));
		((ImageView)findViewById(IdRes.icon_battery_history)).setColorFilter(getResources().getColor(textColor));
		((ImageView)findViewById(IdRes.icon_network)).setColorFilter(getResources().getColor(textColor));
		((ImageView)findViewById(IdRes.icon_display)).setColorFilter(getResources().getColor(textColor));
		((ImageView)findViewById(IdRes.icon_signal_history)).setColorFilter(getResources().getColor(textColor));
		((ImageView)findViewById(IdRes.icon_settings)).setColorFilter(getResources().getColor(textColor));
		((ImageView)findViewById(IdRes.icon_battery_settings)).setColorFilter(getResources().getColor(textColor));
		ImageView desktop = findViewById(IdRes.icon_show_desktop);
		if (desktop != null) {
			desktop.setColorFilter(getResources().getColor(textColor));
		}

		//OPTIONS BUTTONS
		displayButton = findViewById(IdRes.display_button);
		displayButton.setOnClickListener(this);

		networkSettingsButton = findViewById(IdRes.network_settings_button);
		networkSettingsButton.setOnClickListener(this);

		bestSignalFinderButton = findViewById(IdRes.best_signal_button);
		bestSignalFinderButton.setOnClickListener(this);

		signalHistoryButton = findViewById(IdRes.signal_history_button);
		signalHistoryButton.setOnClickListener(this);

		batterySettingsButton = findViewById(IdRes.battery_settings_button);
		batterySettingsButton.setOnClickListener(this);

		batteryHistoryButton = findViewById(IdRes.battery_history_button);
		batteryHistoryButton.setOnClickListener(this);

		showDesktopButton = findViewById(IdRes.show_desktop_button);
		if (showDesktopButton != null) {
			showDesktopButton.setOnClickListener(this);
		}

		// Bordered backgrounds for the main menu buttons
		float[] radii = new float[]{0,0,0,0,0,0,0,0};
		// Each menu button gets a bordered background with a stroke of 3 in the primary colour
		// over the menu-button and pressed colours.
		displayButton.setBackground(BackgroundFactory.createBorderedBackground(
				getResources(),
				ColorRes.menu_button_background,
				ColorRes.menu_button_pressed,
				radii,
				3,
				textColor
		));

		int stroke = 3;
		networkSettingsButton.setBackground(BackgroundFactory.createBorderedBackground(
				getResources(),
				ColorRes.menu_button_background,
				ColorRes.menu_button_pressed,
				radii,
				stroke,
				textColor
		));
		showDesktopButton.setBackground(BackgroundFactory.createBorderedBackground(
				getResources(),
				ColorRes.menu_button_background,
				ColorRes.menu_button_pressed,
				radii,
				stroke,
				textColor
		));
		bestSignalFinderButton.setBackground(BackgroundFactory.createBorderedBackground(
				getResources(),
				ColorRes.menu_button_background,
				ColorRes.menu_button_pressed,
				radii,
				stroke,
				textColor
		));
		signalHistoryButton.setBackground(BackgroundFactory.createBorderedBackground(
				getResources(),
				ColorRes.menu_button_background,
				ColorRes.menu_button_pressed,
				radii,
				stroke,
				textColor
		));
		batteryHistoryButton.setBackground(BackgroundFactory.createBorderedBackground(
				getResources(),
				ColorRes.menu_button_background,
				ColorRes.menu_button_pressed,
				radii,
				stroke,
				textColor
		));

		mainCard = findViewById(IdRes.main_card);
		secondaryCard = findViewById(IdRes.secondary_card);
		chargeFrame = findViewById(IdRes.charge_frame);
		healthFrame = findViewById(IdRes.health_frame);
		signalFrame = findViewById(IdRes.signal_frame);

		batteryHistoryButton = findViewById(IdRes.battery_history_button);
	
		float[] corners = new float[]{
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0
		};
		batteryHistoryButton.setBackgroundDrawable(BackgroundFactory.createBorderedBackground(
				getResources(),
				ColorRes.menu_button_background,
				ColorRes.menu_button_pressed,
				corners,
				3,
				textColor
		));  
		batteryHistoryButton.setOnClickListener(this);

		// Prefers the data-roaming settings screen and falls back to the general wireless settings
		// screen. When neither resolves, the button is disabled. FLAG_ACTIVITY_NEW_TASK is added
		// to whichever candidate stays in the field, so the settings screen opens in its own task.
		networkIntent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
		networkIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (!isIntentResolvable(this, networkIntent)) {
			networkIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			if (!isIntentResolvable(this, networkIntent)) {
				networkSettingsButton.setEnabled(false);
			}
		}
		networkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		//TAB BUTTONS

		settingsButton = findViewById(IdRes.settings_button);
		settingsButton.setOnClickListener(this);

		shareButton = findViewById(IdRes.share_button);
		removeAdsButton =  findViewById(IdRes.remove_ads_button);

		shareButton.setOnClickListener(this);
		removeAdsButton.setOnClickListener(this);


		// Permissions button
		permissionsButton = findViewById(IdRes.permissions_button);
		permissionsButton.setOnClickListener(this);
		// The permissions and retry buttons share the same layered background, with all eight
		// radius entries set to this value.
		int radius = 15;
		permissionsButton.setBackground(BackgroundFactory.createLayeredBackground(
				getResources(),
				buttonsBackground,
				ColorRes.button_pressed,
				DrawableRes.button_pressed,
				new float[]{
						radius,
						radius,
						radius,
						radius,
						radius,
						radius,
						radius,
						radius
				}
		));


		// Retry Button
		retryButton = findViewById(IdRes.retry_button);
		retryButton.setOnClickListener(this);
		retryButton.setBackground(BackgroundFactory.createLayeredBackground(
				getResources(),
				buttonsBackground,
				ColorRes.button_pressed,
				DrawableRes.button_pressed,
				new float[]{
						radius,
						radius,
						radius,
						radius,
						radius,
						radius,
						radius,
						radius
				}
		));

		percentText = findViewById(IdRes.percent_text);

		statusText = findViewById(IdRes.status_text);

		temperatureText = findViewById(IdRes.temperature_text);

		// Needs batteryMonitor and useFahrenheit, which onCreate sets before calling setupViews,
		// and the text views found just above.
		applyBatteryInfo(batteryMonitor.getBatteryInfo());

		// Without fine location, the prompt panel shows with the OK container first. Two seconds
		// later showLocationPromptRunnable swaps in the GPS prompt and may queue the permissions
		// popup.
		if (!BatteryWidgetApplication.appServices.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
			this.locationOkView.setVisibility(View.GONE);
			this.locationPromptView.setVisibility(View.VISIBLE);
			gpsPromptContainer.setVisibility(View.GONE);
			gpsOkContainer.setVisibility(View.VISIBLE);
			mainHandler.postDelayed(showLocationPromptRunnable, 2000);
		} else {
			this.locationOkView.setVisibility(View.VISIBLE);
			this.locationPromptView.setVisibility(View.GONE);
		}

		// In scroll-toggle mode the health, signal, charge and secondary sections are detached
		// from the main card. Their fields still refer to the detached views, so later updates to
		// those views do not show on screen.
		if (BatteryWidgetApplication.instance.isToggleScroll()) {
			mainCard.removeView(healthFrame);
			mainCard.removeView(signalFrame);
			mainCard.removeView(chargeFrame);
			mainCard.removeView(secondaryCard);
		}
	}

	private static void dismissDialog(AlertDialog dialog, View v) {
		dialog.dismiss();
	}
	/**
	 * Opens the permission screen first, then closes the remove-ads dialog.
	 */
	private void openPermissionsAndDismiss(AlertDialog dialog, View v) {
		openPermissionsPopup();
		dialog.dismiss();
	}

	/**
	 * Posts the load so that ad requests from consent callbacks and EventBus handlers reach the
	 * AdView on the main thread. adView is checked when the runnable runs, not when it is posted.
	 */
	private void loadAdRequest(AdRequest adRequest) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.loadAd(adRequest);
				}
			}
		});
	}
	/**
	 * Called from every onResume. It repeats the setupViews fallback only when the network button
	 * exists and no intent has been built yet.
	 */
	private void ensureNetworkIntent() {
		if (networkSettingsButton != null && networkIntent == null) {
			networkIntent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
			networkIntent.addCategory(Intent.CATEGORY_DEFAULT);
			if (!isIntentResolvable(this, networkIntent)) {
				networkIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				if (!isIntentResolvable(this, networkIntent)) {
					networkSettingsButton.setEnabled(false);
				}
			}
			networkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}
	/**
	 * Redraws the dashboard values from one BatteryInfo snapshot, and callers on the battery path
	 * post to the main handler before calling it. The voltage is divided by 1000.0 before
	 * formatting: 4123 becomes 4.1 followed by the unit string. The health icon is read from the
	 * monitor's current info rather than from b.
	 */
	private void applyBatteryInfo(BatteryInfo b) {
		statusText.setText(b.getStatusText(this));

		updateHealthIcon();

		voltageText.setText(decimalFormat.format(b.getVoltage() / 1000.0) + getResources().getString(StringRes.voltage_unit));

		// Same substring order as the technology popup. A technology that matches none of these
		// leaves the previous icon in place.
		if (b.getTechnology().toLowerCase().contains("li") && b.getTechnology().toLowerCase().contains("p")) {
			technologyIcon.setImageResource(DrawableRes.technology_lipo_icon);
		} else if (b.getTechnology().toLowerCase().contains("li")) {
			technologyIcon.setImageResource(DrawableRes.technology_liion_icon);
		} else if (b.getTechnology().toLowerCase().contains("ni") && b.getTechnology().toLowerCase().contains("cad")) {
			technologyIcon.setImageResource(DrawableRes.technology_nicad_icon);
		}

		// For "85%" the length is 3, so the span covers index 2 to 3, which is only the percent
		// sign, drawn at 70% of the text size.
		SpannableString spanString = new SpannableString(b.getPercent() + "%");
		spanString.setSpan(new RelativeSizeSpan(0.7f), spanString.length() - 1, spanString.length(), 0);
		percentText.setText(spanString);
		chargeProgress.setProgress(b.getPercent());

		temperatureText.setText(b.getTemperatureText(this, useFahrenheit));
	}
	/**
	 * Uses the same six codes as the health popup; unspecified failure shares the unknown image.
	 * Any other code leaves the last image in place.
	 */
	private void updateHealthIcon() {
		int healthID = batteryMonitor.getBatteryInfo().getHealth();
		if (healthID == BatteryManager.BATTERY_HEALTH_GOOD) {
			healthIcon.setImageResource(DrawableRes.health_good);
		} else if (healthID == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
			healthIcon.setImageResource(DrawableRes.health_overheat);
		} else if (healthID == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
			healthIcon.setImageResource(DrawableRes.health_over_voltage);
		} else if (healthID == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
			healthIcon.setImageResource(DrawableRes.health_unknown);
		} else if (healthID == BatteryManager.BATTERY_HEALTH_DEAD) {
			healthIcon.setImageResource(DrawableRes.health_dead);
		} else if (healthID == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
			healthIcon.setImageResource(DrawableRes.health_unknown);
		}
	}
	/**
	 * Posts its work to the main handler, so callers on any thread can use it. Each run hides the
	 * calibrating text and shows the time and subtitle lines.
	 */
	public void refreshStatusDisplay() {
		mainHandler.post(new Runnable()
		{ 
			public void run()
			{
				calibratingText.setVisibility(View.GONE);
				timeText.setVisibility(View.VISIBLE);
				subtitleText.setVisibility(View.VISIBLE);
				int status = batteryMonitor.getBatteryInfo().getStatus();
				int percent = batteryMonitor.getBatteryInfo().getPercent();
				// The cast applies to getTimeRemaining() before the division, so the integer value
				// is split by 60 into a quotient and a remainder: 135 gives 2 and 15, which the
				// formatter receives.
				int minutes = (int) batteryMonitor.getBatteryInfo().getTimeRemaining() / 60;
				int remainder = (int) batteryMonitor.getBatteryInfo().getTimeRemaining() % 60;
				
				// While discharging, the formatted time always shows. In any other status, a level
				// above 99 shows fully charged instead: at 100% on the charger the time text is
				// replaced.
				if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					timeText.setText(timeFormatter.format(HomeActivity.this, minutes, remainder) + " " + HomeActivity.this.appResources.getString(StringRes.time_remaining_suffix));
				} else {
					if (percent > 99) {
						timeText.setText(HomeActivity.this.appResources.getString(StringRes.fully_charged));
					} else {
						timeText.setText(timeFormatter.format(HomeActivity.this, minutes, remainder) + " " + HomeActivity.this.appResources.getString(StringRes.time_remaining_suffix));
					}
				}
				// The warning icon shows for every status other than discharging, including full,
				// not charging and unknown.
				if (status != BatteryManager.BATTERY_STATUS_DISCHARGING) {
					warningIcon.setVisibility(View.VISIBLE);
				} else {
					warningIcon.setVisibility(View.GONE);
				}

				// Picks the highest 5% step at or below the level, so 67 shows battery_65. A level
				// below 5 matches no branch and keeps the previous image.
				if (percent >= 100) {
					batteryIcon.setImageResource(DrawableRes.battery_100);
				} else if (percent >= 95) {
					batteryIcon.setImageResource(DrawableRes.battery_95);
				} else if (percent >= 90) {
					batteryIcon.setImageResource(DrawableRes.battery_90);
				} else if (percent >= 85) {
					batteryIcon.setImageResource(DrawableRes.battery_85);
				} else if (percent >= 80) {
					batteryIcon.setImageResource(DrawableRes.battery_80);
				} else if (percent >= 75) {
					batteryIcon.setImageResource(DrawableRes.battery_75);
				} else if (percent >= 70) {
					batteryIcon.setImageResource(DrawableRes.battery_70);
				} else if (percent >= 65) {
					batteryIcon.setImageResource(DrawableRes.battery_65);
				} else if (percent >= 60) {
					batteryIcon.setImageResource(DrawableRes.battery_60);
				} else if (percent >= 55) {
					batteryIcon.setImageResource(DrawableRes.battery_55);
				} else if (percent >= 50) {
					batteryIcon.setImageResource(DrawableRes.battery_50);
				} else if (percent >= 45) {
					batteryIcon.setImageResource(DrawableRes.battery_45);
				} else if (percent >= 40) {
					batteryIcon.setImageResource(DrawableRes.battery_40);
				} else if (percent >= 35) {
					batteryIcon.setImageResource(DrawableRes.battery_35);
				} else if (percent >= 30) {
					batteryIcon.setImageResource(DrawableRes.battery_30);
				} else if (percent >= 25) {
					batteryIcon.setImageResource(DrawableRes.battery_25);
				} else if (percent >= 20) {
					batteryIcon.setImageResource(DrawableRes.battery_20);
				} else if (percent >= 15) {
					batteryIcon.setImageResource(DrawableRes.battery_15);
				} else if (percent >= 10) {
					batteryIcon.setImageResource(DrawableRes.battery_10);
				} else if (percent >= 5) {
					batteryIcon.setImageResource(DrawableRes.battery_5);
				}
			}
		});
		
	}
	/**
	 * applyBatteryInfo runs inside this posted task, while refreshStatusDisplay posts once more,
	 * so the time and icon part lands on a later turn of the main loop. onLevelUpdated below does
	 * the same.
	 */
	@Override
	public void onBatteryUpdate()
	{
		mainHandler.post(new Runnable()
		{
			public void run()
			{	
				applyBatteryInfo(batteryMonitor.getBatteryInfo());

				refreshStatusDisplay();
			}
		});
	}

	@Override
	public void onNotificationPolicyRequested()
	{
		mainHandler.postDelayed(notificationPolicyRunnable, 400);
	}

	/**
	 * recreate() destroys and rebuilds the activity. onDestroy therefore removes this activity's
	 * registrations, and onCreate runs again, reading the theme id afresh.
	 */
	@Override
	public void onRecreateRequested()
	{ 
		recreate();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		if (data != null)
		{
			try
			{
				Integer i = (Integer)data;
			}catch (Exception e)
			{
			    // silent exception
			}
		}
	}
	
	/**
	 * Removes every pending callback and message on the main handler, including queued battery
	 * redraws and delayed popups. It then quits the blur thread and waits up to 5000 ms for it to
	 * end. An interrupt during the wait is printed and not passed on.
	 */
	public void stopBlurThread() {
		//Prevent any rendering
		this.mainHandler.removeCallbacksAndMessages(null);
		try
		{
			this.blurThread.quit();
			this.blurThread.join(5000);
		}
		catch (InterruptedException e)
		{
            e.printStackTrace();
		}
	}

	/**
	 * Updates only the voltage text, with the same millivolt-to-volt formatting as
	 * applyBatteryInfo.
	 */
	@Override
	public void onVoltageUpdated() {
		mainHandler.post(new Runnable() {
			public void run() {				
				voltageText.setText(decimalFormat.format(batteryMonitor.getBatteryInfo().getVoltage() / 1000.0) + HomeActivity.this.getResources().getString(StringRes.voltage_unit));
			}
		});
	}
	
	@Override
	public void onStatusUpdated() {
		mainHandler.post(new Runnable() {
			public void run() {				
				statusText.setText(batteryMonitor.getBatteryInfo().getStatusText(HomeActivity.this));
			}
		});
	}

	@Override
	public void onPluggedChanged() {}

	@Override
	public void onLevelUpdated() {
		mainHandler.post(new Runnable() {
			public void run() {
				applyBatteryInfo(batteryMonitor.getBatteryInfo());

				refreshStatusDisplay();
			}
		});
	}

	@Override
	public void onConsentUiClosed() {}

	/**
	 * Cancels the retry button's loading toast and clears toastPending, so the five-second
	 * fallback toast stays hidden.
	 */
	@Override
	public void onConsentUiShown() {
		toastPending = false;
		Toast toast = this.toast;
		if (toast != null) {
			toast.cancel();
		}
	}

	@Override
	public void onWriteSettingsRequested() {
		mainHandler.postDelayed(writeSettingsRunnable, 400);
	}

	/**
	 * Ends consent blocking and shows the location panel that matches the current fine-location
	 * grant. Unlike setupViews, it does not schedule the GPS prompt swap or the automatic popup.
	 */
	@Override
	public void onUserAccepted(Activity activity) {
		Log.v("cmp", "home activity user acceptance");
		consentBlocking = false;
		consentPendingView.setVisibility(View.GONE);
		if (!BatteryWidgetApplication.appServices.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
			locationOkView.setVisibility(View.GONE);
			locationPromptView.setVisibility(View.VISIBLE);
		} else {
			locationOkView.setVisibility(View.VISIBLE);
			locationPromptView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHealthUpdated() {
		mainHandler.post(new Runnable() {
			public void run() {
				updateHealthIcon();
			}
		});
	}

	/**
	 * Reached from the permissions button and from the remove-ads dialog. Its permission bundle
	 * follows the same version rules as permissionsPopupRunnable. The preference is written only
	 * when it still reads true, so a screen that has already cleared it causes no extra write.
	 */
	public void openPermissionsPopup() {
		// Request permissions and show UI for the relevant panel
		Bundle permissions = new Bundle();
		permissions.putBoolean("PERMISSION_ACCESS_LOCATION", true);

		int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.Q) {
			permissions.putBoolean("PERMISSION_ACCESS_LOCATION_BACKGROUND", true);
		}
		permissions.putBoolean("PERMISSION_READ_PHONE_STATE", true);

		if (sdk >= Build.VERSION_CODES.TIRAMISU) {
			permissions.putBoolean("PERMISSION_NOTIFICATION", true);
		}

		BatteryWidgetApplication.cancelPermissionPopup();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		if (prefs.getBoolean("showPermissionsPopup", true)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("showPermissionsPopup", false);
			edit.apply();
		}

		Intent intent = ActivityLauncher.createPermissionIntent(appContext,permissions);
		startActivity(intent);
		overridePendingTransition(AnimIds.enter, PermissionAnims.hold);
	}

	/**
	 * Dispatches on view identity. The whole body sits in a try block, so a failed start, such as
	 * ActivityNotFoundException from the display-settings action, is logged instead of crashing
	 * the screen.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v == displayButton) {
				analytics.logEvent("home_clicked_display", null);
				Intent intent = new Intent("com.android.settings.DISPLAY_SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(intent);

			} else if (v == batterySettingsButton) {
				analytics.logEvent("home_clicked_battery_settings", null);
				Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			} else if (v == networkSettingsButton) {
				analytics.logEvent("home_clicked_network_settings", null);
				startActivity(networkIntent);

			} else if (v == bestSignalFinderButton) {
				analytics.logEvent("home_clicked_best_signal_finder", null);
				// This branch and the next three are gated by consentBlocking; while it is set,
				// they show a connection_required toast instead of opening their screens.
				if (!consentBlocking) {
					Intent intent = new Intent(HomeActivity.this, MapActivity.class);
					startActivity(intent);
				} else {
					Toast notice = Toast.makeText(HomeActivity.this, getString(StringRes.connection_required), Toast.LENGTH_LONG);
					notice.show();
				}
			} else if (v == signalHistoryButton) {
				analytics.logEvent("home_clicked_bsf_history", null);
				if (!consentBlocking) {
					Intent intent = new Intent(HomeActivity.this, SignalHistoryActivity.class);
					startActivity(intent);
				} else {
					Toast notice = Toast.makeText(HomeActivity.this, getString(StringRes.connection_required), Toast.LENGTH_LONG);
					notice.show();
				}
			} else if (v == batteryHistoryButton) {
				analytics.logEvent("home_clicked_battery_history", null);
				if (!consentBlocking) {
					Intent intent = new Intent(HomeActivity.this, BatteryHistoryActivity.class);
					startActivity(intent);
				} else {
					Toast notice = Toast.makeText(HomeActivity.this, getString(StringRes.connection_required), Toast.LENGTH_LONG);
					notice.show();
				}
			} else if (v == settingsButton) {
				analytics.logEvent("home_clicked_settings", null);
				if (!consentBlocking) {
					Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
					startActivity(intent);
					overridePendingTransition(AnimIds.enter, AnimIds.exit);
				} else {
					Toast notice = Toast.makeText(HomeActivity.this, getString(StringRes.connection_required), Toast.LENGTH_LONG);
					notice.show();
				}
			} else if (v == shareButton) {
				analytics.logEvent("home_clicked_share", null);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				// The title and text are built from format strings that take the app name, and the
				// text also takes the share link; a null chooser title leaves the chooser with its
				// default heading.
				intent.putExtra(Intent.EXTRA_TITLE, getString(StringRes.share_title, getString(StringRes.app_name)));
				intent.putExtra(Intent.EXTRA_TEXT, getString(StringRes.share_text, getString(StringRes.app_name), getString(StringRes.share_link)));
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, null));
			} else if (v == removeAdsButton) {
				analytics.logEvent("home_clicked_remove_ads",null);
				showRemoveAdsDialog();
			} else if (v == showDesktopButton) {
				analytics.logEvent("home_clicked_show_desktop",null);
				Intent intent = new Intent(HomeActivity.this, Cleaner.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (v == permissionsButton) {
				openPermissionsPopup();

			} else if (v == retryButton) {
				// The reload runs only over Wi-Fi or cellular. It shows a loading toast,
				// re-initialises the consent loader and asks it to show its UI. Five seconds later
				// a connection_required toast follows, unless onConsentUiShown has cleared
				// toastPending. The new Handler is created on the main thread, so the delayed
				// check also runs there.
				if (isNetworkAvailable()) {
					toast = Toast.makeText(getBaseContext(), getString(StringRes.loading), Toast.LENGTH_SHORT);
					toast.show();
					consentManager.init(getApplicationContext());
					consentManager.show(this);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (toastPending) {
								Toast noticeReachable = Toast.makeText(getBaseContext(), getString(StringRes.connection_required), Toast.LENGTH_SHORT);
								noticeReachable.show();
							}
						}
					}, 5000);
				} else {
					Toast notice = Toast.makeText(getApplicationContext(), getString(StringRes.connection_required), Toast.LENGTH_LONG);
					notice.show();
				}
			}
		} catch (Exception e) {
			Log.e("BatteryWidget", "Settings Error", e);
		}
	}

	/**
	 * Shows the widget-install popup when it is due, then finishes this screen.
	 */
	public void clickOutsideHandler(View v) {
		showWidgetInstallPopup();
		finish();
	}
	@Override 
	public void onBackPressed () {
		// The default back handling runs first, and the install popup is then started if it is
		// due.
		super.onBackPressed();
		showWidgetInstallPopup();
	}

	/**
	 * Opens only when no widget is installed and the first-time flag is false or missing; a
	 * missing flag reads as false, so a fresh install with no widget sees it.
	 */
	private void showWidgetInstallPopup() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		if (!AppUtils.isWidgetInstalled(this) && !prefs.getBoolean(BatteryWidgetApplication.firstTimePrefKey, false)) {
			startActivity(new Intent(this, WidgetInstallationPopupActivity.class));
			overridePendingTransition(AnimIds.popup_enter, AnimIds.popup_exit);
		}
	}

	// ---------------------------------------------------------------------------------//
	// ACTIVITY LIFECYCLE
	// ---------------------------------------------------------------------------------//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BatteryWidgetApplication.appStarted = true;

		// Checked before any setup. When the intro is still due, ownsLifecycle is cleared so that
		// onDestroy skips removing listeners that were never added. FLAG_ACTIVITY_NO_HISTORY keeps
		// the intro out of the back stack once the user leaves it.
		if (!BatteryWidgetApplication.instance.isIntroActivityShown()) {
			Intent intent = new Intent(HomeActivity.this, IntroActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			overridePendingTransition(AnimIds.enter, AnimIds.exit);
			ownsLifecycle = false;
			HomeActivity.this.finish();
			return;
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null)
		{
			actionBar.hide();
		}

		// The theme is applied before setContentView, so both the inflated layout and setupViews'
		// theme attribute reads use it.
		setTheme(BatteryWidgetApplication.instance.getThemeResId());
		setContentView(LayoutIds.activity_home);

		adView = findViewById(IdRes.ad_view);


		// Runs as soon as the AdView is found, using only the consent stored from earlier runs;
		// fresh consent arrives later through the EventBus handlers.
		loadAdsWithConsent();

		analytics = Analytics.AnalyticsFactory.getInstance(getApplicationContext());
		notificationRegistry = AppInitializer.getInstance(getApplicationContext());
		analytics.setAnalyticsEnabled(true);
		analytics.setCrashEnabled(true);
		analytics.setAdsEnabled(false);
		analytics.setUserId(analytics.getUserId());
		analytics.logEvent("app_opened", null);

		if (deepLinkClient == null) {
			deepLinkClient = DeepLinkClient.getInstance();
		}


		// With resolveRefs true, resourceId holds the colour resource behind the primary colour
		// attribute, which then colours the status bar.
		TypedValue value = new TypedValue();
		this.getTheme().resolveAttribute(AttrRes.primary_color, value, true);
		int textColor = value.resourceId;

		EdgeToEdgeHelper.applyInsets(this, findViewById(IdRes.main_card));

		this.getWindow().setStatusBarColor(getResources().getColor(textColor));
		this.getWindow().setNavigationBarColor(getResources().getColor(ColorRes.navigation_bar));

		BatteryWidgetApplication.instance.addThemeListener(this);

		if (getIntent().getExtras() != null) {
			extras = getIntent().getExtras();
			// The popup is posted 500 ms later. By then onCreate has returned and appContext,
			// which the runnable uses, is set.
			if (extras.getBoolean(BUNDLE_OPEN_PERMISSIONS, false)) {
				mainHandler.postDelayed(permissionsPopupRunnable, 500);
			}
		}

		// Show tutorial popup on start
		if (!BatteryWidgetApplication.instance.isTutorialShown()) {
			// Set before setupViews, so showLocationPromptRunnable sees it when it fires. The
			// onboarding screen itself opens 2500 ms later.
			introPending = true;
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(ActivityLauncher.onboardingIntent(HomeActivity.this));
				}
			}, 2500);
		}


		this.blurThread = new HandlerThread("TranslucentBlur");
		this.blurThread.start();
		this.blurHandler = new Handler(blurThread.getLooper());

		// Assigned after permissionsPopupRunnable may already be posted. Posted runnables run only
		// after onCreate returns on the same main thread, so they always find it set.
		this.appContext = this;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		this.prefs.registerOnSharedPreferenceChangeListener(this);

		this.appResources = getResources();
		this.useFahrenheit = this.prefs.getBoolean("use_fahrenheit", false);

		// batteryMonitor, prefs, useFahrenheit and appResources must all be set at this point,
		// because setupViews and refreshStatusDisplay read them.
		batteryMonitor = BatteryMonitor.getInstance(this);
		// Blur the background unless a live wallpaper is set
		if (!hasLiveWallpaper(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		}

		setupViews();

		// Wired after setupViews, because the result callback and the listener methods write to
		// views found there.
		consentManager = CmpLoader.Companion.getInstance(this, getPackageName());

		consentManager.setListener(this);
		consentManager.setResultCallback(show -> handleConsentResult(show));

		// The first status draw comes before registering with the monitor, so the screen shows
		// values even before the first battery callback.
		refreshStatusDisplay();

		batteryMonitor.register(this);
		// Starts delivery to the three @Subscribe methods; onDestroy unregisters.
		EventBus.getDefault().register(this);

		ToastHelper.show(
				this,
				this.getResources().getString(StringRes.app_title),
				this.getResources().getColor(PermissionColors.primary)
		);
		handleDeepLink(getIntent());

		// The messaging token is handed to notificationRegistry once it arrives; a failure is only
		// logged.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							Log.v("FirebaseTag", "didn't work");
						} else {
							String token = task.getResult();
							Log.v("FirebaseTag", "token received");
							notificationRegistry.registerToken(token);
						}
					}
				});
		// The installation id is only logged, never stored.
		FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				if (task.isSuccessful()) {
					String installationId = task.getResult();
					Log.v("FirebaseTag", "Installation ID: " + installationId);
				} else {
					Log.v("FirebaseTag", "Unable to get Installation ID");
				}
			}
		});

		IconSettings.getInstance(this).refresh();
	}
	/**
	 * Resolves the deep link in the intent. For a known path it logs a matching event and opens
	 * the screen; the home and store paths only log, and any other path does nothing. A failed
	 * lookup is ignored. It runs from onCreate and again from onNewIntent, for intents delivered
	 * to the existing activity.
	 */
	public void handleDeepLink(Intent intent) {
		deepLinkClient.getDeepLink(intent)
				.addOnSuccessListener(this, new OnSuccessListener<PendingDeepLinkData>() {
					private void handleLink(PendingDeepLinkData linkData) {

						if (linkData != null) {
							String path = linkData.getLink().getPath();
							switch (path) {
								case "/apps/battery-widget/deep-link/tutorial":
									analytics.logEvent("event_tutorial_deeplink", null);
									startActivity(new Intent(HomeActivity.this,TutorialActivity.class));
									break;

								case "/apps/battery-widget/deep-link/battery":
									analytics.logEvent("event_battery_deeplink", null);
									Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									break;

								case "/apps/battery-widget/deep-link/history":
									analytics.logEvent("event_history_deeplink", null);
									Intent batteryHistoryIntent = new Intent(HomeActivity.this, BatteryHistoryActivity.class);
									startActivity(batteryHistoryIntent);
									break;

								case "/apps/battery-widget/deep-link/signalhistory":
									analytics.logEvent("event_signal_history_deeplink", null);
									startActivity(new Intent(HomeActivity.this, SignalHistoryActivity.class));
									break;

								case "/apps/battery-widget/deep-link/settings":
									analytics.logEvent("event_settings_deeplink",null);
									startActivity(new Intent(HomeActivity.this,SettingsActivity.class));
									break;

								case "/apps/battery-widget/deep-link/signalmap":
									analytics.logEvent("event_signal_map_deeplink", null);
									startActivity(new Intent(HomeActivity.this, MapActivity.class));
									break;

								case "/apps/battery-widget/deep-link/home":
									analytics.logEvent("event_home_deeplink",null);
									break;

								case "/apps/battery-widget/deep-link/batteryoptimization":
									analytics.logEvent("event_battery_optimization_deeplink",null);
									Intent batteryIntent = new Intent();
									batteryIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
									startActivity(batteryIntent);
									break;

								case "/store/apps/details":
									analytics.logEvent("event_menu_share_app_deeplink",null);
									break;
								default:
									break;
							}
						}
					}
					@Override
					public void onSuccess(PendingDeepLinkData linkData) {
						handleLink(linkData);
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {}
				});
	}

	@Override
	protected void onDestroy() {
		// The AdView is destroyed in every case, including the intro redirect, because it is found
		// before that check returns.
		if(adView!=null) {
			adView.destroy();
		}

		if(ownsLifecycle) {
			BatteryWidgetApplication.instance.removeThemeListener(this);
			this.prefs.unregisterOnSharedPreferenceChangeListener(this);
			stopBlurThread();
			batteryMonitor.unregister(this);
		}

        // analytics is null when the intro redirect returned before assigning it, so the close
        // event is logged only for a full start.
        if (this.analytics != null) {
            this.analytics.logEvent("app_closed",null);
        }
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGdprConsentAccepted(ConsentChangedEvent event) {
		// EventBus delivers this on the main thread, but the request still goes through
		// loadAdRequest's post like every other ad load.
		Log.v("ad_cmp","event gdpr with consent: " + event.value);
		Bundle extras = new Bundle();
		// The event carries "1" for accepted; AdMob's npa "1" asks for non-personalised ads.
		extras.putString("npa", "1".equals(event.value) ? "0" : "1");
		loadAdRequest(new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class,extras)
				.build());
	}

	@Override
	public void onNewIntent(Intent intent) {
		// getIntent() still returns the original intent here, so the new one is passed straight to
		// handleDeepLink.
		super.onNewIntent(intent);
		if (deepLinkClient == null) {
			deepLinkClient = DeepLinkClient.getInstance();
		}
		handleDeepLink(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adView!=null) {
			adView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every return, so coming back without accepted terms always shows the
		// consent panel and blocks the gated buttons.
		if (BatteryWidgetApplication.instance.isIntroActivityShown() && !BatteryWidgetApplication.instance.isTosAccepted()) {
			locationOkView.setVisibility(View.GONE);
			locationPromptView.setVisibility(View.GONE);
			consentPendingView.setVisibility(View.VISIBLE);
			consentBlocking = true;
		}

		// The ad and the remove-ads button show only while fine location or phone state is
		// missing. Once both are granted, the ad is paused and both are hidden.
		if(hasMissingPermissions()) {
			adView.resume();
			adView.setVisibility(View.VISIBLE);
			removeAdsButton.setVisibility(View.VISIBLE);
		} else {
			adView.pause();
			adView.setVisibility(View.GONE);
			removeAdsButton.setVisibility(View.GONE);
		}

		// While consent blocks the app, only the consent panel shows.
		if (!consentBlocking) {
			if (!BatteryWidgetApplication.appServices.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
				this.locationOkView.setVisibility(View.GONE);
				this.locationPromptView.setVisibility(View.VISIBLE);
			} else {
				this.locationOkView.setVisibility(View.VISIBLE);
				this.locationPromptView.setVisibility(View.GONE);
			}
		}

		// Icon settings are refreshed and synced only while the app may post notifications.
		if (NotificationManagerCompat.from( getBaseContext()).areNotificationsEnabled()) {
			IconSettings.getInstance(this).refresh();
			IconSettings.getInstance(this).sync();
		}

		BatteryWidgetApplication.instance.requestPhoneNumbersPermission(this);
		ensureNetworkIntent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A null key returns early, before the equals call; only use_fahrenheit triggers a redraw,
		// which updates the temperature text through applyBatteryInfo.
		if (key == null) { return;}
		else if (key.equals("use_fahrenheit")) {
			this.useFahrenheit = this.prefs.getBoolean("use_fahrenheit", false);
			applyBatteryInfo(batteryMonitor.getBatteryInfo());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Passes the event's TC string unchanged under IABTCF_TCString, whereas the GDPR event is
	 * turned into an npa value.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTcfConsentAccepted(TcfConsentEvent event) {
		Log.v("ad_cmp","event gdpr with consent: " + event.value);
		Bundle extras = new Bundle();
		extras.putString("IABTCF_TCString", event.value);
		loadAdRequest(new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class,extras)
				.build());
	}

	/**
	 * Each permission name in the event becomes a true key, so an event with two names yields a
	 * two-key bundle for the permission screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void permissionAskEvent(PermissionRequestEvent event) {
		Bundle permissions = new Bundle();
		for (String per : event.permissions) {
			permissions.putBoolean(per, true);
		}
		Intent intent = ActivityLauncher.createPermissionIntent(this,permissions);
		startActivity(intent);
		overridePendingTransition(AnimIds.enter, PermissionAnims.hold);
	}


	/**
	 * Drives ad visibility in onResume. It ignores background location and notifications, both of
	 * which the remove-ads dialog does count.
	 */
	private boolean hasMissingPermissions() {
		return !hasFineLocation() || !hasPhoneStatePermission();
	}

	/**
	 * missing ranges from 0 to 3: fine plus background location count as one, then phone state and
	 * notifications. On Android 13 with both location grants but neither phone state nor
	 * notifications, it is 2. The count is filled into an HTML message.
	 */
	private void showRemoveAdsDialog() {
		int missing = 0;
		if (!hasFineAndBackgroundLocation()) {
			missing++;
		}
		if (!hasPhoneStatePermission()) {
			missing++;
		}
		if (!hasNotificationPermission()) {
			missing++;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(LayoutIds.dialog_remove_ads, null);

		TextView text = dialogView.findViewById(IdRes.remove_ads_dialog_text);
		text.setText(Html.fromHtml(getString(StringRes.remove_ads_dialog_message, missing), Html.FROM_HTML_MODE_LEGACY));

		builder.setView(dialogView);

		AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawableResource(DrawableRes.dialog_background);

		// Both dialog buttons are tinted with the theme's primary colour, read the same way as in
		// setupViews.
		TypedArray a = getTheme().obtainStyledAttributes(new int[] {AttrRes.primary_color});
		int rid = a.getResourceId(0, 0);
		a.recycle();
		ColorStateList color = ContextCompat.getColorStateList(this, rid);
		Button openPermissionsButton = dialogView.findViewById(IdRes.remove_ads_dialog_permissions_button);
		Button cancelButton = dialogView.findViewById(IdRes.remove_ads_dialog_cancel_button);

		openPermissionsButton.setBackgroundTintList(color);
		cancelButton.setBackgroundTintList(color);

		cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));

		openPermissionsButton.setOnClickListener(v -> openPermissionsAndDismiss(dialog, v));

		dialog.show();
	}

	/**
	 * Background location is checked only from Android 10 (Q) and counts as granted on older
	 * versions, where it is not a separate permission.
	 */
	private boolean hasFineAndBackgroundLocation() {
		boolean fine = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
		boolean background = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			background = checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED;
		}
		return fine && background;
	}
	private boolean hasFineLocation() {
		return PackageManager.PERMISSION_GRANTED == this.checkSelfPermission(
				"android.permission.ACCESS_FINE_LOCATION");
	}

	private boolean hasPhoneStatePermission() {
		return PackageManager.PERMISSION_GRANTED == this.checkSelfPermission(
				"android.permission.READ_PHONE_STATE");
	}

	/**
	 * Below Android 13 this returns true, since notification posting is not a runtime permission
	 * there.
	 */
	private boolean hasNotificationPermission() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return true;
		}
		return PackageManager.PERMISSION_GRANTED == this.checkSelfPermission(
				"android.permission.POST_NOTIFICATIONS");
	}

	/**
	 * A TCF string takes precedence over the GDPR flag. With neither consent stored, no ad is
	 * requested here. The stored GDPR answer is "1" for accepted, so npa (non-personalised ads) is
	 * its opposite; a missing answer counts as declined. A missing TCF string defaults to an
	 * empty one.
	 */
	private void loadAdsWithConsent() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Both flags live on the application instance. When neither is set, the first ad waits for
		// a consent event or for handleConsentResult.
		if (BatteryWidgetApplication.instance.tcfConsentGiven) {
			if(adView!=null) {
				Log.v("ad_cmp", "sharedpref request tcf with consent");
				Bundle extras = new Bundle();
				extras.putString("IABTCF_TCString", sharedPreferences.getString("ad_mob_tcf_consent", ""));
				loadAdRequest(new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build());
			}
		} else if (BatteryWidgetApplication.instance.gdprConsentGiven) {
			if (adView != null) {
				Log.v("ad_cmp", "sharedpref request gdpr with consent: " + sharedPreferences.getString("ad_mob_gdpr_consent", "0"));
				Bundle extras = new Bundle();
				extras.putString("npa", "1".equals(sharedPreferences.getString("ad_mob_gdpr_consent", "0")) ? "0" : "1");
				loadAdRequest(new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build());
			}
		}
	}
}
