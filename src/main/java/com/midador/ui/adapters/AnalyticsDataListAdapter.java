/*
 * Drives the analytics screen's list: a header row where the user enters a case number, a pie
 * chart row, and one row per fetched case. Pressing the header's button checks a daily attempt
 * limit kept in shared preferences. It then starts a background task that queries 20, 30 or 50
 * consecutive case numbers one by one through the connector and parses each status text into an
 * AnalyticCase. On success the task's result replaces the adapter's case list and the attempt is
 * counted. Binding the chart groups that list by case type, sorting it in place and giving each
 * group one colour that its pie slice and its rows' colour boxes both use.
 */
package com.midador.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.data.api.AnalyticCase;
import com.midador.data.api.AnalyticCaseGrouping;
import com.midador.data.api.CaseDataApi;
import com.midador.data.model.CaseData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.DialogHelper;
import com.midador.helper.USCISColorPallete;
import com.midador.helper.USCISConnector;
import com.midador.helper.USCISDataSource;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISException;
import com.midador.helper.USCISFragmentTags;
import com.midador.ui.dialog.DialogResult;
import com.midador.ui.fragments.FragmentAnalytics;
import com.midador.helper.USCISPreferencesKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public  class AnalyticsDataListAdapter extends RecyclerView.Adapter<AnalyticsDataListAdapter.BaseDataViewHolder> {

    /**
     * Typeface loaded once in the constructor and shared by the chart's centre text, the slice
     * value labels, the header's text field and its radio buttons.
     */
    private Typeface tf;
    private FragmentAnalytics mFragmentAnalytics;
    /**
     * Backs every row from position 2 onward. The task's result replaces its contents.
     * getCaseGroupings also re-sorts it in place and sets each case's colour, so the row order and
     * colours depend on the chart having been bound.
     */
    private List<AnalyticCase> mAnalyticCaseList = new ArrayList<>();
    private USCISDataSource mDataSource;

    public AnalyticsDataListAdapter(FragmentAnalytics mFragmentAnalytics, USCISDataSource dataSource) {
        this.mFragmentAnalytics = mFragmentAnalytics;
        this.mDataSource = dataSource;
        // The font is read from the app's assets at construction, so the fragment must already be
        // attached to a context when the adapter is created.
        this.tf = Typeface.createFromAsset(mFragmentAnalytics.getContext().getAssets(), "klavika_regular.otf");
    }

    @Override
    public AnalyticsDataListAdapter.BaseDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseDataViewHolder vh = null;

        // The type comes from getItemViewType. Any unknown value falls back to the ordinary case
        // row layout, as Normal does.
        switch (viewType) {
            case VIEW_TYPES.Normal: {
                View  v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.analytics_case_row_item, parent, false);
                vh = new AnalyticCaseViewHolder(v);
                break;
            }
            case VIEW_TYPES.Header: {
                View  v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.analytics_header, parent, false);
                vh = new HeaderViewHolder(v);
                break;
            }
            case VIEW_TYPES.Analytic: {
                View  v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.analytics_piechart, parent, false);
                vh = new AnalyticViewHolder(v);
                break;
            }
            default: {
                View  v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.analytics_case_row_item, parent, false);
                vh = new AnalyticCaseViewHolder(v);
                break;
            }
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final BaseDataViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the view type, so each holder kind has
        // exactly one binding method.
        if (holder instanceof AnalyticCaseViewHolder) {
            updateAnalyticCaseViewHolder((AnalyticCaseViewHolder)holder, position);
        }
        else if (holder instanceof HeaderViewHolder) {
            updateHeaderViewHolder((HeaderViewHolder)holder, position);
        }
        else if (holder instanceof AnalyticViewHolder) {
            updateAnalyticViewHolder((AnalyticViewHolder)holder, position);
        }
    }

    /**
     * Three distinct int codes that getItemViewType returns and onCreateViewHolder maps to
     * layouts. Header is fixed at position 0, Analytic at position 1 and Normal everywhere after.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Analytic = 2;
        public static final int Normal = 3;
    }

    private void updateAnalyticCaseViewHolder(AnalyticCaseViewHolder holder, int position) {
        // Positions 0 and 1 are taken by the header and the chart, so adapter position 2 maps to
        // list index 0. For example, position 5 shows the fourth fetched case.
        final AnalyticCase analyticCase  = mAnalyticCaseList.get(position - 2);
        holder.mCaseType.setText(analyticCase.getCaseType());
        holder.mCaseNumber.setText(analyticCase.getCaseNumber());
        holder.mCheckedDate.setText(analyticCase.getDate());
        holder.mCaseStatus.setText(analyticCase.getCaseShortStatus());
        // The colour is the one getCaseGroupings gave this case's type group, so the box matches
        // that group's pie slice.
        holder.mBox.setBackgroundColor(analyticCase.getColor());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds a minimal CaseData from the row's number and its short and long status,
                // just enough for the result dialog. The dialog is shown through a new fragment
                // transaction under the case-result tag.
                CaseData c = new CaseData(analyticCase.getCaseNumber());
                c.setCaseStatus(analyticCase.getCaseShortStatus());
                c.setCaseResult(analyticCase.getCaseLongStatus());
                DialogResult
                        .newInstance(c)
                        .show(mFragmentAnalytics.getActivity().getSupportFragmentManager().beginTransaction(), USCISFragmentTags.CASE_RESULT_FRAGMENT.name());
            }
        });
    }

    private void updateHeaderViewHolder(final HeaderViewHolder viewHolder, int position) {
        // Suggestions come from the case numbers already stored in the data source. When none are
        // stored, no adapter is set and the field offers no completions.
        List<CaseData> list =  mDataSource.getAllCaseData();
        if (CollectionUtils.isNotEmpty(list)) {
            String[] caseNumbers = new String[list.size()];
            int i = 0;
            for (CaseData cd : list) {
               caseNumbers[i++] = cd.getCaseNumber();
            }

            ArrayAdapter adapter = new ArrayAdapter<String>(mFragmentAnalytics.getContext(), android.R.layout.simple_list_item_1, caseNumbers);
            viewHolder.mCaseNumberView.setAdapter(adapter);
        }

        viewHolder.mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showSweetDialogCustom(mFragmentAnalytics.getActivity(),
                        mFragmentAnalytics.getResources().getString(R.string.analytics_tab_question), mFragmentAnalytics.getResources().getString(R.string.analytics_tab_answer));
            }
        });

        viewHolder.mCheckStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String caseNumber = viewHolder.mCaseNumberView.getText().toString();

                // Exactly 13 characters are required, and doInBackground takes the first 3 of
                // them as the fixed prefix.
                if (StringUtils.isEmpty(caseNumber) || StringUtils.length(caseNumber) != 13) {
                    DialogHelper.showToastMessage(mFragmentAnalytics.getContext(), "Please enter 13 char case number", Toast.LENGTH_SHORT);
                    return;
                }

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mFragmentAnalytics.getContext());
                // When no timestamp is stored, the current time is the default. Otherwise, once
                // the check reports a day has passed, the counter drops back to zero and the
                // window restarts from now. Each key is written by its own commit.
                if (USCISDateUtil.isOneDayOver(sharedPref.getLong(USCISPreferencesKey.ANALYTIC_ATTEMPT_TIMESTAMP, System.currentTimeMillis()))) {
                    sharedPref.edit().putInt(USCISPreferencesKey.ANALYTIC_ATTEMPT_COUNT, 0).commit();
                    sharedPref.edit().putLong(USCISPreferencesKey.ANALYTIC_ATTEMPT_TIMESTAMP, System.currentTimeMillis()).commit();
                }

                // Three counted runs are allowed per window. Only successful runs are counted, in
                // markAsAttempt, so failed or cancelled runs do not use up the allowance.
                if (sharedPref.getInt(USCISPreferencesKey.ANALYTIC_ATTEMPT_COUNT, 0) >= 3) {
                    DialogHelper.showSweetDialogCustom(mFragmentAnalytics.getActivity(),
                            mFragmentAnalytics.getResources().getString(R.string.max_attempt_title), mFragmentAnalytics.getResources().getString(R.string.max_attempt_msg));

                    return;
                }


                // An anonymous subclass adds the progress dialog and the result handling. The base
                // class only does the network work, so this subclass must run its callbacks on the
                // UI thread as AsyncTask does.
                LocalGetCaseStatusTask localGetCaseStatusTask = new LocalGetCaseStatusTask(mFragmentAnalytics.getContext()) {
                    private SweetAlertDialog pDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        pDialog = new SweetAlertDialog(mFragmentAnalytics.getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(mFragmentAnalytics.getResources().getColor(R.color.colorAccent));
                        pDialog.setTitleText(mFragmentAnalytics.getResources().getString(R.string.analytic_cases_progress));
                        // The dialog cannot be dismissed by the user, so it stays up until the
                        // task finishes or is cancelled.
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                        // values holds the one-based index of the case just processed and the
                        // total. For a run of 30, the third case shows "3 of 30".
                        pDialog.setContentText("Procesing Case " + values[0] +" of " + values[1]);
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        // pDialog is created in onPreExecute, so the null check covers a
                        // cancellation arriving before that callback ran.
                        if (pDialog != null) {
                            pDialog.dismissWithAnimation();
                        }

                    }

                    @Override
                    protected void onCancelled(AsyncTaskResult data) {
                        super.onCancelled(data);
                        if (pDialog != null) {
                            pDialog.dismissWithAnimation();
                        }
                    }

                    @Override
                    protected void onPostExecute(AsyncTaskResult data) {
                        super.onPostExecute(data);
                        // The dialog is dismissed before any other check, so it never stays on
                        // screen whatever the outcome.
                        if (pDialog != null) {
                            pDialog.dismissWithAnimation();
                        }
                        // A screen that was left meanwhile has nothing to show the result in.
                        if (!mFragmentAnalytics.isAdded()) {
                            return;
                        }

                        // doInBackground returns a null result whenever any query in the run
                        // threw, so a single failing case discards the whole run and shows the
                        // error dialog instead.
                        if (data == null || data.getResult() == null) {
                            DialogHelper.showSweetDialogError(mFragmentAnalytics.getActivity(),
                                    mFragmentAnalytics.getResources().getString(R.string.analytics_error_msg_title), mFragmentAnalytics.getResources().getString(R.string.analytics_error_msg));
                            return;
                        }

                        // The attempt is counted only here, after a usable result arrived. This
                        // keeps the daily limit tied to completed runs.
                        markAsAttempt();
                        List<AnalyticCase> list = (List<AnalyticCase>)data.getResult();
                        // Removing the list from itself empties it, so the new run replaces the
                        // previous one instead of adding to it.
                        mAnalyticCaseList.removeAll(mAnalyticCaseList);
                        mAnalyticCaseList.addAll(list);
                        // Rebinds everything: the item count grows from 1 to size plus 2, and the
                        // chart row appears and is rebuilt from the new list.
                        notifyDataSetChanged();
                    }
                };

                // Defaults to 20 queries when neither the 30 nor the 50 button is checked. This
                // includes the case where no button is checked at all.
                int value = 20;
                switch (viewHolder.mCaseNextRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.analytics_header_30_times:
                        value = 30;
                        break;
                    case R.id.analytics_header_50_times:
                        value = 50;
                        break;
                }

                // Passes the typed number and the count as strings. doInBackground reads them back
                // as params[0] and params[1].
                localGetCaseStatusTask.execute(caseNumber, String.valueOf(value));

                InputMethodManager inputMethodManager = (InputMethodManager) mFragmentAnalytics.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Runs right after the task is started, before any result exists, so it only
                // rebinds the current rows. The new rows come from onPostExecute's own notify.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the current count, adds one and moves the stored timestamp to now in a single commit.
     * Each counted run therefore also restarts the time the day check measures from.
     */
    private void markAsAttempt() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mFragmentAnalytics.getContext());
        int attemptCount = sharedPref.getInt(USCISPreferencesKey.ANALYTIC_ATTEMPT_COUNT, 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(USCISPreferencesKey.ANALYTIC_ATTEMPT_COUNT, (attemptCount +1));
        editor.putLong(USCISPreferencesKey.ANALYTIC_ATTEMPT_TIMESTAMP, System.currentTimeMillis());
        editor.commit();
    }

    @Override
    public int getItemCount() {
        // With no fetched cases only the header is shown; the chart row appears only alongside at
        // least one case. For example, 20 fetched cases give 22 items.
        if ( CollectionUtils.isNotEmpty(mAnalyticCaseList))  {
            return mAnalyticCaseList.size() + 2;
        }

        return 1;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    private void updateAnalyticViewHolder(AnalyticViewHolder holder, int position) {
        // Percent mode makes each slice show its share of all cases rather than the raw count that
        // setData stores.
        holder.mPieChartView.setUsePercentValues(true);
        holder.mPieChartView.setDescription("This Data is Powered by www.uscis.gov");

        holder.mPieChartView.setExtraOffsets(5.f, 10.f, 5.f, 5.f);

        holder.mPieChartView.setDragDecelerationFrictionCoef(0.95f);

        holder.mPieChartView.setCenterTextTypeface(tf);
        holder.mPieChartView.setCenterText(generateCenterSpannableText());

        holder.mPieChartView.setDrawHoleEnabled(true);
        holder.mPieChartView.setHoleColor(Color.WHITE);

        holder.mPieChartView.setTransparentCircleColor(Color.WHITE);
        holder.mPieChartView.setTransparentCircleAlpha(110);

        // Both radii are percentages of the chart radius. The translucent ring between 58 and 61
        // percent is drawn white at alpha 110 around the hole holding the centre text.
        holder.mPieChartView.setHoleRadius(58f);
        holder.mPieChartView.setTransparentCircleRadius(61f);

        holder.mPieChartView.setDrawCenterText(true);

        holder.mPieChartView.setRotationAngle(0);
        // enable rotation of the chart by touch
        holder.mPieChartView.setRotationEnabled(true);
        holder.mPieChartView.setHighlightPerTapEnabled(true);

        // Data must be set before animating, since the animation plays over the current data.
        setData(holder);

        // Animates the slices in over 1400 milliseconds on each bind of this row.
        holder.mPieChartView.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = holder.mPieChartView.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        holder.mPieChartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if (e == null)
                    return;

                // The entry's x index is the slice's position, which setData took from the order
                // of getCaseGroupings.
                int stackIndex = e.getXIndex();
                AnalyticCaseGrouping grouping = getCaseGroupings().get(stackIndex);
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * One span of each kind covers the whole two-line text: 1.9 times size, normal style and the
     * second colour of the first palette.
     */
    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString("Case\nGroupings");
        s.setSpan(new RelativeSizeSpan(1.9f), 0, s.length(), 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 0, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(USCISColorPallete.VORDIPLOM_COLORS[1]), 0, s.length(), 0);
        return s;
    }


    /**
     * Builds the palette in a fixed order: five palettes, then holo blue. Group x gets colour x,
     * so it lines up with slice x in setData, which builds the same list in the same order.
     */
    private List<AnalyticCaseGrouping> getCaseGroupings() {
        List<Integer> colors = new ArrayList<>();

        for (int c: USCISColorPallete.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c: USCISColorPallete.JOYFUL_COLORS)
            colors.add(c);

        for (int c: USCISColorPallete.COLORFUL_COLORS)
            colors.add(c);

        for (int c: USCISColorPallete.LIBERTY_COLORS)
            colors.add(c);

        for (int c: USCISColorPallete.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        List<AnalyticCaseGrouping> caseGroupings = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(mAnalyticCaseList)) {
            // Sorting in place by case type reorders the rows shown from position 2 as well,
            // because they read this same list.
            Collections.sort(mAnalyticCaseList, new Comparator<AnalyticCase>() {
                @Override
                public int compare(AnalyticCase o1, AnalyticCase o2) {
                    return o1.getCaseType().compareTo(o2.getCaseType());
                }
            });

            Map<String, List<AnalyticCase>> map = new HashMap<>();
            List<AnalyticCase> list = new ArrayList<>();

            // the list is sorted by case type, so each new type starts a new group
            for (AnalyticCase ac : mAnalyticCaseList) {
                // A type not yet in the map starts a fresh list. Since equal types are now
                // adjacent, the else branch always appends to the current group's list.
                if (map.get(ac.getCaseType()) == null) {
                    list = new ArrayList<AnalyticCase>();
                    list.add(ac);
                    map.put(ac.getCaseType(), list);
                }
                else {
                    list.add(ac);
                }
            }

            int x = 0;
            // Groups are numbered in the map's iteration order, and that same order drives both
            // the colours set here and the slice order in setData.
            for (Map.Entry<String, List<AnalyticCase>> entry : map.entrySet()) {

                for (AnalyticCase aa :entry.getValue()) {
                    // Every case in the group is coloured, and this mutation is what the row
                    // binding later reads as the box colour.
                    aa.setColor(colors.get(x));
                }

                caseGroupings.add(new AnalyticCaseGrouping(entry.getKey(), entry.getValue()));
                x++;
            }
        }

        return caseGroupings;
    }

    /**
     * Rebuilds the chart from the current groups: one entry per group whose value is the group
     * size and whose x index is the group's position. For groups of 12, 5 and 3 cases, percent
     * mode shows 60%, 25% and 15%.
     */
    private void setData(AnalyticViewHolder holder) {

        ArrayList<Entry> entries = new ArrayList<>();
        List<AnalyticCaseGrouping> caseGroupings = getCaseGroupings();
        for (int i = 0 ; i < caseGroupings.size(); i++) {
            AnalyticCaseGrouping ag = caseGroupings.get(i);
            Entry entry = new Entry(ag.getCaseList().size(), i);
            entries.add(entry);
        }

        ArrayList<String> headings = new ArrayList<>();
        for (int i = 0 ; i < caseGroupings.size() ; i++) {
            // Headings are added in the same index order as the entries, so slice i is labelled
            // with group i's case type.
            headings.add(caseGroupings.get(i).getCaseType());
        }

        PieDataSet dataSet = new PieDataSet(entries, "Case Type Groups");
        // Separates slices by 3 and pushes a selected slice 5 outward.
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c: USCISColorPallete.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c: USCISColorPallete.JOYFUL_COLORS)
            colors.add(c);

        for (int c: USCISColorPallete.COLORFUL_COLORS)
            colors.add(c);

        for (int c: USCISColorPallete.LIBERTY_COLORS)
            colors.add(c);

        for (int c: USCISColorPallete.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());


        // Slice i takes colour i of this list, the same colour getCaseGroupings gave group i's
        // cases.
        dataSet.setColors(colors);

        PieData data = new PieData(headings, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(tf);
        holder.mPieChartView.setData(data);

        // undo all highlights
        holder.mPieChartView.highlightValues(null);

        // Forces a redraw so the new data shows even before the animation starts.
        holder.mPieChartView.invalidate();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout is fixed by position alone, matching the offset of 2 used when binding case
        // rows.
        if (position == 0) {
            return VIEW_TYPES.Header;
        }
        else if (position == 1) {
            return  VIEW_TYPES.Analytic;
        }
        else {
            return VIEW_TYPES.Normal;
        }

    }

    /**
     * Holds the header's input views: case number field, check button, count radio group and help
     * icon.
     */
    class HeaderViewHolder extends BaseDataViewHolder {
        private AutoCompleteTextView mCaseNumberView;
        private TextView mCheckStatusButton;
        private RadioGroup mCaseNextRadioGroup;
        private ImageView mHelp;

        public HeaderViewHolder(View view) {
            super(view);
            this.mCaseNumberView = (AutoCompleteTextView)view.findViewById(R.id.analytics_header_case_no_view);
            this.mCheckStatusButton = (TextView)view.findViewById(R.id.button_checkstatus_analytics);
            this.mCaseNextRadioGroup = (RadioGroup)view.findViewById(R.id.analytics_header_radio_group_next);
            this.mHelp = (ImageView)view.findViewById(R.id.analytics_header_help);

            this.mCaseNumberView.setTypeface(tf);
            // Only RadioButton children get the shared font. Any other child inside the group is
            // left as it is.
            int count = mCaseNextRadioGroup.getChildCount();
            for (int i =0; i < count; i++) {
                View o = mCaseNextRadioGroup.getChildAt(i);
                if (o instanceof RadioButton) {
                    ((RadioButton)o).setTypeface(tf);
                }
            }
        }
    }

    /**
     * Case row views are public fields that updateAnalyticCaseViewHolder fills on each bind.
     */
    class AnalyticCaseViewHolder extends BaseDataViewHolder {
        public TextView mCaseType;
        public FrameLayout mBox;
        public TextView mCaseNumber;
        public TextView mCheckedDate;
        public TextView mCaseStatus;


        public AnalyticCaseViewHolder(View view) {
            super(view);
            this.mCaseNumber = (TextView)view.findViewById(R.id.analytics_row_case_number_text);
            this.mCaseType = (TextView)view.findViewById(R.id.analytics_row_case_type_text);
            this.mBox = (FrameLayout)view.findViewById(R.id.analytics_row_case_type_box);
            this.mCheckedDate = (TextView)view.findViewById(R.id.analytics_row_case_time_text);
            this.mCaseStatus = (TextView)view.findViewById(R.id.analytics_row_case_status_text);
        }
    }

    class AnalyticViewHolder extends BaseDataViewHolder {
        private PieChart mPieChartView;


        public AnalyticViewHolder(View view) {
            super(view);
            mPieChartView = (PieChart) view.findViewById(R.id.analytics_pie_chart);
        }
    }

    class AdDataViewHolder extends BaseDataViewHolder {

        public AdDataViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Common parent type so the adapter can be typed on one holder class for all three view types.
     */
    abstract class BaseDataViewHolder extends RecyclerView.ViewHolder {

        public BaseDataViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Runs the batch of status queries off the UI thread. params are the full case number and the
     * number of consecutive cases to query.
     */
    public class LocalGetCaseStatusTask extends  AsyncTask<String, Integer, AsyncTaskResult> {
        private Context mContext;

        public LocalGetCaseStatusTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected AsyncTaskResult doInBackground(String... params) {
            // A new connector is created for each run from the context the task was given.
            USCISConnector mUscisConnector = new USCISConnector(mContext);

            List<AnalyticCase> dataList  = new ArrayList<>();
            try {
                String caseNumberFull = params[0];
                // The case number is split after its three letters, which are kept as a prefix,
                // and its ten digits are parsed as the starting number. For a 13-character input
                // ending in "042", a run of 20 queries 042 through 061; one ending in "999" carries
                // into the digits before it. A non-numeric suffix throws here and ends the whole run.
                long startNumber =  Long.parseLong(caseNumberFull.substring(3));
                String formatNumber = caseNumberFull.substring(0, 3);
                int endNumber = Integer.parseInt(params[1]);

                int counter = 0;

                // Runs endNumber times, with counter going from 0 to endNumber minus 1. The
                // queries are made one after another, so a run of 50 waits for 50 sequential
                // responses.
                while (endNumber > counter) {
                    long newNumber = startNumber + counter;
                    // keep the width of the numeric suffix so leading zeros are not lost
                    String caseNumber = formatNumber + StringUtils.leftPad(String.valueOf(newNumber), caseNumberFull.length() - 3, '0');

                    // Each query blocks this background thread until the connector returns the
                    // case's current status.
                    CaseDataApi caseData  = mUscisConnector.getCurrentCaseStatusFromUSCIS(caseNumber);
                    AnalyticCase ac = new AnalyticCase();
                    ac.setCaseNumber(caseNumber);
                    ac.setCaseShortStatus(caseData.getCurrentStatus());
                    ac.setCaseLongStatus(caseData.getCaseDescription());

                    List<String> items = new ArrayList(Arrays.asList(ac.getCaseLongStatus().split(",")));
                    // The date and type are cut out of the long status text by position. The date
                    // is the first comma-separated piece minus its first two characters, joined
                    // with the second piece. The type is the third piece from "Form" onward. Text
                    // with fewer than three pieces has neither, and shows N/A for both.
                    String date = items.size() > 2 ? items.get(0).substring(2) + "," + items.get(1) : "N/A";
                    if (items.size() > 2 && items.get(2).contains("Form")) {
                        // The type runs from the first "Form" in the third piece to its end. A
                        // third piece of the form " we received your Form X" gives "Form X".
                        ac.setCaseType(StringUtils.substring(items.get(2), items.get(2).indexOf("Form")));
                    }
                    else {
                        ac.setCaseType("N/A");
                    }

                    ac.setDate(date.trim());
                    dataList.add(ac);

                    // Reports progress after each case is parsed, so the dialog's count advances
                    // as each result comes in.
                    publishProgress(counter + 1, endNumber);

                    counter++;
                }
            }
            catch (Throwable t) {
                // Any throwable from parsing, a query or the text cutting ends the run here. All
                // results collected so far are dropped, and the message travels on in the result's
                // exception.
                return new AsyncTaskResult<List<AnalyticCase>>(null, new USCISException(t.getMessage()));
            }

            // Reached only when every query in the run succeeded. The list holds the cases in
            // query order.
            return new AsyncTaskResult<List<AnalyticCase>>(dataList, null);
        }
    }
}
