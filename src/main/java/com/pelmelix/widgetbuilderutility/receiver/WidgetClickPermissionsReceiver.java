/*
 * Hands each incoming broadcast's context and intent, unmodified, to
 * WidgetClickHandler.handleClick. The receiver itself does nothing else.
 */
package com.pelmelix.widgetbuilderutility.receiver;

import widget.WidgetClickHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetClickPermissionsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WidgetClickHandler.handleClick(context, intent);
    }
}
