/*
 * Shows a group of similar cases as a pie chart in the top row of a RecyclerView, with a banner ad
 * in the row below it. getItemCount and getItemViewType fix the layout at two rows: position 0 is
 * the header and position 1 is the ad. onCreateViewHolder builds a holder for each type.
 * onBindViewHolder sends header holders to a method that sets up the chart, fills it from
 * mSimilarCaseList through setData, and adds a tap handler. The list position is the link between
 * these parts: setData uses each case's index as its slice's x index, and the tap handler reads
 * that index back to find the case for the dialog.
 */
package com.midador.ui.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.veldebex.immigration.uscis.casestatus.R;
import com.britebex.bo.SimilarCase;
import com.midador.helper.USCISColorPallete;
import com.midador.helper.USCISDateUtil;
import com.midador.ui.dialog.DialogSimilarCases;

import java.util.ArrayList;
import java.util.List;

public class SimilarCaseListAdapter extends RecyclerView.Adapter<SimilarCaseListAdapter.BaseDataViewHolder> {
    /**
     * The order of this list sets the order of the slices and is what the tap handler indexes
     * into. The constructor keeps the caller's list reference, so changes the caller makes show at
     * the next header bind.
     */
    private final List<SimilarCase> mSimilarCaseList;
    /**
     * Shown under "Country" in the centre of the chart. It must not be null, because
     * generateCenterSpannableText reads its length.
     */
    private String mCountryName;
    /**
     * Supplies the context, activity and resources used in the constructor and in every create and
     * bind, so it must have a context by the time those run.
     */
    private DialogSimilarCases mDialogSimilarCases;

    public SimilarCaseListAdapter(DialogSimilarCases mDialogSimilarCases,
                                  List<SimilarCase> mSimilarCaseList,
                                  String mCountryName) {
        this.mDialogSimilarCases = mDialogSimilarCases;
        this.mSimilarCaseList = mSimilarCaseList;
        this.mCountryName = mCountryName;
        // Loaded once per adapter and used by setData for the value labels on the slices. The
        // centre text loads its own copy on each bind.
        tf = Typeface.createFromAsset(mDialogSimilarCases.getContext().getAssets(), "klavika_regular.otf");
    }

    @Override
    public BaseDataViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for any view type other than the two cases below; getItemViewType only
        // returns those two.
        BaseDataViewHolder baseDataViewHolder = null;
        switch (viewType) {
            case VIEW_TYPES.AdView:
                AdView adView = new AdView(mDialogSimilarCases.getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(mDialogSimilarCases.getResources().getString(R.string.middle_banner_ad_unit_id));
                DisplayMetrics disp = mDialogSimilarCases.getResources().getDisplayMetrics();
                // Converts the banner height from dp to pixels. For example, a 50 dp banner at
                // density 2.0 gives 100 px.
                int height = Math.round(com.google.ads.AdSize.BANNER.getHeight() * disp.density);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                adView.setLayoutParams(params);
                // The ad loads when the holder is created, not when it is bound, so each ad holder
                // the RecyclerView creates sends one request.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                baseDataViewHolder = new AdDataViewHolder(adView);
                break;
            case VIEW_TYPES.Header:
                // attachToRoot is false because the RecyclerView attaches the row view itself.
                View view = LayoutInflater.from(
                        viewGroup.getContext()).inflate(R.layout.similar_cases_header,
                        viewGroup, false);
                baseDataViewHolder = new HeaderViewHolder(view);
                break;
        }
        return baseDataViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseDataViewHolder holder, int i) {
        // Dispatches on the runtime class of the holder. AdDataViewHolder matches neither branch,
        // so binding an ad row does nothing.
        if (holder instanceof SimilarCaseViewHolder)
            updateSimilarCaseViewHolder((SimilarCaseViewHolder) holder, i);
        else if (holder instanceof HeaderViewHolder)
            updateHeaderViewHolder((HeaderViewHolder) holder, i);
    }

    private void updateSimilarCaseViewHolder(SimilarCaseViewHolder holder, int i) {
    }

