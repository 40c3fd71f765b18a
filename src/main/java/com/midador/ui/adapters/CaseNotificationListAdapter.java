/*
 * Binds a list of case-status notifications into a RecyclerView shown by DialogOtherNotifications,
 * and appends one banner ad row after the last notification. getItemCount reserves that extra slot
 * and getItemViewType marks the final position as the ad. onCreateViewHolder then builds either an
 * inflated notification row or a programmatically sized AdView. onBindViewHolder fills only the
 * notification rows from the list. Whether case type and sub type appear depends on a notification
 * setting read from default SharedPreferences on every bind.
 */
package com.midador.ui.adapters;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.data.model.CaseNotificationData;
import com.midador.helper.USCISDateUtil;
import com.midador.ui.dialog.DialogOtherNotifications;
import com.midador.helper.USCISPreferencesKey;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter Class for {@link DialogOtherNotifications} List View
 */

public class CaseNotificationListAdapter extends RecyclerView.Adapter<CaseNotificationListAdapter.BaseDataViewHolder> {
    /**
     * Supplies the activity for the AdView, the resources for the ad unit id and screen density,
     * and the context used to open the default SharedPreferences.
     */
    private DialogOtherNotifications mDialogOtherNotifications;
    /**
     * Positions 0 to size-1 map directly onto this list; the position equal to size is the ad row
     * and is never looked up here.
     */
    private final List<CaseNotificationData> mCaseNotificationDataList;

    public CaseNotificationListAdapter(DialogOtherNotifications dialogOtherNotifications,
                                       List<CaseNotificationData> caseNotificationDataList) {
        mDialogOtherNotifications = dialogOtherNotifications;
        mCaseNotificationDataList = caseNotificationDataList;
    }

