// Stand-in for the network-measurement SDK of the app's maker (not public): SDK lifecycle callbacks.
package com.pelmelix.m2sdk.external;

public interface M2LifecycleListener {
    void onSDKInitialized();

    void onSDKCollectionStarted();

    void onSDKCollectionStopped();
}