    /**
     * Sets up the whole chart again on every bind, including style, data, animation, legend and
     * listener, so a recycled header shows the current list.
     */
    private void updateHeaderViewHolder(HeaderViewHolder holder, final int i) {

        PieChart mChart = holder.mChart;

        // Slices show their share of the total. With counts of 30 and 10, the PercentFormatter set
        // in setData labels them 75% and 25%.
        mChart.setUsePercentValues(true);
        mChart.setDescription("This Data is Powered by Acme Data Co");
        // Extra padding around the chart, in the order left, top, right, bottom.
        mChart.setExtraOffsets(5, 10, 5, 5);
        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setCenterTextTypeface(Typeface.createFromAsset(mDialogSimilarCases.getContext().getAssets(), "klavika_regular.otf"));
        mChart.setCenterText(generateCenterSpannableText(mCountryName));

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);
        // The hole covers 58 percent of the radius and the translucent ring reaches 61 percent, so
        // the ring is 3 percent wide.
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        // Data is set before animateY, so the 1400 ms ease-in-out animation plays over the new
        // slices.
        setData(holder);
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        // Places the legend to the right of the chart, with 7 units of horizontal gap between
        // entries and no vertical gap or offset.
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // Replaces any listener from an earlier bind, so only one handler is active.
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if (e == null)
                    return;
                // The x index equals the position in mSimilarCaseList because setData built the
                // entries that way. If the list shrinks between a bind and a tap, get throws
                // IndexOutOfBoundsException.
                int xIndex = e.getXIndex();
                SimilarCase similarCase = mSimilarCaseList.get(xIndex);
                // Shows the case count as the title, then the status and the most recent date
                // applied, formatted from its long value by USCISDateUtil.
                new SweetAlertDialog(mDialogSimilarCases.getContext(), SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(similarCase.getTotalCount() + " Cases Found")
                        .setContentText("Status:\n" + similarCase.getCaseStatus() +"\n\n" +
                                "Most Recent Date Applied:\n" + USCISDateUtil.convertLongToMMMddyyyy(similarCase.getDateApplied()))
                        .show();
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Set in the constructor and read by setData for the slice value labels.
     */
    private Typeface tf;

    /**
     * Builds one entry per case, with the case's total count as the value and its list index as
     * the x index. An empty list gives a chart with no slices.
     */
    private void setData(HeaderViewHolder holder) {

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int index = 0; index < mSimilarCaseList.size(); index++) {
            SimilarCase similarCase = mSimilarCaseList.get(index);
            yVals.add(new Entry(similarCase.getTotalCount(), index));
        }

        // Labels are one-based: a list of three cases gives "Status 1", "Status 2" and "Status 3".
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < mSimilarCaseList.size(); i++)
            xVals.add("Status " + (i + 1));

        PieDataSet dataSet = new PieDataSet(yVals, "Case Status Groupings");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : USCISColorPallete.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : USCISColorPallete.JOYFUL_COLORS)
            colors.add(c);

        for (int c : USCISColorPallete.COLORFUL_COLORS)
            colors.add(c);

        for (int c : USCISColorPallete.LIBERTY_COLORS)
            colors.add(c);

        for (int c : USCISColorPallete.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        // Pairs each label in xVals with the entry at the same index in the dataset.
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(tf);
        holder.mChart.setData(data);

        // undo all highlights
        holder.mChart.highlightValues(null);

        // Forces a redraw with the new data and settings.
        holder.mChart.invalidate();
    }

    /**
     * "Country" is 7 characters, so span 0 to 7 enlarges that word by 1.9x. Span 7 to length minus
     * name length covers only the newline. The last name-length characters become italic, 1.7x and
     * coloured. For "Mexico" the string is 14 long and the name styling covers 8 to 14.
     */
    private SpannableString generateCenterSpannableText(String mCountryName) {

        SpannableString s = new SpannableString("Country\n" + mCountryName);
        s.setSpan(new RelativeSizeSpan(1.9f), 0, 7, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 7, s.length() - mCountryName.length(), 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - mCountryName.length(), s.length(), 0);
        s.setSpan(new RelativeSizeSpan(1.7f), s.length() - mCountryName.length(), s.length(), 0);
        s.setSpan(new ForegroundColorSpan(USCISColorPallete.VORDIPLOM_COLORS[1]), s.length() - mCountryName.length(), s.length(), 0);
        return s;
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base adapter, which returns RecyclerView.NO_ID because stable IDs are not
        // turned on.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Always two rows, the chart header and one ad, whatever the size of the list. The cases
        // themselves appear as slices, not as rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and every other position is an ad.
        return position == 0 ? VIEW_TYPES.Header : VIEW_TYPES.AdView;
    }

    /**
     * Holds the pie chart found by id in the inflated header layout.
     */
    class HeaderViewHolder extends BaseDataViewHolder {

        private PieChart mChart;
        private Typeface tf;

        public HeaderViewHolder(View view) {
            super(view);
            mChart = (PieChart) view.findViewById(R.id.similar_case_pie_chart);
        }
    }

    class AdDataViewHolder extends BaseDataViewHolder {
        public AdDataViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up the status, date applied and total count text views by id in the row view passed
     * in.
     */
    class SimilarCaseViewHolder extends BaseDataViewHolder {
        public TextView mCaseStatus;
        public TextView mDateApplied;
        public TextView mTotalCount;

        public SimilarCaseViewHolder(View view) {
            super(view);
            mCaseStatus = (TextView) view.findViewById(R.id.similar_row_item_status_text);
            mDateApplied = (TextView) view.findViewById(R.id.similar_row_item_date_applied);
            mTotalCount = (TextView) view.findViewById(R.id.similar_row_item_total_count);

        }
    }

    /**
     * Common base type, so the adapter can be typed to one holder class that covers the header, ad
     * and row holders.
     */
    abstract class BaseDataViewHolder extends RecyclerView.ViewHolder {
        public BaseDataViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The two values must stay distinct because getItemViewType and onCreateViewHolder both switch
     * on them.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int AdView = 2;
    }

}
