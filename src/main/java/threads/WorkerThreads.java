package threads;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Background threads with a looper, used through their Handler.
 */
public final class WorkerThreads {
    private WorkerThreads() {
    }

    /** Starts a thread with the given name and returns a Handler that runs work on it. */
    public static Handler start(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    /** Ends the handler's thread once the work already posted is done. */
    public static void quit(Handler handler) {
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }
}
