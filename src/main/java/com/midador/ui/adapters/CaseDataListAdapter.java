/*
 * Drives a RecyclerView that shows a case-number entry header, one row per CaseData and, when the
 * list is non-empty, a banner ad as the last row. Adapter position 0 is the header, positions 1..n
 * map to list index position − 1, and position n + 1 is the ad. Each case row gets its name,
 * number, missing-info warning or last-checked date, alert counts and a thumbnail decoded from the
 * photo path, downsampled and cached through the data source. Taps are sent to the FragmentSearch
 * or open dialogs and a share chooser, and header input events drive the check-status button.
 */
package com.midador.ui.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;
import com.midador.helper.DialogHelper;
import com.midador.helper.USCISDataSource;
import com.midador.helper.USCISFragmentTags;
import com.midador.ui.component.CaseNumberEditTextView;
import com.midador.ui.dialog.DialogAllAlerts;
import com.midador.ui.dialog.DialogEditCase;
import com.midador.ui.dialog.DialogSimilarCases;
import com.midador.ui.fragments.FragmentSearch;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CaseDataListAdapter extends RecyclerView.Adapter<CaseDataListAdapter.BaseDataViewHolder> {

    /**
     * Holds the thumbnail cache, keyed by photo path, that is shared across binds.
     */
    private USCISDataSource mDataSource;
    /**
     * Backing list, held by reference rather than copied. List index i is shown at adapter
     * position i + 1 because of the header.
     */
    private final List<CaseData> mCaseDataList;
    /**
     * Pixel sizes read from dimension resources in the constructor; the int cast drops any
     * fraction. The 200px value is the thumbnail decode target, and the 15px value pads the
     * placeholder icon.
     */
    private final int mSize_200_px, mPadding_size_15px;

    private FragmentSearch mFragmentSearch;

    public interface OnHeaderViewListener {
        void onCheckStatusButtonClicked(String searchString);

        void onCaseNumberErrorMessage();

        void onScanButtonClicked(CaseNumberEditTextView mCaseNumberView);
    }

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 3;
        public static final int AdView = 2;
    }

    public interface OnCaseDataClickListener {
        void onCaseDataItemClicked(int position);

        boolean onCaseDataItemLongClicked(int position);
    }

    public CaseDataListAdapter(FragmentSearch fragmentSearch, List<CaseData> caseDataList, USCISDataSource dataSource) {
        super();
        mFragmentSearch = fragmentSearch;
        mCaseDataList = caseDataList;
        mDataSource = dataSource;
        mSize_200_px = (int) fragmentSearch.getResources().getDimension(R.dimen.size_200px);
        mPadding_size_15px = (int) fragmentSearch.getResources().getDimension(R.dimen.size_15px);
    }

    /**
     * Builds a holder for each view type. The ad row is created in code rather than inflated, and
     * its ad request starts as soon as the holder is created, not when it is bound.
     */
    @Override
    public BaseDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case VIEW_TYPES.Header:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_header, parent, false);
                return new HeaderViewHolder(v);

            case VIEW_TYPES.Normal:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_case_row_item, parent, false);
                return new CaseDataViewHolder(v);

            case VIEW_TYPES.AdView:
                AdView mAdView = new AdView(mFragmentSearch.getActivity());
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(mFragmentSearch.getResources().getString(R.string.middle_banner_ad_unit_id));

                // Determine the density-dependent size of the ad.
                float scale = mFragmentSearch.getResources().getDisplayMetrics().density;
                // Converts the banner height from density-independent units to pixels. For
                // example, a 50dp banner at density 2.0 gives 100 px.
                int adHeightPixels = Math.round(com.google.ads.AdSize.BANNER.getHeight() * scale);

                // Set the AdView's size; MATCH_PARENT makes the ad fill the row width.
                AbsListView.LayoutParams adParams =
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, adHeightPixels);
                mAdView.setLayoutParams(adParams);

                // Initiate a generic request to load it with an ad.
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                return new AdDataViewHolder(mAdView);

            // Any unknown type falls back to a case row, so a new type id added without a matching
            // branch still renders as a case.
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_case_row_item, parent, false);
                return new CaseDataViewHolder(v);

        }
    }

    /**
     * Ad holders need no binding because the AdView loaded its ad when it was created. Only header
     * and case holders are refreshed here.
     */
    @Override
    public void onBindViewHolder(BaseDataViewHolder holder, int position) {
        if (holder instanceof CaseDataViewHolder) {
            updateCaseDataViewHolder((CaseDataViewHolder) holder, position);
        } else if (holder instanceof HeaderViewHolder) {
            updateHeaderViewHolder((HeaderViewHolder) holder, position);
        }
    }

    /**
     * positionWithHeader is the adapter position; subtracting 1 for the header gives the list
     * index. Every visibility, padding and image is set explicitly on each bind because holders
     * are recycled and would otherwise keep the previous case's state.
     */
    private void updateCaseDataViewHolder(final CaseDataViewHolder holder, final int positionWithHeader) {
        final int position = positionWithHeader - 1;
        final CaseData caseData = mCaseDataList.get(position);
        holder.mCaseName.setText(caseData.getCaseName());
        holder.mCaseNumber.setText(caseData.getCaseNumber());
        holder.mProfileImage.setVisibility(View.VISIBLE);
        // A case missing its passport country or applied date shows the warning layout instead of
        // the last-checked info; either empty string or null counts as missing.
        if (StringUtils.isEmpty(caseData.getPassportCountry()) || StringUtils.isEmpty(caseData.getDateApplied())) {
            holder.mMissingInfoWarningLayout.setVisibility(View.VISIBLE);
            holder.mLastUpdatedInfoLayout.setVisibility(View.GONE);
        } else {
            holder.mMissingInfoWarningLayout.setVisibility(View.GONE);
            holder.mLastUpdatedInfoLayout.setVisibility(View.VISIBLE);
            String lastCheckedDate = "Not yet checked";
            if (caseData.getLastCheckedDate() != null && caseData.getLastCheckedDate().length() > 0) {
                lastCheckedDate = caseData.getLastCheckedDate();
            }
            holder.mLastCheckedDate.setText(lastCheckedDate);
        }
        setAlertDisplay(caseData, holder);
        // A photo path must be longer than one character to be tried; otherwise the placeholder is
        // shown. Padding is cleared first so a real photo fills the view, since a recycled view
        // may still carry placeholder padding.
        if (caseData.getPhotoURL() != null && caseData.getPhotoURL().length() > 1) {
            Bitmap cachedBitmap = getBitmapFromMemCache(caseData.getPhotoURL());
            holder.mProfileImage.setPadding(0, 0, 0, 0);
            // A cache miss, or a cached bitmap that has since been recycled, forces a fresh decode
            // from the file at 200px target size, and the result is offered to the cache.
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                Bitmap scaledBitmap = getResizedBitmap(mSize_200_px,mSize_200_px,caseData.getPhotoURL());
                addBitmapToMemoryCache(caseData.getPhotoURL(),scaledBitmap);
                holder.mProfileImage.setImageBitmap(scaledBitmap);
            } else {
                holder.mProfileImage.setImageBitmap(cachedBitmap);
            }
            // If decoding returned null, the view ends up with an empty drawable and falls back to
            // the placeholder.
            if (holder.mProfileImage.getDrawable() == null || holder.mProfileImage.getDrawable().getIntrinsicWidth() <= 0) {
                holder.mProfileImage.setImageResource(R.drawable.ic_placeholder_white_88dp);
                holder.mProfileImage.setPadding(mPadding_size_15px, mPadding_size_15px, mPadding_size_15px, mPadding_size_15px);
            }
        } else {
            holder.mProfileImage.setImageResource(R.drawable.ic_placeholder_white_88dp);
            holder.mProfileImage.setPadding(mPadding_size_15px, mPadding_size_15px, mPadding_size_15px, mPadding_size_15px);
        }

        // The click handlers pass the header-inclusive position, not the list index, to the
        // fragment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragmentSearch.onCaseDataItemClicked(positionWithHeader);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The fragment's return value is ignored and the long press is always reported as
                // consumed, so no click follows it.
                mFragmentSearch.onCaseDataItemLongClicked(positionWithHeader);
                return true;
            }
        });

        holder.mShareCaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.SEARCH_SCREEN,"Share");
                showSingleShareDialog(caseData);
            }
        });

        // The similar-cases icon and its surrounding layout both open the same dialog and log the
        // same button name.
        holder.mSimilarCaseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.SEARCH_SCREEN,"Similar Cases");
                showSimilarCases(caseData);
            }
        });

        holder.mSimilarCasesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.SEARCH_SCREEN,"Similar Cases");
                showSimilarCases(caseData);
            }
        });

        // The alert action text and the total-count bubble both open the alert screen and differ
        // only in the logged button name.
        holder.mAlertTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.SEARCH_SCREEN,"Alert");
                showAlertScreen(caseData);
            }
        });

        holder.mTotalAlertCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.SEARCH_SCREEN,"Alert count bubble");
                showAlertScreen(caseData);
            }
        });
    }

    /**
     * Shows the similar-cases dialog for the given case without a fragment tag.
     */
    private void showSimilarCases(CaseData caseData){
        DialogSimilarCases dialogFragment = DialogSimilarCases.newInstance(caseData);
        FragmentTransaction ft = mFragmentSearch.getActivity().getSupportFragmentManager().beginTransaction();
        dialogFragment.show(ft,null);

    }

    /**
     * Builds a plain-text ACTION_SEND intent whose subject and body contain the case number and
     * status, then wraps it in a chooser. FLAG_ACTIVITY_NEW_DOCUMENT asks for the target to open
     * as a separate task in recents. A null case does nothing.
     */
    private void showSingleShareDialog(CaseData caseData){
        if (caseData != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            String subject = "Case status for " + caseData.getCaseNumber() + "!";
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            StringBuilder sb = new StringBuilder("Here is my case ").append(caseData.getCaseNumber())
                    .append(" and status: ").append(caseData.getCaseStatus()).append("\n");
            sb.append("I am Loving this sleek app called \"USCIS Case Status tracker\" in google play store. https://play.google.com/store/apps/details?id=com.veldebex.immigration.uscis.casestatus");
            sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            mFragmentSearch.startActivity(Intent.createChooser(sendIntent, "Share case " + caseData.getCaseNumber() + ".."));

        }
    }

    /**
     * Opens the edit dialog for a case under the FRAGMENT_UPDATE tag.
     */
    private void showCaseEditScreen(CaseData caseData) {
        FragmentTransaction fragmentTransaction = mFragmentSearch.getActivity().getSupportFragmentManager()
                .beginTransaction();
        DialogEditCase dialogFragment = DialogEditCase.newInstance(caseData);
        dialogFragment.show(fragmentTransaction, USCISFragmentTags.FRAGMENT_UPDATE.name());
    }


    /**
     * A null or empty alert list shows an error dialog instead of an empty alert list.
     */
    private void showAlertScreen(CaseData caseData) {
        if (CollectionUtils.isEmpty(caseData.getAlertDataList())) {
            DialogHelper.showErrorMessageDialog("No Alert Found", "You don't have any previous alerts recorded on this case.", mFragmentSearch.getActivity().getSupportFragmentManager());

        } else {
            FragmentTransaction fragmentTransaction = mFragmentSearch.getActivity().getSupportFragmentManager()
                    .beginTransaction();

            DialogAllAlerts dialogFragment = DialogAllAlerts.newInstance(caseData.getAlertDataList());
            dialogFragment.show(fragmentTransaction, USCISFragmentTags.ALL_ALERTS_DIALOG_FRAGMENT_TAG.name());
        }
    }

    /**
     * Every header bind clears the entry field and disables the button; the button is enabled
     * again only when the case-number view reports a valid number.
     */
    private void updateHeaderViewHolder(HeaderViewHolder holder, int position) {
        holder.mCheckStatusButton.setEnabled(false);
        holder.setCaseNumber("");
    }

    /**
     * With a non-empty list of n cases the count is n + 2, for the header and the trailing ad. For
     * example, 3 cases give 5 rows, with the ad at position 4. With a null or empty list the count
     * is 1, so only the header is shown and no ad row exists.
     */
    @Override
    public int getItemCount() {
        return CollectionUtils.isNotEmpty(mCaseDataList) ? mCaseDataList.size() + 2 : 1;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    /**
     * Position 0 is always the header. The last position is the ad only when the count exceeds 1,
     * because with the header alone position 0 is matched first. For example, with 3 cases,
     * positions 1 to 3 are Normal and position 4 is AdView.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return VIEW_TYPES.Header;
        else if (position == getItemCount() - 1)
            return VIEW_TYPES.AdView;
        return VIEW_TYPES.Normal;
    }

    /**
     * Indexes the backing list directly with the given value, so callers must pass a list index,
     * not an adapter position.
     */
    public CaseData getCaseDataAtPosition(int position) {
        return mCaseDataList.get(position);
    }

    /**
     * Connects the case-number field and the check-status button to the fragment. The field's
     * callbacks enable or disable the button, and both the keyboard Enter key and a button tap
     * submit the field's current text.
     */
    class HeaderViewHolder extends BaseDataViewHolder implements CaseNumberEditTextView.OnCaseNumberViewListener, View.OnClickListener {

        private CaseNumberEditTextView mCaseNumberView;
        private TextView mCheckStatusButton;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mCaseNumberView = (CaseNumberEditTextView) itemView.findViewById(R.id.listview_header_case_no_view);
            mCheckStatusButton = (TextView) itemView.findViewById(R.id.button_checkstatus);
            mCheckStatusButton.setOnClickListener(this);
            mCaseNumberView.setOnCaseNumberViewListener(this);
        }

        public void setCaseNumber(String caseNumber) {
            mCaseNumberView.setTextString(caseNumber);
        }

        @Override
        public void onCaseNumberEmpty() {
            mCheckStatusButton.setEnabled(false);
        }

        @Override
        public void onCaseNumberValid() {
            mCheckStatusButton.setEnabled(true);
        }

        /**
         * Over-long input both disables the button and asks the fragment to show its error
         * message.
         */
        @Override
        public void onCaseNumberExceeding13Chars() {
            mCheckStatusButton.setEnabled(false);

            mFragmentSearch.onCaseNumberErrorMessage();
        }

        @Override
        public void onScanIconClicked() {
            mFragmentSearch.onScanButtonClicked(mCaseNumberView);
        }

        @Override
        public void onKeyboardEnterEvent() {
            mFragmentSearch.onCheckStatusButtonClicked(mCaseNumberView.getTextString());
        }

        @Override
        public void onClick(View view) {
            mFragmentSearch.onCheckStatusButtonClicked(mCaseNumberView.getTextString());
        }
    }

    /**
     * Counts unseen alerts for the red badge and shows the total alert count in a separate bubble.
     * For example, 3 alerts with 1 unseen give a badge of "1" and a total of "3"; if all are seen,
     * the badge is hidden but the total stays. A null or empty alert list hides both.
     */
    private void setAlertDisplay(CaseData caseData, CaseDataViewHolder holder) {
        if (CollectionUtils.isNotEmpty(caseData.getAlertDataList())) {
            int newAlertCount = 0;
            for (CaseAlertData caseAlertData : caseData.getAlertDataList()) {
                if (!caseAlertData.isSeen()) {
                    newAlertCount++;
                }
            }
            if (newAlertCount != 0) {
                holder.mAlertIcon.setText(String.valueOf(newAlertCount));
                holder.mAlertIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mAlertIcon.setVisibility(View.GONE);
            }
            holder.mAlertTextView.setVisibility(View.VISIBLE);
            holder.mTotalAlertCountTextView.setVisibility(View.VISIBLE);
            holder.mTotalAlertCountTextView.setText(String.valueOf(caseData.getAlertDataList().size()));
        } else {
            holder.mAlertIcon.setVisibility(View.GONE);
            holder.mTotalAlertCountTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Common parent so the adapter can be typed over all three row kinds.
     */
    abstract class BaseDataViewHolder extends RecyclerView.ViewHolder {

        public BaseDataViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Wraps the AdView built in onCreateViewHolder; it holds no extra references because nothing
     * is bound later.
     */
    class AdDataViewHolder extends BaseDataViewHolder {


        public AdDataViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Caches the row's child views, looked up once per inflated row so they are not searched again
     * on each bind.
     */
    class CaseDataViewHolder extends BaseDataViewHolder {

        public ImageView mProfileImage;
        public TextView mCaseName;
        public TextView mCaseNumber;
        public TextView mAlertIcon;
        public TextView mLastCheckedDate;
        public TextView mShareCaseTextView;
        public ImageView mSimilarCaseImageView;
        public LinearLayout mSimilarCasesLayout;
        public TextView mAlertTextView;
        private RelativeLayout mMissingInfoWarningLayout;
        private RelativeLayout mLastUpdatedInfoLayout;
        public TextView mTotalAlertCountTextView;

        public CaseDataViewHolder(View itemView) {
            super(itemView);

            mProfileImage = (ImageView) itemView.findViewById(R.id.listview_row_item_case_image);
            mCaseName = (TextView) itemView.findViewById(R.id.listview_row_item_case_name_text);
            mCaseNumber = (TextView) itemView.findViewById(R.id.listview_row_item_case_number_text);
            mAlertIcon = (TextView) itemView.findViewById(R.id.listview_row_item_alert_count_text);
            mLastCheckedDate = (TextView) itemView.findViewById(R.id.listview_row_item_update_time_text);
            mShareCaseTextView = (TextView) itemView.findViewById(R.id.share_case_action_text);
            mSimilarCasesLayout = (LinearLayout) itemView.findViewById(R.id.listview_case_similar_case_layout);
            mSimilarCaseImageView = (ImageView) itemView.findViewById(R.id.listview_case_similar_imageview);
            mAlertTextView = (TextView) itemView.findViewById(R.id.alert_case_action_text);
            mTotalAlertCountTextView = (TextView) itemView.findViewById(R.id.listview_row_item_total_alertcount);
            mMissingInfoWarningLayout = (RelativeLayout) itemView.findViewById(R.id.alert_warning_layout);
            mLastUpdatedInfoLayout = (RelativeLayout) itemView.findViewById(R.id.last_updated_layout);
        }
    }

    public void addBitmapToMemoryCache(String photoUrl, Bitmap bitmap) {
        Bitmap oldBitmap = getBitmapFromMemCache(photoUrl);
        // Writes only when no usable entry exists, so a live cached bitmap is never replaced. A
        // photo that could not be decoded is not cached.
        if(bitmap != null && (oldBitmap==null || oldBitmap.isRecycled())){
            mDataSource.putThumbnailIntoCache(photoUrl,bitmap);
        }
    }

    /**
     * Looks up the data source's thumbnail cache by photo path and may return null, which callers
     * treat as a miss.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return mDataSource.getThumbnailFromCache(key);

    }


    /**
     * Decodes the file in two passes: first only its bounds, then the pixels with a sample size
     * taken from the smaller of the width and height ratios. For a 1600×1200 image and a 200×200
     * target, the ratios are 8 and 6, so the sample size is 6. BitmapFactory rounds that down to a
     * power of two, 4, giving 400×300. Images smaller than the target give a ratio of 0, which the
     * decoder treats as 1, meaning full size.
     */
    public Bitmap getResizedBitmap(int width, int height, String fileUrl) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(fileUrl, options);
        final int actualWidth = options.outWidth;
        final int actualHeight = options.outHeight;

        final int widthRatio = actualWidth / width;
        final int heightRatio = actualHeight / height;

        final int inSampleSize = Math.min(widthRatio, heightRatio);

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        // Returns null when the file cannot be decoded; the bind step then falls back to the
        // placeholder, and the cache rejects the null.
        return BitmapFactory.decodeFile(fileUrl, options);
    }

}
