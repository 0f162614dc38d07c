/*
 * Holds the chosen alert sound as a URI and shows its ringtone title as the summary, or a no-sound
 * text when the string is empty or unresolvable; the ringtone picker reads that URI as its current
 * selection.
 */
package com.belvidor.android.widgets.battery.preference;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import com.belvidor.android.widgets.battery.R;

public class AlertSoundPreference extends RingtonePreference {
	private final Context context;
	private Uri alertSound;
	
	public AlertSoundPreference(Context context, AttributeSet attrs) {
		super(context, attrs); 
		this.context=context;
	}
	
	public void setAlertSound(String uriStr) {
		if (uriStr==null || uriStr.equals("")) {
			alertSound = null;
			this.setSummary(context.getString(R.string.settings_alert_no_sound));
		} else {
			alertSound = Uri.parse(uriStr);
			Ringtone tone = RingtoneManager.getRingtone(context,alertSound);
			// A URI with no matching ringtone is dropped, so the picker opens with nothing
			// selected.
			if (tone==null) {
				alertSound = null;
				this.setSummary(context.getString(R.string.settings_alert_no_sound));
			} else {
				this.setSummary(tone.getTitle(context));
			}
		}
	}

	@Override
	protected Uri onRestoreRingtone() {		
		// Null marks no current selection.
		return alertSound;
	}
}
