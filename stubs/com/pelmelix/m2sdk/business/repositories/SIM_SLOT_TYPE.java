// Stand-in for the network-measurement SDK of the app's maker (not public): the SIM whose slot is asked for.
package com.pelmelix.m2sdk.business.repositories;

public enum SIM_SLOT_TYPE {
    DATA,
    VOICE
}
