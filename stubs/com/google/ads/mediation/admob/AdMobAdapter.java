// Stand-in for Google Mobile Ads' AdMob adapter: only its class serves as the key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
