// Stand-in for the network-measurement SDK of the app's maker (not public): its checked exception.
package com.pelmelix.m2sdk.external;

public class M2Exception extends Exception {
    public M2Exception(String message) {
        super(message);
    }
}
