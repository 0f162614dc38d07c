/*
 * Checks the alert sound preference's summary and restored ringtone for a playable file URI, an
 * unregistered one and an empty string.
 */
package com.belvidor.android.widgets.battery.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlertSoundPreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void summaryShowsTheRingtoneTitleOrTheNoSoundText() {
        AlertSoundPreference preference = new AlertSoundPreference(context, null);
        Uri bell = Uri.parse("file:///system/media/audio/ringtones/Bell.ogg");
        // Registering media info (1000 ms duration, no preparation delay) makes the shadow media
        // player treat the Bell URI as a playable source; Missing.ogg is never registered, so it
        // falls back to "No sound" and a null ringtone, like the empty string.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, bell), new ShadowMediaPlayer.MediaInfo(1000, 0));

        preference.setAlertSound(bell.toString());
        // For this file URI, the title shown is its last path segment, "Bell.ogg".
        assertEquals("Bell.ogg", preference.getSummary());
        assertEquals(bell, preference.onRestoreRingtone());

        preference.setAlertSound("file:///system/media/audio/ringtones/Missing.ogg");
        assertEquals("No sound", preference.getSummary());
        assertNull(preference.onRestoreRingtone());

        preference.setAlertSound("");
        assertEquals("No sound", preference.getSummary());
        assertNull(preference.onRestoreRingtone());
    }
}
