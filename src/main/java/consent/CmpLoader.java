/*
 * Shows an accept/reject dialog that cannot be cancelled, stores the answer with a generated TCF
 * core string in private shared preferences, and reports the results. Companion keeps one instance
 * per application context, and creating it reads the stored answer. load and show report first and
 * then post the dialog. The dialog's buttons call decide, which writes the preferences and then
 * posts, in order: the GDPR and TCF results to the listeners, to the event source and to the
 * result listener, followed by the accept, go-home and closed calls. Listener calls go through
 * snapshot, which copies the set under its lock and drops destroyed activities.
 */
package consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import listeners.SdkEventListener;
import resources.StringIds;

/**
 * The app's consent layer. It shows a plain consent dialog, keeps the user's answer and reports
 * every step (layer loaded, triggered, seen, accept or reject, the GDPR result and a TCF consent
 * string) to every listener set on it and to its event source, always on the main thread.
 */
public class CmpLoader {
    public static final Companion Companion = new Companion();

    /** The one consent layer of the application. */
    public static final class Companion {
        private CmpLoader instance;

        private Companion() {
        }

        /**
         * A new loader replaces the old one when the application context differs, and the old
         * one's listeners are not carried over; packageName matters only at creation.
         */
        public synchronized CmpLoader getInstance(Context context, String packageName) {
            Context app = context.getApplicationContext();
            if (instance == null || instance.appContext != app) {
                instance = new CmpLoader(app, packageName);
            }
            return instance;
        }
    }

    /** Purposes 1 to 11 of the TCF policy. */
    static final int PURPOSE_COUNT = 11;

    private final Context appContext;
    /**
     * The package name plus "_consent"; the keys decided, accepted and tc_string are stored in
     * this file.
     */
    private final String prefsName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion-ordered and free of duplicates, so a listener added twice is reported to once. It
     * is locked on itself because snapshot also prunes it.
     */
    private final Set<CmpListener> listeners = new LinkedHashSet<>();
    private CmpEventSource eventSource;
    private Function1<Boolean, Unit> consentResultListener;
    private Function1<Boolean, Unit> resultCallback;
    /**
     * The activity last passed in; decide hands it to onUserAccepted and the calls after it.
     */
    private Activity activity;
    /**
     * True once an answer is stored; it mirrors the "decided" preference.
     */
    private boolean decided;

    private CmpLoader(Context appContext, String packageName) {
        this.appContext = appContext;
        this.prefsName = packageName + "_consent";
        // init runs before any callback can be set, so its report here reaches no one.
        init(appContext);
    }

    /** Re-reads the stored answer; the result callback hears whether the layer still has to be shown. */
    public void init(Context context) {
        SharedPreferences prefs = prefs();
        decided = prefs.getBoolean("decided", false);
        reportConsentNeeded();
    }

    /** Adds a listener; each one set keeps receiving every report. */
    public void setListener(CmpListener listener) {
        synchronized (listeners) {
            // Nothing removes listeners except snapshot, which drops destroyed activities.
            listeners.add(listener);
        }
    }

    /** Sets the event source; on a start over a stored answer it hears that answer and its TCF string once. */
    public void setEventSource(CmpEventSource eventSource) {
        this.eventSource = eventSource;
        // Only a stored answer is replayed; without one the source waits for decide.
        if (eventSource != null && decided) {
            SharedPreferences prefs = prefs();
            eventSource.onGdprConsentChanged(prefs.getBoolean("accepted", false));
            String tcString = prefs.getString("tc_string", null);
            // A stored answer without a TCF string yields only the GDPR call.
            if (tcString != null) eventSource.onTcfConsent(tcString);
        }
    }

    /** Hears the user's answer: true when accepted. */
    public void setConsentResultListener(Function1<Boolean, Unit> listener) {
        this.consentResultListener = listener;
    }