    /**
     * Builds a holder from the type that getItemViewType returned, so the ad holder is created
     * only for the final position.
     */
    @Override
    public BaseDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        BaseDataViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.case_notification_row_item, parent, false);
                viewHolder = new CaseNotificationViewHolder(v);
                break;
            case VIEW_TYPES.AdView:
                // The ad view is created in code rather than inflated, so its size, unit id and
                // layout params must all be set before loading.
                AdView mAdView = new AdView(mDialogOtherNotifications.getActivity());
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(mDialogOtherNotifications.getResources().getString(R.string.middle_banner_ad_unit_id));
                // Converts the banner height from dp to pixels; with a 50 dp banner and a density
                // of 2.0, the row height becomes 100 px.
                float density = mDialogOtherNotifications.getResources().getDisplayMetrics().density;
                int height = Math.round(com.google.ads.AdSize.BANNER.getHeight() * density);
                mAdView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                // The ad is requested once, when the holder is created; binding never touches the
                // ad holder, so a recycled ad row keeps whatever it already loaded.
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                viewHolder = new AdDataViewHolder(mAdView);
                break;
            // Any unexpected view type falls back to a plain notification row.
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.case_notification_row_item, parent, false);
                viewHolder = new CaseNotificationViewHolder(v);
                break;
        }
        return viewHolder;
    }

    /**
     * Only notification rows receive data; an AdDataViewHolder matches neither branch and is left
     * as it was created.
     */
    @Override
    public void onBindViewHolder(final BaseDataViewHolder holder, final int listPosition) {
        if (holder instanceof CaseNotificationViewHolder) {
            updateSimilarCaseViewHolder((CaseNotificationViewHolder) holder, listPosition);
        } else if (holder instanceof HeaderViewHolder) {
            updateHeaderViewHolder((HeaderViewHolder) holder, listPosition);
        }

    }

    /**
     * Fills every field of one notification row, and explicitly shows or hides each optional view
     * so a recycled row never keeps values from its previous item.
     */
    private void updateSimilarCaseViewHolder(CaseNotificationViewHolder holder, int listPosition) {
        CaseNotificationData caseNotificationData = mCaseNotificationDataList.get(listPosition);

        holder.mCountryName.setText("Country: " + caseNotificationData.getPassportCountry());
        holder.mDateApplied.setText("Date Applied: " + USCISDateUtil
                .convertToMMMddyyyy(caseNotificationData.getDateApplied()));
        holder.mCurrentStatus.setText(caseNotificationData.getCurrentStatus());

        // The comparison ignores case and is null-safe because the literal is the receiver; a
        // value such as "all" also produces the criteria message.
        if ("ALL".equalsIgnoreCase(caseNotificationData.getSimilarCaseNumber())) {
            holder.mSimilarCaseNumber.setText("Case is notified based on criteria selected");
        } else {
            holder.mSimilarCaseNumber.setText("Case Similar to \"" + caseNotificationData.getSimilarCaseNumber() + "\" got updates");
        }
        holder.mGeneratedTimestamp.setText("GENERATED: " + caseNotificationData.getGeneratedTimeStamp());

        // The previous status, its arrow and the before label are shown or hidden together, so a
        // change row displays as before, arrow, current.
        if (StringUtils.isNotEmpty(caseNotificationData.getPreviousStatus())) {
            holder.mPreviousStatus.setVisibility(View.VISIBLE);
            holder.mDownArrow.setVisibility(View.VISIBLE);
            holder.mBeforeLabel.setVisibility(View.VISIBLE);
            holder.mPreviousStatus.setText(caseNotificationData.getPreviousStatus());
        } else {
            holder.mPreviousStatus.setVisibility(View.GONE);
            holder.mDownArrow.setVisibility(View.GONE);
            holder.mBeforeLabel.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(caseNotificationData.getServiceCenter())) {
            holder.mServiceCenter.setVisibility(View.VISIBLE);
            holder.mServiceCenter.setText("Service Center: " + caseNotificationData.getServiceCenter());
        } else {
            holder.mServiceCenter.setVisibility(View.GONE);
        }

        // The setting is re-read on every bind, so rows bound after the user changes it reflect
        // the new value without recreating the adapter.
        SharedPreferences mNotificationPreference = PreferenceManager.
                getDefaultSharedPreferences(mDialogOtherNotifications.getContext());
        // When the key has never been stored this yields 1, which hides case type and sub type.
        int notificationPreferenceInt = mNotificationPreference.getInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_TYPE, 1);

        // Only the value 0 shows the case type; the sub type additionally requires a non-empty
        // value.
        if (notificationPreferenceInt == 0) {
            holder.mCaseType.setVisibility(View.VISIBLE);
            holder.mCaseType.setText("Case Type: \n" + caseNotificationData.getType());
            if (StringUtils.isNotEmpty(caseNotificationData.getSubType())) {
                holder.mCaseSubType.setVisibility(View.VISIBLE);
                holder.mCaseSubType.setText("Case Sub Type: \n" + caseNotificationData.getSubType());
            } else {
                holder.mCaseSubType.setVisibility(View.GONE);
            }
        } else {
            holder.mCaseType.setVisibility(View.GONE);
            holder.mCaseSubType.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one for the trailing ad row; with 3 notifications this returns 4 and position 3 is the
     * ad. With an empty list it returns 1, so only the ad shows.
     */
    @Override
    public int getItemCount() {
        return mCaseNotificationDataList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Comparing against getItemCount() - 1 ties the ad slot to the same +1 used in the count, so
     * the two must change together.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return VIEW_TYPES.AdView;
        } else {
            return VIEW_TYPES.Normal;
        }
    }

    private void updateHeaderViewHolder(HeaderViewHolder holder, int listPosition) {

    }

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; their
     * values only need to differ from each other.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int AdView = 1;
    }


    abstract class BaseDataViewHolder extends RecyclerView.ViewHolder {

        public BaseDataViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HeaderViewHolder extends BaseDataViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);

        }
    }

    class AdDataViewHolder extends BaseDataViewHolder {

        public AdDataViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the row's child views once at creation, so binding avoids repeated findViewById
     * calls.
     */
    class CaseNotificationViewHolder extends BaseDataViewHolder {
        public TextView mSimilarCaseNumber;
        public TextView mDateApplied;
        public TextView mCountryName;
        public TextView mServiceCenter;
        public ImageView mDownArrow;
        public TextView mPreviousStatus;
        public TextView mBeforeLabel;
        public TextView mCurrentStatus;
        public TextView mGeneratedTimestamp;
        public TextView mCaseType;
        public TextView mCaseSubType;

        public CaseNotificationViewHolder(View view) {
            super(view);
            mSimilarCaseNumber = (TextView) view.findViewById(R.id.case_notification_row_casenumber);
            mDateApplied = (TextView) view.findViewById(R.id.case_notification_row_date_applied);
            mCountryName = (TextView) view.findViewById(R.id.case_notification_row_countryname);
            mServiceCenter = (TextView) view.findViewById(R.id.case_notification_row_service_center);
            mDownArrow = (ImageView) view.findViewById(R.id.case_notification_arrow_down);
            mPreviousStatus = (TextView) view.findViewById(R.id.case_notification_row_previous_status);
            mBeforeLabel = (TextView) view.findViewById(R.id.case_notification_row_before_text);
            mCurrentStatus = (TextView) view.findViewById(R.id.case_notification_row_current_status);
            mGeneratedTimestamp = (TextView) view.findViewById(R.id.case_notification_row_timestamp);
            mCaseType = (TextView) view.findViewById(R.id.case_notification_row_case_type);
            mCaseSubType = (TextView) view.findViewById(R.id.case_notification_row_case_sub_type);
        }
    }
}
