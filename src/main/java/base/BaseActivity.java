/*
 * Applies the language code that BatteryWidgetApplication stores to every screen. It does this by
 * wrapping the base context before the activity attaches it, with getSavedLocale turning the code
 * into a Locale.
 */
package base;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import java.util.Locale;

/**
 * Base of the app's screens: each one starts in the language the user picked in the app.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The locale of the language saved in the app ("xx" or "xx_YY"). With no saved language the
     * result is the empty locale, new Locale("").
     */
    public static Locale getSavedLocale(Context context) {
        Context app = context.getApplicationContext();
        String code = app instanceof BatteryWidgetApplication ? ((BatteryWidgetApplication) app).getLanguageCode() : "";
        if (code == null) return new Locale("");
        String[] parts = code.split("_");
        // "pt_BR" becomes Locale("pt", "BR") and "de" becomes Locale("de"); any parts after the
        // second are ignored.
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(code);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = getSavedLocale(newBase);
        // The empty locale keeps the device configuration. Otherwise a copy of the configuration
        // with the locale replaced gives a context whose resources use that language, and this has
        // to happen before super.attachBaseContext.
        if (!locale.toString().equals("")) {
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.setLocale(locale);
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }
}
