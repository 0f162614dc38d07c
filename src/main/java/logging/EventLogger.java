/*
 * Installs, once per process, a default uncaught-exception handler. The handler logs the error
 * through Analytics and then hands it to whichever handler was installed before.
 */
package logging;

import android.content.Context;

import analytics.Analytics;

/**
 * Reports crashes: an uncaught exception is logged through Analytics before the previous handler
 * (the system's) ends the process.
 */
public final class EventLogger {
    private static boolean installed = false;

    private EventLogger() {
    }

    public static synchronized void init(Context context) {
        // Repeat calls return here, so the handler never wraps itself.
        if (installed) return;
        installed = true;
        Context appContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                Analytics.AnalyticsFactory.getInstance(appContext).logException(error, null);
            } finally {
                if (previous != null) previous.uncaughtException(thread, error);
            }
        });
    }
}
