/*
 * Broadcast receiver that, for any broadcast it gets, has the application singleton schedule its
 * app check-in; the intent's action and extras are not read.
 */
package com.belvidor.android.widgets.battery.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

//triggers the app check-in
public class AppCheckInReceiver extends BroadcastReceiver {

    public AppCheckInReceiver () { }

    @Override
    public void onReceive(Context context, Intent intent) {
        BatteryWidgetApplication.instance.scheduleAppCheckIn();
    }
}
