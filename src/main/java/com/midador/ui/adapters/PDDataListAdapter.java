/*
 * Shows a visa bulletin screen as a RecyclerView list: a header row at adapter position 0, one row
 * per saved priority date, and a banner ad row at the last position. getItemViewType picks the row
 * kind from the position alone, onCreateViewHolder inflates or builds the matching holder, and
 * onBindViewHolder routes to the header or priority date binder, leaving the ad row as created.
 * Both binders read the current, previous and upcoming bulletins from the shared data source at
 * bind time, so rows reflect whatever that source holds when they are drawn. Clicks log an
 * analytics event and open a web page or a dialog through the owning fragment's activity.
 */
package com.midador.ui.adapters;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.WebViewActivity;
import com.midador.data.model.PriorityDateData;
import com.midador.data.model.PriorityDateResultData;
import com.midador.data.model.VBAlertData;
import com.midador.data.model.VisaBulletinData;
import com.midador.helper.PDAlertUtil;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISDataSource;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISFragmentTags;
import com.midador.helper.VBHelper;
import com.midador.ui.component.CaseNumberEditTextView;
import com.midador.ui.dialog.DialogAddPriority;
import com.midador.ui.dialog.DialogOlderBulletins;
import com.midador.ui.dialog.DialogPDResult;
import com.midador.ui.fragments.FragmentVB;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class PDDataListAdapter extends RecyclerView.Adapter<PDDataListAdapter.BaseDataViewHolder> {

    /**
     * Kept by reference from the caller. Row positions map to it with an offset of one because the
     * header takes position 0, so list index i is drawn at adapter position i + 1.
     */
    private final List<PriorityDateData> mPriorityDateDataList;
    private FragmentVB mFragmentVB;
    private USCISDataSource mDataSource;
    /**
     * Pixel sizes read once from dimension resources; getDimension returns a float that the int
     * cast truncates, so 15.75 px becomes 15.
     */
    private int mSize_200_px, mPadding_size_15px;

    public PDDataListAdapter(FragmentVB fragmentVB, List<PriorityDateData> priorityDateDataList, USCISDataSource dataSource) {
        this.mFragmentVB = fragmentVB;
        this.mPriorityDateDataList = priorityDateDataList;
        this.mDataSource = dataSource;
        mSize_200_px = (int) mFragmentVB.getResources().getDimension(R.dimen.size_200px);
        mPadding_size_15px = (int) mFragmentVB.getResources().getDimension(R.dimen.size_15px);
    }

    @Override
    public BaseDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseDataViewHolder viewHolder;
        // Each case matches a constant returned by getItemViewType, so the holder class fits the
        // position the binder later receives.
        switch (viewType) {
            case VIEW_TYPES.Normal:
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.priority_date_row_item, parent, false);
                viewHolder = new PDDataViewHolder(view);
                break;
            case VIEW_TYPES.Header:
                View headerView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.vb_list_view_header, parent, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;
            case VIEW_TYPES.AdView:
                // The ad view is built in code rather than inflated, and its ad request is sent
                // here at creation, so a recycled ad holder keeps its loaded ad and
                // onBindViewHolder does nothing for it.
                AdView mAdView = new AdView(mFragmentVB.getContext());
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(mFragmentVB.getResources().getString(R.string.middle_banner_ad_unit_id));

                final float density = mFragmentVB.getResources().getDisplayMetrics().density;
                // The banner height from com.google.ads.AdSize is in density-independent pixels;
                // multiplying by the screen density gives pixels, e.g. a 50 dp banner at density
                // 2.0 becomes 100 px, rounded to the nearest integer.
                int adHeight = Math.round(com.google.ads.AdSize.BANNER.getHeight() * density);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.FILL_PARENT,
                        adHeight);
                mAdView.setLayoutParams(params);

                AdRequest request = new AdRequest.Builder().build();
                mAdView.loadAd(request);
                viewHolder = new AdDataViewHolder(mAdView);
                break;
            default:
                View defaultView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.listview_case_row_item, parent, false);
                viewHolder = new PDDataViewHolder(defaultView);
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final BaseDataViewHolder holder, final int position) {
        // Holders are matched by class; an AdDataViewHolder falls through both tests and is left
        // untouched.
        if (holder instanceof PDDataViewHolder) {
            updatePDDataViewHolder((PDDataViewHolder) holder, position);
        } else if (holder instanceof HeaderViewHolder) {
            updateHeaderViewHolder((HeaderViewHolder) holder, position);
        }
    }

    private void updatePDDataViewHolder(PDDataViewHolder holder, int position) {
        // The header occupies position 0, so adapter position p shows list entry p - 1; position 1
        // is the first saved date.
        PriorityDateData priorityDateData = mPriorityDateDataList.get(position - 1);
        String userPDDate = USCISDateUtil.getFormattedDateForVB(priorityDateData.getPriorityDate());
        holder.mPDDate.setText(userPDDate);
        holder.mCategory.setText(priorityDateData.getSubCategory());
        // The flag drawable is found by name: country code "IN" looks up "flag_in" in this
        // package's drawables, and a name that is not found yields resource id 0.
        holder.mCountryImage.setImageResource(mFragmentVB.getResources().getIdentifier("flag_" + priorityDateData.getPassportCountryCode().toLowerCase(), "drawable", mFragmentVB.getContext().getPackageName()));

        // Cutoff dates are resolved for this entry from the current and previous bulletins; their
        // gap drives the trend shown in the current column.
        String currentVBDate = PDAlertUtil.getVisaBulletinDate(priorityDateData, mDataSource.getVisaBulletinData().getCurrentBulletin());
        String previousVBDate = PDAlertUtil.getVisaBulletinDate(priorityDateData, mDataSource.getVisaBulletinData().getPreviousBulletin());

        // The bubble shows the number of new alerts for this date and is hidden when there are
        // none.
        int alertCount = PDAlertUtil.getNewAlertCount(priorityDateData);
        if (alertCount != 0) {
            holder.mPDBubbleText.setVisibility(View.VISIBLE);
            holder.mPDBubbleText.setText(String.valueOf(alertCount));
        } else {
            holder.mPDBubbleText.setVisibility(View.GONE);
        }

        // Rows are recycled, so each branch sets visibility, background and colour for the views
        // it depends on rather than relying on the inflated defaults.
        if (USCISDateUtil.isMyDateCurrent(userPDDate, currentVBDate)) {//if my PD is current, show mCurrentText instead of the date layout.
            holder.mLinearLayoutCurrent.setVisibility(View.GONE);
            holder.mCurrentText.setVisibility(View.VISIBLE);
            holder.mCurrentText.setText("C");
            holder.mCurrentBackground.setBackgroundResource(R.drawable.square_rounded_bg_green);
            holder.mPDDate.setTextColor(mFragmentVB.getResources().getColor(R.color.green));
        } else if ("U".equalsIgnoreCase(currentVBDate)) {
            holder.mLinearLayoutCurrent.setVisibility(View.GONE);
            holder.mCurrentText.setVisibility(View.VISIBLE);
            holder.mCurrentText.setText("U");
            holder.mCurrentBackground.setBackgroundResource(R.drawable.square_rounded_bg_gray);
            // The date takes the category's colour again, in case the row showed a current date.
            holder.mPDDate.setTextColor(holder.mCategory.getTextColors());
        } else {
            holder.mCurrentText.setVisibility(View.GONE);
            holder.mLinearLayoutCurrent.setVisibility(View.VISIBLE);
            holder.mCurrentBackground.setBackgroundResource(R.drawable.square_rounded_bg_blue);
            holder.mPDDate.setTextColor(holder.mCategory.getTextColors());
            holder.mCurrentDate.setText(currentVBDate);
            long dayDifference = USCISDateUtil.getIntervalInBetween(currentVBDate, previousVBDate);
            // The sign of the gap picks the arrow and the text shows its magnitude; for example
            // -30 shows "30 days" with the down arrow, and 0 shows "No Change" with the neutral
            // arrow.
            if (dayDifference == 0) {
                holder.daysDifferenceCurrent.setText("No Change");
                holder.trendImageCurrent.setImageResource(R.drawable.ic_action_trending_neutral_white);
            } else if (dayDifference < 0) {
                holder.daysDifferenceCurrent.setText(String.valueOf(Math.abs(dayDifference)) + " days");
                holder.trendImageCurrent.setImageResource(R.drawable.ic_action_trending_down_white);
            } else {
                holder.daysDifferenceCurrent.setText(String.valueOf(dayDifference) + " days");
                holder.trendImageCurrent.setImageResource(R.drawable.ic_action_trending_up_white);
            }
        }

        // The upcoming column has four states, tested in order: current against the upcoming
        // cutoff, "U", "NA", and otherwise a dated cutoff.
        String upcomingVBDate = PDAlertUtil.getVisaBulletinDate(priorityDateData, mDataSource.getVisaBulletinData().getUpcomingBulletin());

        if (USCISDateUtil.isMyDateCurrent(userPDDate, upcomingVBDate)) {
            holder.mUpcomingText.setText("C");
            holder.mLinearLayoutUpcoming.setVisibility(View.GONE);
            holder.mUpcomingText.setVisibility(View.VISIBLE);
            holder.mUpcomingTimer.setVisibility(View.GONE);
        } else if ("U".equalsIgnoreCase(upcomingVBDate)) {
            holder.mLinearLayoutUpcoming.setVisibility(View.GONE);
            holder.mUpcomingTimer.setVisibility(View.GONE);
            holder.mUpcomingText.setVisibility(View.VISIBLE);
            holder.mUpcomingText.setText("U");
        } else if ("NA".equalsIgnoreCase(upcomingVBDate)) {
            holder.mUpcomingTimer.setVisibility(View.VISIBLE);
            holder.mLinearLayoutUpcoming.setVisibility(View.GONE);
            holder.mUpcomingText.setVisibility(View.GONE);
            holder.trendImageUpcoming.setVisibility(View.GONE);
            holder.mUpcomingdate.setVisibility(View.GONE);
        } else {
            holder.mUpcomingText.setVisibility(View.GONE);
            holder.mUpcomingTimer.setVisibility(View.GONE);
            holder.mLinearLayoutUpcoming.setVisibility(View.VISIBLE);
            holder.trendImageUpcoming.setVisibility(View.VISIBLE);
            holder.mUpcomingdate.setVisibility(View.VISIBLE);
            holder.mUpcomingdate.setText(upcomingVBDate);
            // Here the gap is taken between the upcoming and current cutoffs, not the previous
            // one, and its sign picks the arrow the same way as in the current column.
            long dayDifference = USCISDateUtil.getIntervalInBetween(upcomingVBDate, currentVBDate);
            if (dayDifference == 0) {
                holder.daysDifferenceUpcoming.setText("No Change");
                holder.trendImageUpcoming.setImageResource(R.drawable.ic_action_trending_neutral_white);
            } else if (dayDifference < 0) {
                holder.daysDifferenceUpcoming.setText(String.valueOf(Math.abs(dayDifference)) + " days");
                holder.trendImageUpcoming.setImageResource(R.drawable.ic_action_trending_down_white);
            } else {
                holder.daysDifferenceUpcoming.setText(String.valueOf(dayDifference) + " days");
                holder.trendImageUpcoming.setImageResource(R.drawable.ic_action_trending_up_white);
            }
        }
    }

    private void updateHeaderViewHolder(final HeaderViewHolder holder, int position) {
        final VisaBulletinData visaBulletinData = mDataSource.getVisaBulletinData();
        // With no bulletin data the header is not bound at all, so its views keep their layout
        // defaults or values from an earlier bind.
        if (visaBulletinData != null) {
            // displayYear reshapes the bulletin title before VBHelper splits it into the month and
            // year labels.
            String currentVBTitle = VBHelper.displayYear(visaBulletinData.getCurrentBulletin().getTitle());
            holder.mCurrentMonthView.setText(VBHelper.getMonth(currentVBTitle));
            holder.mCurrentYearView.setText(VBHelper.getYear(currentVBTitle));

            // Set on each bind because the branch without an upcoming bulletin below overwrites it
            // with "COMING SOON".
            holder.mUpcomingHeaderText.setText("UPCOMING");

            int currentBulletinAlertCount = 0;
            int upcomingBulletinAlertCount = 0;
            List<VBAlertData> alertDataList = visaBulletinData.getVBAlertDataList();
            // Counts only unseen alerts, matching the alert type against the enum names ignoring
            // case; each alert adds to at most one count. The counts only decide whether each
            // header badge is visible; their values are not displayed.
            if (CollectionUtils.isNotEmpty(alertDataList)) {
                for (VBAlertData alertData : alertDataList) {
                    if (VBAlertData.VBAlertType.currentBulletinChanged.name().equalsIgnoreCase(alertData.getAlertType()) && !alertData.isSeen()) {
                        currentBulletinAlertCount++;
                    } else if (VBAlertData.VBAlertType.upcomingBulletinChanged.name().equalsIgnoreCase(alertData.getAlertType()) && !alertData.isSeen()) {
                        upcomingBulletinAlertCount++;
                    }
                }
            }
            holder.mCurrentHeaderAlert.setVisibility(currentBulletinAlertCount == 0 ? View.GONE : View.VISIBLE);
            holder.mUpcomingHeaderAlert.setVisibility(upcomingBulletinAlertCount == 0 ? View.GONE : View.VISIBLE);

            // Listeners are set on every bind, replacing those from a previous bind, and capture
            // this bind's bulletin data.
            holder.mCurrentVBView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.VB_SCREEN, "Current Bulletin");
                    // The alert reset is posted to a Handler on the clicking thread, so it runs
                    // after this click handler returns, after the web page activity has been
                    // requested.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            VBAlertData.resetAllCurrentAlerts(mFragmentVB.getContext());
                        }
                    });
                    Intent intent = new Intent(mFragmentVB.getContext(), WebViewActivity.class);
                    intent.putExtra(USCISBundleTags.URL.name(), visaBulletinData.getCurrentBulletin().getURL());
                    mFragmentVB.startActivity(intent);
                }
            });

            // The upcoming bulletin counts as available only when it exists and has a non-empty
            // URL; otherwise the header shows the timer and "COMING SOON".
            if (visaBulletinData.getUpcomingBulletin() != null && !StringUtils.isEmpty(visaBulletinData.getUpcomingBulletin().getURL())) {
                String upcomingVBTitle = VBHelper.displayYear(visaBulletinData.getUpcomingBulletin().getTitle());
                // Hides the timer and shows month and year, undoing the coming-soon state a
                // recycled header may carry.
                holder.mUpcomingTimer.setVisibility(View.GONE);

                holder.mUpcomingMonthView.setVisibility(View.VISIBLE);
                holder.mUpcomingYearView.setVisibility(View.VISIBLE);
                holder.mUpcomingMonthView.setText(VBHelper.getMonth(upcomingVBTitle));
                holder.mUpcomingYearView.setText(VBHelper.getYear(upcomingVBTitle));

                holder.mUpcomingVBView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.VB_SCREEN, "Upcoming Bulletin");
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                VBAlertData.resetAllUpcomingAlerts(mFragmentVB.getContext());
                            }
                        });
                        Intent intent = new Intent(mFragmentVB.getContext(), WebViewActivity.class);
                        intent.putExtra(USCISBundleTags.URL.name(), visaBulletinData.getUpcomingBulletin().getURL());
                        mFragmentVB.startActivity(intent);
                    }
                });
            } else {
                holder.mUpcomingHeaderText.setText("COMING SOON");
                holder.mUpcomingTimer.setVisibility(View.VISIBLE);
                holder.mUpcomingMonthView.setVisibility(View.GONE);
                holder.mUpcomingYearView.setVisibility(View.GONE);

                // Without an upcoming bulletin the tap only clears the upcoming alerts; nothing is
                // opened and no click is logged.
                holder.mUpcomingVBView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                VBAlertData.resetAllUpcomingAlerts(mFragmentVB.getContext());
                            }
                        });
                    }

                });
            }
            holder.mOlderBulletinsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.VB_SCREEN, "Older Bulletin");
                    FragmentTransaction fragmentTransaction = mFragmentVB.getActivity().getSupportFragmentManager().beginTransaction();
                    // The dialog receives the whole bulletin data to list the older bulletins; the
                    // count label below shows how many there are.
                    DialogOlderBulletins olderVisaBulletins = DialogOlderBulletins.newInstance(visaBulletinData);
                    olderVisaBulletins.show(fragmentTransaction, USCISFragmentTags.FRAGMENT_OLDER_BULLEIN.name());
                }
            });
            holder.mTotalOlderBulletinCount.setText(String.valueOf(visaBulletinData.getOlderBulletinList().size()));
        }
    }


    @Override
    public int getItemCount() {
        // Two extra rows for the header and the ad, so an empty or null list still gives a count
        // of 2 with the ad at position 1; three saved dates give 5.
        return CollectionUtils.isNotEmpty(mPriorityDateDataList) ? mPriorityDateDataList.size() + 2 : 2;
    }

    @Override
    public long getItemId(final int position) {
        // Delegates to the base adapter, which returns RecyclerView.NO_ID, so rows carry no stable
        // ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(final int position) {
        // Position 0 is the header and the last position the ad; with an empty list the ad sits at
        // position 1 and no date rows exist.
        if (position == 0) {
            return VIEW_TYPES.Header;
        } else if (position == getItemCount() - 1) {
            return VIEW_TYPES.AdView;
        } else {
            return VIEW_TYPES.Normal;
        }
    }

    /**
     * Takes a list index, not an adapter position; the row click subtracts one for the header
     * before calling this.
     */
    public PriorityDateData getPDDataAtPosition(int position) {
        return mPriorityDateDataList.get(position);
    }

    /**
     * Holds the header's views; its bulletin content is filled on each bind by
     * updateHeaderViewHolder.
     */
    class HeaderViewHolder extends BaseDataViewHolder {
        private LinearLayout mCurrentVBView, mUpcomingVBView;
        private ImageView mUpcomingTimer;
        private TextView mUpcomingHeaderText, mCurrentMonthView, mCurrentYearView,
                mUpcomingMonthView, mUpcomingYearView, mTotalOlderBulletinCount, mCurrentHeaderAlert, mUpcomingHeaderAlert, mAddPDButton;

        private CardView mOlderBulletinsView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mCurrentVBView = (LinearLayout) itemView.findViewById(R.id.fragment_vb_current);
            mUpcomingVBView = (LinearLayout) itemView.findViewById(R.id.fragment_vb_upcoming);
            mUpcomingTimer = (ImageView) itemView.findViewById(R.id.fragment_vb_upcoming_timer);
            mUpcomingHeaderText = (TextView) itemView.findViewById(R.id.fragment_vb_upcoming_txt);
            mCurrentMonthView = (TextView) itemView.findViewById(R.id.fragment_vb_current_txt_lbl);
            mCurrentYearView = (TextView) itemView.findViewById(R.id.fragment_vb_current_txt_year);
            mUpcomingMonthView = (TextView) itemView.findViewById(R.id.fragment_vb_upcoming_txt_lbl);
            mUpcomingYearView = (TextView) itemView.findViewById(R.id.fragment_vb_upcoming_txt_year);
            mOlderBulletinsView = (CardView) itemView.findViewById(R.id.fragment_vb_older);
            mTotalOlderBulletinCount = (TextView) itemView.findViewById(R.id.fragment_vb_older_count_text);
            mCurrentHeaderAlert = (TextView) itemView.findViewById(R.id.fragment_vb_current_alert_count_text);
            mUpcomingHeaderAlert = (TextView) itemView.findViewById(R.id.fragment_vb_upcoming_alert_count_text);
            mAddPDButton = (TextView) itemView.findViewById(R.id.fragment_vb_addpdbutton);
            // The listener field is already set here, because instance initialisers run right
            // after the super call and before the rest of this constructor. It is attached once
            // per holder, not on bind.
            mAddPDButton.setOnClickListener(mAddButtonClickListener);
        }

        /**
         * Opens the add-priority dialog in a new transaction on the fragment's activity.
         */
        private View.OnClickListener mAddButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = mFragmentVB.getActivity().getSupportFragmentManager().beginTransaction();
                DialogAddPriority dialogAddPriority = new DialogAddPriority();
                dialogAddPriority.show(fragmentTransaction, USCISFragmentTags.FRAGMENT_PD_ADD.name());
            }
        };
    }

    /**
     * Holds the views of one priority date row; its click listener is attached once in the
     * constructor and finds the entry from the holder's adapter position at tap time.
     */
    class PDDataViewHolder extends BaseDataViewHolder {
        public TextView mPDDate, mCategory, mCurrentDate, mUpcomingdate, mCurrentBackground, mCurrentText, mUpcomingText,
                daysDifferenceCurrent, daysDifferenceUpcoming, mPDBubbleText;
        public ImageView mUpcomingTimer;
        public ImageView mCountryImage;
        public ImageView trendImageCurrent, trendImageUpcoming;
        public LinearLayout mLinearLayoutCurrent, mLinearLayoutUpcoming;

        public PDDataViewHolder(View itemView) {
            super(itemView);

            mPDDate = (TextView) itemView.findViewById(R.id.priority_date_row_item_pd_date);
            mCountryImage = (ImageView) itemView.findViewById(R.id.priority_date_row_item_flag);
            mUpcomingTimer = (ImageView) itemView.findViewById(R.id.priority_date_row_item_upcoming_timer);
            mCategory = (TextView) itemView.findViewById(R.id.priority_date_row_item_category);
            mCurrentDate = (TextView) itemView.findViewById(R.id.priority_date_row_item_trend_date_current);
            mUpcomingdate = (TextView) itemView.findViewById(R.id.priority_date_row_item_trend_date_upcoming);

            mCurrentBackground = (TextView) itemView.findViewById(R.id.priority_date_row_item_current_bkg);

            mLinearLayoutCurrent = (LinearLayout) itemView.findViewById(R.id.priority_date_row_item_linear_current);
            mCurrentText = (TextView) itemView.findViewById(R.id.priority_date_row_item_text_current);

            mLinearLayoutUpcoming = (LinearLayout) itemView.findViewById(R.id.priority_date_row_item_linear_upcoming);
            mUpcomingText = (TextView) itemView.findViewById(R.id.priority_date_row_item_text_upcoming);

            daysDifferenceCurrent = (TextView) itemView.findViewById(R.id.priority_date_row_item_trend_date_days_current);
            daysDifferenceUpcoming = (TextView) itemView.findViewById(R.id.priority_date_row_item_trend_date_days_upcoming);
            trendImageCurrent = (ImageView) itemView.findViewById(R.id.priority_date_row_item_trend_current);
            trendImageUpcoming = (ImageView) itemView.findViewById(R.id.priority_date_row_item_trend_upcoming);

            mPDBubbleText = (TextView) itemView.findViewById(R.id.pd_count_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.VB_SCREEN, "PD Date");
                    // Reading the position at tap time keeps the entry right even if rows shifted
                    // since binding; subtracting one skips the header.
                    PriorityDateData priorityDateData = getPDDataAtPosition(getAdapterPosition() - 1);
                    PriorityDateResultData data = new PriorityDateResultData();
                    data.setId(priorityDateData.getId());
                    data.setPassportCountryCode(priorityDateData.getPassportCountryCode());
                    data.setPassportCountry(priorityDateData.getPassportCountry().toUpperCase());
                    data.setPriorityDate(USCISDateUtil.getFormattedDateForVB(priorityDateData.getPriorityDate()));
                    data.setSubCategory(priorityDateData.getSubCategory());
                    data.setMainCategory(priorityDateData.getMainCategory());
                    String currentDate = PDAlertUtil.getVisaBulletinDate(priorityDateData, mDataSource.getVisaBulletinData().getCurrentBulletin());
                    // Status is "CURRENT" when the formatted priority date is current against the
                    // current bulletin's cutoff, otherwise "WAITING"; the same comparison turns
                    // the row's date green.
                    if (USCISDateUtil.isMyDateCurrent(data.getPriorityDate(), currentDate)) {
                        data.setCurrentStatus("CURRENT");
                    } else {
                        data.setCurrentStatus("WAITING");
                    }
                    // The current cutoff is resolved again with the same arguments used for
                    // currentDate above.
                    data.setCurrentCutoffDate(PDAlertUtil.getVisaBulletinDate(priorityDateData, mDataSource.getVisaBulletinData().getCurrentBulletin()));
                    data.setUpcomingCutoffDate(PDAlertUtil.getVisaBulletinDate(priorityDateData, mDataSource.getVisaBulletinData().getUpcomingBulletin()));
                    showPriorityDateDetailScreen(data, priorityDateData);
                }
            });
        }
    }

    /**
     * Wraps the AdView built in onCreateViewHolder; it has no binding step.
     */
    class AdDataViewHolder extends BaseDataViewHolder {
        public AdDataViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Common base so one adapter can hand out header, date and ad holders; onBindViewHolder tells
     * them apart with instanceof.
     */
    abstract class BaseDataViewHolder extends RecyclerView.ViewHolder {
        public BaseDataViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the detail dialog in a new fragment transaction on the fragment's activity; the dialog
     * gets both the derived result data and the raw entry.
     */
    private void showPriorityDateDetailScreen(PriorityDateResultData priorityDateResultData, PriorityDateData priorityDateData) {
        FragmentTransaction fragmentTransaction = mFragmentVB.getActivity().getSupportFragmentManager().beginTransaction();
        DialogPDResult newFragment = DialogPDResult.newInstance(priorityDateResultData, priorityDateData);
        newFragment.show(fragmentTransaction, USCISFragmentTags.PD_RESULT_FRAGMENT.name());
    }

    /**
     * Row kind codes returned by getItemViewType and switched on in onCreateViewHolder; the values
     * only need to be distinct.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int AdView = 2;
        public static final int Normal = 3;
    }

    /**
     * Callback contract for index-based item clicks and long clicks; the long-click method returns
     * a boolean result.
     */
    public interface OnCaseDataClickListener {

        void onCaseDataItemClicked(int index);

        boolean onCaseDataItemLongClicked(int index);
    }

    /**
     * Callback contract for a header with a case number field: a scan button that receives the
     * field, a check-status button that receives the entered case number, and an error notice.
     */
    public interface OnHeaderViewListener {

        void onScanButtonClicked(CaseNumberEditTextView caseNumberEditTextView);

        void onCheckStatusButtonClicked(String caseNumber);

        void onCaseNumberErrorMessage();
    }
}
