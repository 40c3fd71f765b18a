/*
 * Shows a list of case alerts in a RecyclerView, one row per alert built from the
 * dialog_all_alert_row_item layout. onCreateViewHolder inflates a row, and AlertDataViewHolder
 * looks up its text views once. onBindViewHolder then fills those views from the alert at that
 * position. The previous text and both from/to labels are shown only when the alert has a
 * non-empty previous text.
 */
package com.midador.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.data.model.AlertType;
import com.midador.data.model.CaseAlertData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AlertDataListAdapter extends RecyclerView.Adapter<AlertDataListAdapter.AlertDataViewHolder> {
    private Context mContext;
    /**
     * The list is stored as passed in, not copied. Binding and getItemCount read it directly, so
     * the caller's later changes show once the adapter is notified.
     */
    private final List<CaseAlertData> mAlertDataList;

    public AlertDataListAdapter(Context context, List<CaseAlertData> alertDataList) {
        mContext = context;
        mAlertDataList = alertDataList;
    }

    @Override
    public AlertDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_all_alert_row_item, parent, false);
        return new AlertDataViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlertDataViewHolder holder, int position) {
        updateCaseDataViewHolder(holder, position);
    }

    private void updateCaseDataViewHolder(AlertDataViewHolder holder, int position) {
        CaseAlertData caseAlertData = mAlertDataList.get(position);
        // The alert type string stored on the alert is turned into a display name through
        // AlertType.valueOf, so it has to name an existing AlertType.
        holder.mCaseType.setText(AlertType.valueOf(caseAlertData.getAlertType()).getDisplayName());
        holder.mChangedToText.setText(caseAlertData.getChangedText().trim());
        holder.mTimestamp.setText(caseAlertData.getAlertTimeStamp());

        // Both branches set all three views because rows are recycled. Without the else branch, a
        // row that earlier showed an alert with previous text would keep its from/to labels after
        // being rebound to an alert without one.
        if (StringUtils.isNotEmpty(caseAlertData.getPreviousText())) {
            holder.mChangedFromLabel.setVisibility(View.VISIBLE);
            holder.mChangedToLabel.setVisibility(View.VISIBLE);
            holder.mChangedFromText.setVisibility(View.VISIBLE);
            holder.mChangedFromText.setText(caseAlertData.getPreviousText());
        } else {
            holder.mChangedFromLabel.setVisibility(View.GONE);
            holder.mChangedToLabel.setVisibility(View.GONE);
            holder.mChangedFromText.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mAlertDataList.size();
    }

    @Override
    public long getItemId(int position) {
        // This keeps RecyclerView's default, which gives items no stable id.
        return super.getItemId(position);
    }

    /**
     * Holds the six text views of one row, found once when the row is inflated so each bind does
     * not search the view tree again.
     */
    class AlertDataViewHolder extends RecyclerView.ViewHolder {
        public TextView mCaseType;
        public TextView mChangedToText;
        public TextView mChangedFromText;
        public TextView mChangedFromLabel;
        public TextView mChangedToLabel;
        public TextView mTimestamp;

        public AlertDataViewHolder(View view) {
            super(view);
            mCaseType = (TextView) view.findViewById(R.id.dialog_all_alert_row_item_case_type);
            mChangedToText = (TextView) view.findViewById(R.id.dialog_all_alert_row_item_alerttext_to);
            mChangedFromText = (TextView) view.findViewById(R.id.dialog_all_alert_row_item_alerttext_from);
            mChangedFromLabel = (TextView) view.findViewById(R.id.dialog_all_alert_row_item_case_type_from);
            mChangedToLabel = (TextView) view.findViewById(R.id.dialog_all_alert_row_item_case_type_to);
            mTimestamp = (TextView) view.findViewById(R.id.dialog_all_alert_timestamp);
        }


    }
}
