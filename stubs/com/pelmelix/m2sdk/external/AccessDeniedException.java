// Stand-in for the network-measurement SDK of the app's maker (not public): a needed permission is missing.
package com.pelmelix.m2sdk.external;

public class AccessDeniedException extends M2Exception {
    public AccessDeniedException(String permission) {
        super("Permission not granted: " + permission);
    }
}
