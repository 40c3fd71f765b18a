package com.midador.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.midador.data.model.CaseData;
import com.midador.data.model.PriorityDateData;
import com.midador.data.model.UserProfileData;
import com.midador.data.model.VisaBulletinData;
import com.midador.db.DatabaseHandler;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISDataSource;
import com.midador.helper.USCISLruCache;
import com.midador.ui.notifiers.USCISDataChangeNotifier;
import com.midador.ui.task.LoadAllUSCISDataTask;
import com.midador.helper.USCISPreferencesKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * This is a helper {@link Fragment} that is responsible for loading all the required
 * data at one place so that the {@link Activity}s do not have to deal with the background
 * loading of all the data. The fragment retains its instance, so the data survives the
 * recreation of the host activity.
 * <p/>
 * The data is loaded in {@link #onCreate(Bundle)} by a background task. Whenever the load
 * status changes, the host activity is notified through
 * {@link USCISDataChangeNotifier#notifyDataLoadStatusChanged(USCISDataFragment.Status)} if it
 * implements {@link USCISDataChangeNotifier}; otherwise a local broadcast is sent.
 */
public class USCISDataFragment extends Fragment implements USCISDataSource {

    /**
     * The data fields are written under mSemaphore by the add, update, remove and updateAll
     * methods. The getters return the live objects without taking the lock.
     */
    private static final String LOG_TAG = USCISDataFragment.class.getSimpleName();

    // Mutex
    private final Object mSemaphore = new Object();

    /**
     * The case data
     */
    private List<CaseData> mCaseDataList;

    /**
     * The priority date data
     */
    private List<PriorityDateData> mPriorityDateDataList;

    /**
     * The visa bulletin
     */
    private VisaBulletinData mVisaBulletinData;

    /**
     * The user profile data
     */
    private UserProfileData mUserProfileData;

    /**
     * LRU cache that holds the thumbnails.
     */
    private USCISLruCache mLruCache = new USCISLruCache();

    /**
     * used as a callback to notify about data change to all data change listeners
     */
    private USCISDataChangeNotifier mDataChangeCallback;

    /**
     * Status of data.
     */
    private Status mStatus = Status.UNKNOWN;

    /**
     * {@inheritDoc}.
     * <p/>
     * Here we will use this method to get the call back.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback is optional. Without it, notifyOnStatusChanged falls back to a local
        // broadcast.
        if (activity instanceof USCISDataChangeNotifier) {
            try {
                mDataChangeCallback = (USCISDataChangeNotifier) activity;
            } catch (ClassCastException ccEx) {
                throw new ClassCastException(activity.toString() + " must implement USCISDataChangeNotifier");
            }
        }
    }


    /**
     * @{inheritDoc}.
     * When the fragment's activity is restored, check if there is some
     * data stored in the bundle and if there is, then save it in this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // if the bundle is null then there is nothing to restore.
        if (null == savedInstanceState) {
            return;
        }

        // If the bundle is not null, then we need to restore the state

        // go through all the states that were saved.
        for (BundleKeys key : BundleKeys.values()) {

            // if the bundle contains this key, then read that data.
            if (savedInstanceState.containsKey(key.name())) {

                switch (key) {

                    case CASE_DATA_LIST_KEY:
                        // Read all case data from the bundle.
                        mCaseDataList = savedInstanceState.
                                getParcelableArrayList(key.name());
                        break;

                    case PD_DATA_LIST_KEY:
                        // Read all pd data from the bundle
                        mPriorityDateDataList = savedInstanceState.
                                getParcelableArrayList(key.name());
                        break;

                    case VISA_BULLETIN_KEY:
                        // Read all vb data from the bundle.
                        mVisaBulletinData = savedInstanceState.
                                getParcelable(key.name());
                        break;

                    case PROFILE_DATA_KEY:
                        // read the profile data from the bundle.
                        mUserProfileData = savedInstanceState.
                                getParcelable(key.name());
                        break;

                    case RELOAD_DATA_KEY:
                        // see if we need to get all data from the bundle or we need to reload all data
                        mStatus = Status.values()[savedInstanceState.getInt(key.name())];
                        // A load that was still running when the state was saved never finished,
                        // so it is started again. A finished load is marked RESTORED, which
                        // isReady still treats as ready.
                        if (mStatus == Status.LOADING) {
                            reloadData();
                        } else if (mStatus == Status.LOADED) {
                            mStatus = Status.RESTORED;
                        }
                        break;
                }

                // Everytime we restore data, we will notify the callback that the data load status changed.
                notifyOnStatusChanged();
            }
        }
    }


    /**
     * {@inheritDoc}.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In this case, the fragment will NOT be destroyed
        // and recreated along with its parent activity
        setRetainInstance(true);

        // Only start loading all the data if there is no saved state.
        if (null == savedInstanceState) {
            reloadData();
        }
    }


    /**
     * {@inheritDoc}.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle passed here is non-null and we have to save some data
        // in it.
        for (BundleKeys key : BundleKeys.values()) {
            switch (key) {

                case CASE_DATA_LIST_KEY:
                    // Store all case data in the bundle.
                    outState.putParcelableArrayList(key.name(),
                            (ArrayList<CaseData>) mCaseDataList);
                    break;
                case PD_DATA_LIST_KEY:
                    // store all pd data in the bundle
                    outState.putParcelableArrayList(key.name(),
                            (ArrayList<PriorityDateData>) mPriorityDateDataList);
                    break;
                case VISA_BULLETIN_KEY:
                    // store all vb data in the bundle.
                    outState.putParcelable(key.name(), mVisaBulletinData);
                    break;

                case PROFILE_DATA_KEY:
                    // store the profile data in the bundle.
                    outState.putParcelable(key.name(), mUserProfileData);
                    break;

                case RELOAD_DATA_KEY:
                    // store the status of data in the bundle.
                    outState.putInt(key.name(), mStatus.ordinal());
                    break;
            }
        }

        super.onSaveInstanceState(outState);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // since we are going away, lets set our status to unknown
        mStatus = Status.UNKNOWN;
        super.onDestroy();
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public List<CaseData> getAllCaseData() {
        // Returns the internal list itself, so callers see later adds and removes.
        return mCaseDataList;
    }

    @Override
    public List<PriorityDateData> getAllPriorityDateData() {
        return mPriorityDateDataList;
    }

    @Override
    public VisaBulletinData getVisaBulletinData() {
        return mVisaBulletinData;
    }

    public void addPDData(PriorityDateData priorityDateData) {
        synchronized (mSemaphore) {
            // Before a load has started the list is null and the new record is dropped. From
            // onPreExecute on, an empty list exists.
            if (mPriorityDateDataList != null) {
                mPriorityDateDataList.add(priorityDateData);
            }
        }
    }

    public void addUserProfileData(UserProfileData userProfileData) {
        synchronized (mSemaphore) {
            mUserProfileData = userProfileData;
        }
    }

    @Override
    public UserProfileData getUserProfileData() {
        return mUserProfileData;
    }

    public boolean updatePDData(PriorityDateData priorityDateData) {
        if (priorityDateData == null) {
            return false;
        }
        boolean recordUpdated = false;
        // lock for data write
        synchronized (mSemaphore) {
            // A null list counts as empty. Every equal element is updated, not only the first, and
            // the result is true if any matched.
            for (PriorityDateData pd : CollectionUtils.emptyIfNull(mPriorityDateDataList)) {
                // Look for the pd first and then update it with the priorityDateData object.
                if (pd.equals(priorityDateData)) {
                    // update the pd id with the priority date
                    pd.updateByPDId(priorityDateData);
                    recordUpdated = true;
                }
            }
        }
        return recordUpdated;
    }

    public boolean removePDData(PriorityDateData priorityDateData) {
        if (priorityDateData == null) {
            return false;
        }
        boolean recordRemoved = false;
        // lock for data write
        synchronized (mSemaphore) {
            if (CollectionUtils.isNotEmpty(mPriorityDateDataList)) {
                // List.remove drops only the first equal element.
                recordRemoved = mPriorityDateDataList.remove(priorityDateData);
            }
        }
        return recordRemoved;
    }

    public void addCaseData(CaseData caseData) {
        synchronized (mSemaphore) {
            if (mCaseDataList != null) {
                // add the case data
                mCaseDataList.add(caseData);
            }
        }
    }

    @Override
    public Bitmap getThumbnailFromCache(String key) {
        return mLruCache.get(key);
    }

    @Override
    public void putThumbnailIntoCache(String key, Bitmap bitmap) {
        mLruCache.put(key, bitmap);
    }

    public boolean updateCaseData(CaseData caseDataToUpdate) {
        if (caseDataToUpdate == null) {
            return false;
        }

        // record updated flag
        boolean recordUpdated = false;

        // lock for write.
        synchronized (mSemaphore) {
            // A null list counts as empty. Every equal element is updated, and the result is true
            // if any matched.
            for (CaseData caseData : CollectionUtils.emptyIfNull(mCaseDataList)) {
                // update the record that equals the given case data
                if (caseData.equals(caseDataToUpdate)) {
                    caseData.updateByCaseDataId(caseDataToUpdate);
                    recordUpdated = true;
                }
            }
        }

        return recordUpdated;
    }

    public boolean removeCaseData(CaseData caseDataToRemove) {
        if (caseDataToRemove == null) {
            return false;
        }

        // record removed flag
        boolean recordRemoved = false;

        // lock for write.
        synchronized (mSemaphore) {
            if (CollectionUtils.isNotEmpty(mCaseDataList)) {
                // remove the record that equals the given case data
                recordRemoved = mCaseDataList.remove(caseDataToRemove);
            }
        }

        return recordRemoved;
    }

    /**
     * Replaces the list reference. The caller's list becomes the shared one, so later changes
     * through either side affect both.
     */
    public void updateAllCaseData(List<CaseData> caseDataList) {
        synchronized(mSemaphore) {
            mCaseDataList = caseDataList;
        }
    }

    public void updateAllVBData(VisaBulletinData visaBulletinData) {
        synchronized(mSemaphore) {
            mVisaBulletinData = visaBulletinData;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDataChangeCallback = null;
    }

    @Override
    public void reloadAllData() {
        reloadData();
    }

    @Override
    public void reloadPDData() {
        // load the priority dates from the database.
        DatabaseHandler dbHandler = new DatabaseHandler(getContext());
        mPriorityDateDataList = dbHandler.getAllPDList();
    }

    @Override
    public void reloadVBData() {
        // load the visa bulletin data from the database.
        mVisaBulletinData = VisaBulletinData.getVBDataFromDB(getContext());
    }

    private void notifyOnStatusChanged() {
        if (mDataChangeCallback != null) {
            // notify the callback of the data load status changed
            mDataChangeCallback.notifyDataLoadStatusChanged(mStatus);
        } else if (getContext() != null) {
            // We did not have a callback set up so we need to use local broadcast manager to
            // send messages; a fragment without a host has no one to tell
            Intent intent = new Intent(USCISPreferencesKey.APP_DATA_STATUS);
            // Every status other than LOADING, failures included, is reported as "doneloading".
            if (mStatus == Status.LOADING) {
                intent.putExtra(USCISBundleTags.APP_DATA_STATUS.name(), "loading");
            } else {
                intent.putExtra(USCISBundleTags.APP_DATA_STATUS.name(), "doneloading");
            }
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Reload the data.
     */
    private void reloadData() {
        // Each call starts a new task, since an AsyncTask can be executed only once.
        new LocalLoadUSCISDataTask(getActivity()).execute();
    }

    public interface OnStatusChangeListener {

        void onStatusChanged(Status dataStatus);

    }

    /**
     * Processing order follows declaration order. RELOAD_DATA_KEY must stay last so the data is in
     * place before the status is restored.
     */
    private enum BundleKeys {

        CASE_DATA_LIST_KEY,
        VISA_BULLETIN_KEY,
        PD_DATA_LIST_KEY,
        PROFILE_DATA_KEY,
        RELOAD_DATA_KEY
    }

    /**
     * Persisted by ordinal in onSaveInstanceState, so the order of the constants must stay fixed.
     */
    public enum Status {
        UNKNOWN,
        LOADING,
        RESTORED,
        LOADED,
        CASE_DATA_FAILED,
        VB_FAILED,
        COMPLETE_FAILED;

        public static boolean isReady(Status dataStatus) {
            if (dataStatus == Status.LOADED || dataStatus == Status.RESTORED) {
                return true;
            }
            return false;
        }

        /**
         * Case data is usable when only the visa bulletin failed; for example VB_FAILED gives true
         * here and false in isVBDataReady.
         */
        public static boolean isCaseDataReady(Status dataStatus) {
            if (dataStatus == Status.VB_FAILED || isReady(dataStatus)) {
                return true;
            }
            return false;
        }

        /**
         * Visa bulletin data is usable when only the case data failed; for example
         * CASE_DATA_FAILED gives true here and false in isCaseDataReady.
         */
        public static boolean isVBDataReady(Status dataStatus) {
            if (dataStatus == Status.CASE_DATA_FAILED || isReady(dataStatus)) {
                return true;
            }
            return false;
        }
    }

    /**
     * An implementation of the parent data load async task {@link LoadAllUSCISDataTask}.
     */
    private class LocalLoadUSCISDataTask extends LoadAllUSCISDataTask {

        /**
         * Creates the task for the given context.
         */
        private LocalLoadUSCISDataTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // notify that data loading has started.
            mStatus = USCISDataFragment.Status.LOADING;
            notifyOnStatusChanged();
            // initialize all all the data to empty set
            mCaseDataList = new ArrayList<>();
            mPriorityDateDataList = new ArrayList<>();
            mVisaBulletinData = null;
        }

        @Override
        public void onPostExecute(List<AsyncTaskResult> aResults) {
            // Result order: index 0 is case data, index 1 is the visa bulletin, and an optional
            // index 2 is the priority date list. A null or empty result list leaves the status
            // LOADING and sends no notification.
            if (CollectionUtils.isNotEmpty(aResults)) {
                AsyncTaskResult caseDataResults = aResults.get(0);
                AsyncTaskResult resultVisaBull = aResults.get(1);

                // Fill up the case data;
                List<CaseData> caseDataList = (List<CaseData>) caseDataResults.getResult();
                // An empty case list with no error keeps the empty list from onPreExecute and does
                // not count as a failure.
                if (CollectionUtils.isNotEmpty(caseDataList)) {
                    mCaseDataList = caseDataList;
                } else {
                    if (caseDataResults.getError() != null) {
                        // if there was some problem reading the case data list
                        // then set the status to case data failed
                        mStatus = USCISDataFragment.Status.CASE_DATA_FAILED;
                    }
                }

                if (resultVisaBull.getError() != null) {
                    mStatus = mStatus == USCISDataFragment.Status.CASE_DATA_FAILED
                            ? USCISDataFragment.Status.COMPLETE_FAILED : USCISDataFragment.Status.VB_FAILED;
                } else {
                    mVisaBulletinData = (VisaBulletinData) resultVisaBull.getResult();

                    // The priority date list is read only when the visa bulletin loaded without
                    // error.
                    if (aResults.size() == 3) {
                        // Only then we have a pd list
                        // Fetch it.
                        AsyncTaskResult resultPDLst = aResults.get(2);
                        mPriorityDateDataList = (List<PriorityDateData>) resultPDLst.getResult();
                    }
                }


                // mStatus is still LOADING from onPreExecute unless a failure set it, so this
                // marks a load with no failures as LOADED.
                if (mStatus != USCISDataFragment.Status.CASE_DATA_FAILED && mStatus != USCISDataFragment.Status.VB_FAILED
                        && mStatus != USCISDataFragment.Status.COMPLETE_FAILED) {
                    mStatus = USCISDataFragment.Status.LOADED;
                }

                // notify the new data load status
                notifyOnStatusChanged();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled load never delivers results, so the whole load counts as failed.
            mStatus = USCISDataFragment.Status.COMPLETE_FAILED;
            notifyOnStatusChanged();
        }

        @Override
        protected void onCancelled(List<AsyncTaskResult> aResults) {
            super.onCancelled(aResults);
            mStatus = USCISDataFragment.Status.COMPLETE_FAILED;
            notifyOnStatusChanged();
        }
    }

}
