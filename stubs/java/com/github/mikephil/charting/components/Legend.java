/*
 * Stand-in for MPAndroidChart (v2 API, com.github.mikephil.charting), which no registry reached
 * here serves. Only the members the app calls; see charts/PieChart.
 */
package com.github.mikephil.charting.components;

/** The chart's legend: its place and spacing. The stand-in chart lists its labels on the right. */
public class Legend {
    public enum LegendPosition { RIGHT_OF_CHART }

    private LegendPosition mPosition = LegendPosition.RIGHT_OF_CHART;
    private float mXEntrySpace;
    private float mYEntrySpace;
    private float mYOffset;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public void setYOffset(float offset) {
        mYOffset = offset;
    }
}
