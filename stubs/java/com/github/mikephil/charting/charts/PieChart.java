/*
 * Stand-in for MPAndroidChart's PieChart (v2 API, com.github.mikephil.charting), which no registry
 * reached here serves. A small working pie: one slice per entry in the data set's colours, the
 * values (as percentages with setUsePercentValues) written on the slices, a hole with centre text,
 * the labels listed on the right, and a tap on a slice reported to the
 * OnChartValueSelectedListener with that slice's entry. Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend mLegend = new Legend();
    private final RectF mCircle = new RectF();
    private PieData mData;
    private OnChartValueSelectedListener mListener;
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private boolean mHighlightPerTap = true;
    private String mDescription = "";
    private CharSequence mCenterText = "";
    private Typeface mCenterTextTypeface;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private float mRotationAngle = 270f;
    private final float[] mExtraOffsets = new float[4];

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    public void setDescription(String description) { mDescription = description; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    /** The stand-in neither drags nor flings, so the friction changes nothing. */
    public void setDragDecelerationFrictionCoef(float coef) { }

    public void setCenterTextTypeface(Typeface typeface) { mCenterTextTypeface = typeface; }

    public void setCenterText(CharSequence text) { mCenterText = text == null ? "" : text; }

    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    public void setHoleColor(int color) { mHoleColor = color; }

    public void setHoleRadius(float percent) { mHoleRadiusPercent = percent; }

    public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }

    public void setTransparentCircleAlpha(int alpha) { mTransparentCircleAlpha = alpha; }

    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadiusPercent = percent; }

    public void setRotationAngle(float angle) { mRotationAngle = angle; }

    /** The stand-in does not rotate by touch, so this changes nothing. */
    public void setRotationEnabled(boolean enabled) { }

    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTap = enabled; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { mListener = listener; }

    /** The stand-in draws at once; the animation's length and easing are not played. */
    public void animateY(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    public Legend getLegend() { return mLegend; }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    /** Clears the highlight; the stand-in keeps none. */
    public void highlightValues(Highlight[] highlights) {
        invalidate();
    }

    private List<Entry> entries() {
        return mData.getDataSet().getEntries();
    }

    private void measureCircle() {
        // A third of the width is always kept for the legend on the right, however long its labels
        // are, whereas MPAndroidChart measures the legend to place it.
        float legendWidth = getWidth() / 3f;
        float w = getWidth() - legendWidth - mExtraOffsets[0] - mExtraOffsets[2];
        float h = getHeight() - mExtraOffsets[1] - mExtraOffsets[3];
        float r = Math.max(0f, Math.min(w, h) / 2f);
        float cx = mExtraOffsets[0] + w / 2f;
        float cy = mExtraOffsets[1] + h / 2f;
        mCircle.set(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || entries().isEmpty()) {
            return;
        }
        measureCircle();
        float radius = mCircle.width() / 2f;
        float sum = mData.getYValueSum();
        float angle = mRotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mData.getValueTextSize() * getResources().getDisplayMetrics().density);
        List<Entry> entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            float sweep = sum == 0f ? 0f : 360f * entries.get(i).getVal() / sum;
            mPaint.setColor(mData.getDataSet().getColor(i));
            canvas.drawArc(mCircle, angle, Math.max(0f, sweep - mData.getDataSet().getSliceSpace()), true, mPaint);
            float middle = (float) Math.toRadians(angle + sweep / 2f);
            float labelRadius = radius * (1f + mHoleRadiusPercent / 100f) / 2f;
            float value = mUsePercentValues ? 100f * entries.get(i).getVal() / sum : entries.get(i).getVal();
            mPaint.setColor(mData.getValueTextColor());
            mPaint.setTypeface(mData.getValueTypeface());
            canvas.drawText(mData.formatValue(value), mCircle.centerX() + labelRadius * (float) Math.cos(middle),
                    mCircle.centerY() + labelRadius * (float) Math.sin(middle), mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(mCircle.centerX(), mCircle.centerY(), radius * mTransparentCircleRadiusPercent / 100f, mPaint);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(mCircle.centerX(), mCircle.centerY(), radius * mHoleRadiusPercent / 100f, mPaint);
        }
        mPaint.setColor(Color.DKGRAY);
        if (mDrawCenterText) {
            mPaint.setTypeface(mCenterTextTypeface);
            String[] lines = mCenterText.toString().split("\n");
            float lineHeight = mPaint.getTextSize() * 1.2f;
            float y = mCircle.centerY() - lineHeight * (lines.length - 1) / 2f;
            for (String line : lines) {
                canvas.drawText(line, mCircle.centerX(), y, mPaint);
                y += lineHeight;
            }
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(null);
        float legendX = mCircle.right + mExtraOffsets[2] + 8f;
        float y = mCircle.top + mPaint.getTextSize();
        for (int i = 0; i < entries.size() && i < mData.getXVals().size(); i++) {
            mPaint.setColor(mData.getDataSet().getColor(i));
            canvas.drawRect(legendX, y - mPaint.getTextSize() * 0.8f, legendX + mPaint.getTextSize() * 0.8f, y, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(mData.getXVals().get(i), legendX + mPaint.getTextSize(), y, mPaint);
            y += mPaint.getTextSize() * 1.5f;
        }
        // The description is written left-aligned at the bottom left here, whereas MPAndroidChart
        // writes it at the bottom right.
        canvas.drawText(mDescription, mExtraOffsets[0], getHeight() - mExtraOffsets[3], mPaint);
    }

    /** A tap on a slice selects its entry; a tap beside the pie selects nothing. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || mData == null || !mHighlightPerTap) {
            return true;
        }
        // Every tap on a slice is reported anew here, whereas MPAndroidChart draws the tapped
        // slice shifted out and, on a second tap of the same slice, clears it and reports nothing
        // selected.
        int index = indexAt(event.getX(), event.getY());
        if (mListener != null) {
            if (index < 0) {
                mListener.onNothingSelected();
            } else {
                Entry entry = entries().get(index);
                mListener.onValueSelected(entry, 0, new Highlight(entry.getXIndex(), 0));
            }
        }
        return true;
    }

    private int indexAt(float x, float y) {
        measureCircle();
        float dx = x - mCircle.centerX();
        float dy = y - mCircle.centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        float radius = mCircle.width() / 2f;
        if (distance > radius || (mDrawHole && distance < radius * mHoleRadiusPercent / 100f)) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - mRotationAngle) % 360f + 360f) % 360f;
        float sum = mData.getYValueSum();
        float start = 0f;
        List<Entry> entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            start += sum == 0f ? 0f : 360f * entries.get(i).getVal() / sum;
            if (angle < start) {
                return i;
            }
        }
        return -1;
    }
}
