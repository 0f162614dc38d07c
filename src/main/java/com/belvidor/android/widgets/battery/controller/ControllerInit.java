package com.belvidor.android.widgets.battery.controller;

import android.content.Context;

import notification.BatteryNotifier;

/**
 * First step of start-up: the battery notification channels exist from the start, so that the
 * settings screen can open their pages before anything was posted on them.
 */
public final class ControllerInit {
    private ControllerInit() {
    }

    public static void init(Context context) {
        BatteryNotifier.createChannels(context);
    }
}
