/*
 * Stand-in for MPAndroidChart (v2 API, com.github.mikephil.charting), which no registry reached
 * here serves. Only the members the app calls; see charts/PieChart.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend. The stand-in chart always lists its labels on the right with its own
 * spacing, so the place and spacing the app sets change nothing.
 */
public class Legend {
    public enum LegendPosition { RIGHT_OF_CHART }

    public void setPosition(LegendPosition position) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setYOffset(float offset) {
    }
}
