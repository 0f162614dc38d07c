// Stand-in for the network-measurement SDK of the app's maker (not public): which cell readings a live data carries.
package com.pelmelix.m2sdk.business.repositories;

public enum MNSI_TYPE {
    PRIMARY_CELL,
    COMPLETE
}
