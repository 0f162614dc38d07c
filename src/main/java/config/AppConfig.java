/*
 * Holds the one AppConfig instance, created when the class loads; the private constructor leaves
 * getInstance as the only way to reach it.
 */
package config;

/** The app's fixed configuration; it needs no Context, so the application builds it as a field. */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }
}
