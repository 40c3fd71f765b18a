/*
 * Stand-in for MPAndroidChart (v2 API, com.github.mikephil.charting), which no registry reached
 * here serves. Only the members the app calls; see charts/PieChart.
 */
package com.github.mikephil.charting.data;

/** One value of a chart at an x-index. */
public class Entry {
    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
