/*
 * Immutable holder of one URI. Its package-private constructor lets only the deeplink package
 * create one.
 */
package deeplink;

import android.net.Uri;

/**
 * A deep link found by DeepLinkClient.
 */
public final class PendingDeepLinkData {

    private final Uri link;

    PendingDeepLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
