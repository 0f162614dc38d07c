/*
 * Holds the history-retention option and owns the one HistoryRecorder of the process. getInstance
 * builds the object from the shared preferences, and start() creates and starts the recorder,
 * handing it this instance. A new option is stored by setHistoryOption followed by save(), which
 * also asks a running recorder to prune. getHistoryKeptMs turns the option into a retention span.
 */
package init;

import android.content.Context;
import android.content.SharedPreferences;

import history.HistoryRecorder;

/**
 * Start-up of the history recording, and the history option of BatteryHistorySettingsActivity:
 * 0 to 4 keep one day, one week, one month, three months or one year of samples.
 */
public class ProcessInit {

    /**
     * The same preferences file that AppSettings uses; only the history_option key belongs to this
     * class.
     */
    static final String PREFS_NAME = "BatteryWidgetSettings";
    static final String KEY_HISTORY_OPTION = "history_option";
    static final int DEFAULT_HISTORY_OPTION = 1;
    /**
     * Days kept for options 0 to 4, indexed by the option.
     */
    private static final int[] KEPT_DAYS = {1, 7, 30, 91, 365};

    private static ProcessInit instance;

    private final Context context;
    private final SharedPreferences prefs;
    private int historyOption;
    private HistoryRecorder recorder;

    public static synchronized ProcessInit getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A caller with a different application context gets a fresh instance, which rereads the
        // option and has no recorder yet.
        if (instance == null || instance.context != appContext) {
            instance = new ProcessInit(appContext);
        }
        return instance;
    }

    private ProcessInit(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        historyOption = prefs.getInt(KEY_HISTORY_OPTION, DEFAULT_HISTORY_OPTION);
    }

    /** Starts the history recorder once per process. */
    public void start() {
        if (recorder != null) return;
        recorder = new HistoryRecorder(context, this);
        recorder.start();
    }

    public int getHistoryOption() {
        return historyOption;
    }

    public void setHistoryOption(int historyOption) {
        // Held only in memory: getHistoryKeptMs sees it at once, but it survives a restart only
        // after save().
        this.historyOption = historyOption;
    }

    /** Stores the option; samples older than the new period are removed at once. */
    public void save() {
        prefs.edit().putInt(KEY_HISTORY_OPTION, historyOption).apply();
        if (recorder != null) recorder.prune();
    }

    /** How long samples are kept under the current option, in ms. */
    public long getHistoryKeptMs() {
        // Out-of-range options are clamped: 9 gives index 4, -2 gives index 0.
        int option = Math.max(0, Math.min(KEPT_DAYS.length - 1, historyOption));
        // The 24L makes the product long, since 365 days is 31,536,000,000 ms and beyond int
        // range; option 1 gives 7 × 86,400,000 = 604,800,000 ms.
        return KEPT_DAYS[option] * 24L * 60 * 60 * 1000;
    }
}
