/*
 * Stand-in for the legacy Google AdMob AdSize (com.google.ads), whose banner height in dp the app
 * reads; it is the same banner as com.google.android.gms.ads.AdSize.
 */
package com.google.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }

    public int getHeight() {
        return com.google.android.gms.ads.AdSize.BANNER.getHeight();
    }
}
