/*
 * With none overridden, onThemeChanged ends in the empty onSettingsChanged and does nothing;
 * overriding an earlier method without calling the next cuts off the later ones.
 */
package listeners;

/**
 * A screen that the application tells about a theme change (addThemeListener). The screens name
 * their handler differently; each name leads on to the next, so whichever one a screen overrides
 * is called.
 */
public interface BatteryChangeListener {
    default void onThemeChanged() {
        onRecreateRequested();
    }

    default void onRecreateRequested() {
        onSettingsChanged();
    }

    default void onSettingsChanged() {}
}
