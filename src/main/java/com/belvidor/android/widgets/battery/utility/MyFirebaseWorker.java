/*
 * WorkManager worker whose successful result makes WorkManager record each run as done, with no
 * retry.
 */
package com.belvidor.android.widgets.battery.utility;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyFirebaseWorker extends Worker {

    /**
     * WorkManager's default factory creates workers through this exact Context and
     * WorkerParameters constructor.
     */
    public MyFirebaseWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Only logs. It always returns Result.success() and does no other work.
        Log.d("FirebaseWorker", "Performing long running task in scheduled job");

        Result result = Result.success();

        return result;
    }
}
