// Stand-in for Google Mobile Ads: the result of MobileAds.initialize (no ad network here).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
