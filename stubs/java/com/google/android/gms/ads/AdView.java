/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): no build of it is served
 * for this support library, and the ad service is not rebuilt. The banner shows a plain grey
 * placeholder box with the word "Ad" and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize mAdSize = AdSize.BANNER;
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
        init();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight(Math.round(mAdSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** Nothing is loaded: the placeholder stays. */
    public void loadAd(AdRequest request) {
    }
}
