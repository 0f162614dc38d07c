/*
 * Looks up a label in a string-array resource by index and clamps the index into the array, so a
 * value past either end gives the first or last entry.
 */
package formatters;

import android.content.Context;

import signalresources.ArrayIds;

/**
 * Texts for the data-speed classes (-1 to 3) and the signal levels (0 to 5).
 */
public final class SignalTextFormatter {
    private SignalTextFormatter() {
    }

    public static CharSequence getDataSpeedText(Context context, int dataSpeed) {
        String[] texts = context.getResources().getStringArray(ArrayIds.dataSpeedTexts);
        // Shifted by one: -1 reads entry 0 and 3 reads entry 4.
        return texts[Math.max(0, Math.min(texts.length - 1, dataSpeed + 1))];
    }

    public static CharSequence getSignalLevelText(Context context, int level) {
        String[] texts = context.getResources().getStringArray(ArrayIds.signalLevelTexts);
        return texts[Math.max(0, Math.min(texts.length - 1, level))];
    }
}
