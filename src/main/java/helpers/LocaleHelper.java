/*
 * Turns a stored language code into a context whose resources use that locale. The code comes from
 * the application object, and wrapping leaves the given context as it was.
 */
package helpers;

import android.content.Context;
import android.content.res.Configuration;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import java.util.Locale;

/**
 * Gives a screen the language the user chose in the app.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    /** The saved language code, e.g. "fr" or "zh_TW"; "" when none was chosen. */
    public static String getLanguage(Context context) {
        BatteryWidgetApplication app = BatteryWidgetApplication.instance;
        // Without an application object there is no saved code, and wrapContext then returns its
        // context unchanged.
        return app != null ? app.getLanguageCode() : "";
    }

    /**
     * A context whose resources use the language; the context itself when the code is empty.
     * "ll_CC" gives language and country, as the application reads its codes.
     */
    public static Context wrapContext(Context context, String language) {
        if (language == null || language.isEmpty()) {
            return context;
        }
        String[] parts = language.split("_");
        // For example, "zh_TW" gives Locale("zh", "TW") and "fr" gives Locale("fr"); any parts
        // after the second, as in "a_b_c", are ignored.
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        // This is a copy, so the source context's configuration is not changed.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
