/*
 * Stand-in for MPAndroidChart (v2 API, com.github.mikephil.charting), which no registry reached
 * here serves. Only the members the app calls; see charts/PieChart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The entries of a pie, one slice each, with their colours. */
public class PieDataSet {
    private final List<Entry> mEntries;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private float mSliceSpace;
    private float mSelectionShift;

    public PieDataSet(List<Entry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public void setSliceSpace(float space) {
        mSliceSpace = space;
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** The colour of slice i; colours are reused from the start when there are more slices. */
    public int getColor(int i) {
        return mColors.isEmpty() ? 0xFF33B5E5 : mColors.get(i % mColors.size());
    }
}
