// Stand-in for the network-measurement SDK of the app's maker (not public): receives SDK errors and analytics events.
package com.pelmelix.m2sdk.external;

import kotlin.Pair;

public interface LoggingListener {
    void onError(Throwable error);

    /** first: the event name (String), second: its parameters (Bundle). */
    void onLoggingEvent(Pair pair);
}
