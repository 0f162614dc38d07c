/*
 * Turns the data URI of a launching intent into an already finished Task, so callers attach the
 * same listeners whether or not a link is present. Every caller shares one instance.
 */
package deeplink;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Reads the deep link that started a screen: the data URI of its intent.
 */
public final class DeepLinkClient {

    private static final DeepLinkClient INSTANCE = new DeepLinkClient();

    private DeepLinkClient() {
    }

    public static DeepLinkClient getInstance() {
        return INSTANCE;
    }

    /** A finished task whose result is null when the intent carries no link. */
    public Task<PendingDeepLinkData> getDeepLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new PendingDeepLinkData(intent.getData()));
    }
}