    /** Hears whether the consent layer still has to be shown (no answer stored yet). */
    public void setResultCallback(Function1<Boolean, Unit> callback) {
        this.resultCallback = callback;
        // The report is sent at once, so a callback set after init still hears the current state.
        reportConsentNeeded();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** First showing, from the start screen: reports the layer loaded, then shows it. */
    public void load(Activity activity) {
        this.activity = activity;
        if (activity == null || activity.isFinishing()) {
            dispatch(l -> l.onCmpUnavailable());
            return;
        }
        // Both the report and the dialog go through the main handler, so listeners hear
        // onCmpLoaded before the dialog is built.
        dispatch(l -> l.onCmpLoaded());
        mainHandler.post(() -> showDialog(activity));
    }

    /** Shows the layer again at the user's request (settings, home). */
    public void show(Activity activity) {
        this.activity = activity;
        if (activity == null || activity.isFinishing()) {
            dispatch(l -> l.onCmpUnavailable());
            return;
        }
        dispatch(l -> l.onLayerTriggered(activity));
        mainHandler.post(() -> showDialog(activity));
    }

    private void showDialog(Activity activity) {
        // Checked again because the activity may have finished between the post and now.
        if (activity.isFinishing() || activity.isDestroyed()) {
            dispatch(l -> l.onCmpUnavailable());
            return;
        }
        // setCancelable(false) blocks back presses and outside taps, so the dialog closes only
        // through a button.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(StringIds.consent_title)
                .setMessage(StringIds.consent_message)
                .setCancelable(false)
                .setPositiveButton(StringIds.consent_accept, (d, which) -> decide(true))
                .setNegativeButton(StringIds.consent_reject, (d, which) -> decide(false))
                .create();
        // onLayerSeen is reported only once the dialog is actually shown.
        dialog.setOnShowListener(d -> dispatch(l -> l.onLayerSeen()));
        dialog.show();
    }

    /** Stores the answer and reports it. */
    void decide(boolean accept) {
        String tcString = encodeTcString(accept, System.currentTimeMillis(), Locale.getDefault());
        decided = true;
        // The in-memory flag is set before the asynchronous apply, so later reads see the answer
        // at once.
        prefs().edit().putBoolean("decided", true).putBoolean("accepted", accept)
                .putString("tc_string", tcString).apply();

        // The activity and event source are captured now, so the posted report uses the ones
        // current when the user decided.
        Activity act = activity;
        CmpEventSource source = eventSource;
        mainHandler.post(() -> {
            for (CmpListener l : snapshot()) {
                // The source is skipped here, so an object that is both listener and source hears
                // the results once, from the block below.
                if (l != source) {
                    l.onGdprConsentChanged(accept);
                    l.onTcfConsent(tcString);
                }
            }
            if (source != null) {
                source.onGdprConsentChanged(accept);
                source.onTcfConsent(tcString);
            }
            // The result listener is read when the post runs, not when decide is called.
            if (consentResultListener != null) consentResultListener.invoke(accept);
            for (CmpListener l : snapshot()) {
                // On accept, listeners that are SdkEventListeners get onSdkTrigger before the
                // other calls.
                if (accept && l instanceof SdkEventListener) ((SdkEventListener) l).onSdkTrigger();
                l.onUserAccepted(act);
                l.onCmpReadyGoHome(act);
                l.onConsentUiClosed();
            }
        });
    }

    private void reportConsentNeeded() {
        Function1<Boolean, Unit> callback = resultCallback;
        // true while no answer is stored; the callback hears it on the main thread.
        boolean needed = !decided;
        if (callback != null) mainHandler.post(() -> callback.invoke(needed));
    }

    private interface Report {
        void to(CmpListener listener);
    }

    /**
     * Every report is posted, even when called on the main thread, so it runs after the current
     * call returns and in posting order.
     */
    private void dispatch(Report report) {
        mainHandler.post(() -> {
            for (CmpListener l : snapshot()) report.to(l);
        });
    }

    /** The listeners to call now; screens that are gone are dropped. */
    private ArrayList<CmpListener> snapshot() {
        synchronized (listeners) {
            // Destroyed activities are removed from the set itself, not only from the copy; other
            // kinds of listener stay.
            listeners.removeIf(l -> l instanceof Activity && ((Activity) l).isDestroyed());
            // The copy lets listeners be added during a callback without disturbing the loop.
            return new ArrayList<>(listeners);
        }
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * A TCF v2 core string: every purpose consented when accepted, none when rejected, no vendor
     * entries, no publisher restrictions.
     */
    static String encodeTcString(boolean accept, long timeMillis, Locale locale) {
        StringBuilder bits = new StringBuilder();
        // The TCF created and last-updated fields count deciseconds, hence the division by 100.
        long deciseconds = timeMillis / 100;
        appendBits(bits, 2, 6);              // version
        appendBits(bits, deciseconds, 36);   // created
        appendBits(bits, deciseconds, 36);   // last updated
        appendBits(bits, 0, 12);             // CMP id (not registered)
        appendBits(bits, 1, 12);             // CMP version
        appendBits(bits, 1, 6);              // consent screen
        // The consent language takes the locale's language when it is two ASCII letters;
        // otherwise, such as for a three-letter code, EN is used.
        appendLetters(bits, locale.getLanguage(), "EN");
        appendBits(bits, 1, 12);             // vendor list version
        appendBits(bits, 4, 6);              // policy version
        appendBits(bits, 1, 1);              // service specific
        appendBits(bits, 0, 1);              // non-standard texts
        appendBits(bits, 0, 12);             // special feature opt-ins
        // 24 purpose bits: on accept the first 11 are 1 and the other 13 are 0; on reject all 24
        // are 0.
        for (int i = 0; i < 24; i++) bits.append(accept && i < PURPOSE_COUNT ? '1' : '0');
        appendBits(bits, 0, 24);             // legitimate interests
        appendBits(bits, 0, 1);              // purpose one treatment
        // The publisher country comes from the locale, with AA when the locale has no two-letter
        // country, as with a language-only locale.
        appendLetters(bits, locale.getCountry(), "AA");
        appendBits(bits, 0, 17);             // vendor consents: max id 0, bit field
        appendBits(bits, 0, 17);             // vendor legitimate interests: max id 0, bit field
        appendBits(bits, 0, 12);             // publisher restrictions
        while (bits.length() % 8 != 0) bits.append('0');
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            // Each 8-character slice is parsed in base 2; values from 128 to 255 become negative
            // bytes through the cast but keep their bit pattern.
            bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        // 33 bytes encode to 44 characters of the URL-safe alphabet, with no padding or line
        // breaks.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static void appendBits(StringBuilder bits, long value, int width) {
        // Writes the lowest width bits, most significant first, and drops higher bits; value 2 in
        // width 6 gives 000010.
        for (int i = width - 1; i >= 0; i--) bits.append(((value >> i) & 1) == 1 ? '1' : '0');
    }

    /** Two letters, A=0 .. Z=25, 6 bits each. */
    private static void appendLetters(StringBuilder bits, String code, String fallback) {
        // "de" becomes DE and is written as 3 and 4, 6 bits each.
        String letters = code != null && code.length() == 2 && code.matches("[a-zA-Z]{2}") ? code.toUpperCase(Locale.ROOT) : fallback;
        appendBits(bits, letters.charAt(0) - 'A', 6);
        appendBits(bits, letters.charAt(1) - 'A', 6);
    }
}
