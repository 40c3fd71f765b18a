/*
 * Stand-in for MPAndroidChart (v2 API, com.github.mikephil.charting), which no registry reached
 * here serves. Only the members the app calls; see charts/PieChart.
 */
package com.github.mikephil.charting.animation;

public final class Easing {
    public enum EasingOption { EaseInOutQuad }

    private Easing() {
    }
}
