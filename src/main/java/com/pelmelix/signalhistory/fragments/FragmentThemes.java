/*
 * Maps a fragment's theme_id argument to one of seven theme styles and wraps the fragment's
 * context with that style; the fragments inflate their layouts through this wrapped context.
 */
package com.pelmelix.signalhistory.fragments;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import resources.ThemeResIds;

/**
 * The app theme a signal-history fragment draws with: argument "theme_id", the app's theme index (0-6).
 */
final class FragmentThemes {
    private static final int[] THEMES = {ThemeResIds.themeStyle0, ThemeResIds.themeStyle1, ThemeResIds.themeStyle2,
            ThemeResIds.themeStyle3, ThemeResIds.themeStyle4, ThemeResIds.themeStyle5, ThemeResIds.themeStyle6};

    private FragmentThemes() {
    }

    static ContextThemeWrapper themedContext(Fragment fragment) {
        int index = fragment.getArguments() != null ? fragment.getArguments().getInt("theme_id", 1) : 1;
        // A missing argument gives index 1 and an out-of-range one gives 0; for example, theme_id
        // 9 draws with themeStyle0.
        return new ContextThemeWrapper(fragment.requireContext(), THEMES[index >= 0 && index < THEMES.length ? index : 0]);
    }
}
