package com.midador.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.USCISMainActivity;
import com.veldebex.immigration.uscis.casestatus.WebViewActivity;
import com.midador.data.model.PriorityDateData;
import com.midador.data.model.VisaBulletinData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.DialogHelper;
import com.midador.helper.PDAlertUtil;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISDataSource;
import com.midador.helper.USCISException;
import com.midador.helper.VBConnector;
import com.midador.ui.adapters.PDDataListAdapter;
import com.midador.ui.listeners.USCISDataChangeListeners;
import com.midador.ui.notifiers.USCISDataChangeNotifier;
import com.midador.helper.USCISPreferencesKey;

/**
 * This {@link Fragment} subclass shows the visa bulletin screen.
 * <p/>
 * This fragment expects the hosting {@link Activity} to implement {@link USCISDataSource} and
 * {@link USCISDataChangeNotifier} interfaces.
 */
public class FragmentVB extends Fragment
        implements USCISDataFragment.OnStatusChangeListener, USCISDataChangeListeners.OnPriorityDateDataChangedListener {

    /**
     * Empty-state animation; it is loaded in onCreateView and started again on every onResume.
     */
    LottieAnimationView animationView;
    /**
     * Date Source to get all visa bulletin data from.
     */
    private USCISDataSource mDataSource;
    /**
     * The notifier that can be used to notify when any data changes so that all
     * listeners listening for any data changes can get the data.
     */
    private USCISDataChangeNotifier mVBDataChangeNotifier;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentVB() {
    }

    Button visaBulletinButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_vb, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_vb_all_refresh);
        // The refresh listener is set here, before the view is returned, so a swipe can start a
        // visa bulletin sync as soon as the screen shows.
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.colorAccent));
        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.VB_SCREEN);
        animationView = (LottieAnimationView) rootView.findViewById(R.id.fragment_vb_empty_view);
        // The animation is read by file name, so renaming the animation file means changing this
        // string too.
        animationView.setAnimation("empty_box.json");

        visaBulletinButton = (Button) rootView.findViewById(R.id.fragment_vb_bulletin);
        visaBulletinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The URL travels under USCISBundleTags.URL.name(), so WebViewActivity must read
                // the extra under the same key.
                intent.putExtra(USCISBundleTags.URL.name(),"https://travel.state.gov/content/travel/en/legal/visa-law0/visa-bulletin.html");
                startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts fail fast at attach time, with a message that names the missing interface,
        // instead of failing later on first use.
        try {
            mDataSource = (USCISDataSource) activity;
        } catch (ClassCastException ccEx) {
            throw new ClassCastException(activity.toString() + " must implement USCISDataSource.");
        }
        try {
            mVBDataChangeNotifier = (USCISDataChangeNotifier) activity;
        } catch (ClassCastException ccEx) {
            throw new ClassCastException(activity.toString() + " must implement USCISDataChangeNotifier.");
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupUI();
    }


    /**
     * @{inheritDoc}
     */
    @Override
    public void onResume() {
        // Every listener and receiver registered here is removed in onPause. Keep the two methods
        // paired so a paused fragment gets no callbacks.
        super.onResume();
        ((USCISMainActivity) getActivity()).registerOnDataLoadStatusChangeListener(this);
        ((USCISMainActivity) getActivity()).registerOnPriorityDateDataChangedListener(this);
        // The action strings must match the senders exactly; "pdAlertFound" is sent by
        // SyncVisaBulletinTask.sendBroadcastThatNewPDAlertFound.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPDAlertBroadcastReceiver, new IntentFilter(USCISPreferencesKey.PD_ALERT_FOUND));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mVBAlertBroadcastReceiver, new IntentFilter(USCISPreferencesKey.VB_ALERT_RESET));
        // The same receiver is registered for two actions, so it handles both a VB alert reset and
        // a VB alert found.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mVBAlertBroadcastReceiver, new IntentFilter(USCISPreferencesKey.VB_ALERT_FOUND));
        animationView.playAnimation();
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        ((USCISMainActivity) getActivity()).unregisterOnDataLoadStatusChangeListener(this);
        ((USCISMainActivity) getActivity()).unregisterOnPriorityDateDataChangedListener(this);
        // One unregisterReceiver call removes a receiver for all the filters it was registered
        // with, so mVBAlertBroadcastReceiver needs only one call.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPDAlertBroadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mVBAlertBroadcastReceiver);
    }

    @Override
    public void onStatusChanged(USCISDataFragment.Status status) {
        switch (status) {
            // No refresh while data is still loading; the UI is rebuilt once a final status
            // arrives.
            case LOADING:
                break;
            case LOADED:
                setupUI();
            case RESTORED:
                setupUI();
                break;
            case VB_FAILED:
                setupUI();
                break;
            case COMPLETE_FAILED:
                setupUI();
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPriorityDateAdded(PriorityDateData priorityDateData) {
        setupUI();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onPriorityDateDeleted(PriorityDateData priorityDateData) {
        setupUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPriorityDateUpdated(PriorityDateData priorityDateData) {
        setupUI();
    }

    /**
     * This {@link android.content.BroadcastReceiver} is invoked when a PD alert is found.
     */
    private BroadcastReceiver mPDAlertBroadcastReceiver = new BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so touching views here is allowed.
        @Override
        public void onReceive(Context context, Intent intent) {
            // refresh the UI
            setupUI();
        }
    };

    /**
     * This {@link android.content.BroadcastReceiver} is invoked when a VB alert is found or reset.
     */
    private BroadcastReceiver mVBAlertBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refresh the UI
            setupUI();
        }
    };

    /**
     * Each pull-to-refresh creates a new task, because an AsyncTask instance can be executed only
     * once.
     */
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Run the sync visa bulletin task to fetch and parse the visa bulletins. The new visa bulletin
            // data is then sent to the main activity so that it can notify its listeners.

            new SyncVisaBulletinTask(getActivity()) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // start the swipe refresh layout spinner
                    mSwipeRefreshLayout.setRefreshing(true);
                }

                // Runs on the main thread after doInBackground. A non-null error means the sync
                // failed and no data is passed on.
                @Override
                protected void onPostExecute(AsyncTaskResult<VisaBulletinData> result) {
                    // A screen that was left meanwhile has nothing to show the result in.
                    if (!isAdded()) {
                        return;
                    }
                    // stop the swipe refresh layout spinner
                    mSwipeRefreshLayout.setRefreshing(false);

                    if (result.getError() != null) {
                        // Something went wrong while downloading visa bulletin data.
                        DialogHelper.showErrorMessageDialog("Unable to Update Visa Bulletins",
                                result.getError().getMessage(), getFragmentManager());
                    } else {
                        DialogHelper.showToastMessage(getActivity(), getString(R.string.all_vb_updated), Toast.LENGTH_SHORT);

                        // notify the main activity about the new visa bulletin data so it can then broadcast it to its listeners.
                        mVBDataChangeNotifier.notifyNewVisaBulletinData(result.getResult());

                        setupUI();
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // Cancellation must also stop the spinner, or it would keep running with no
                    // task behind it.
                    mSwipeRefreshLayout.setRefreshing(false);
                    DialogHelper.showToastMessage(getActivity(), "Sync Visa Bulletin task cancelled", Toast.LENGTH_SHORT);
                }

                @Override
                protected void onCancelled(AsyncTaskResult<VisaBulletinData> asyncTaskResult) {
                    super.onCancelled(asyncTaskResult);
                    mSwipeRefreshLayout.setRefreshing(false);
                    DialogHelper.showToastMessage(getActivity(), "Sync Visa Bulletin task cancelled", Toast.LENGTH_SHORT);
                }
            }.execute();
        }
    };
    /**
     * The priority-date list once the bulletin data is ready and there, else the empty view.
     */
    private void setupUI() {
        RecyclerView priorityDateList = (RecyclerView) getView().findViewById(R.id.fragment_vb_list_view);
        if (USCISDataFragment.Status.isVBDataReady(mDataSource.getStatus()) && mDataSource.getVisaBulletinData() != null) {
            animationView.setVisibility(View.GONE);
            priorityDateList.setVisibility(View.VISIBLE);
            setupAdapter();
        } else {
            priorityDateList.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter() {
        RecyclerView priorityDateList = (RecyclerView) getView().findViewById(R.id.fragment_vb_list_view);
        if (priorityDateList.getLayoutManager() == null) {
            priorityDateList.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        priorityDateList.setAdapter(new PDDataListAdapter(this, mDataSource.getAllPriorityDateData(), mDataSource));
    }

    /**
     * An AsyncTask that is responsible for parsing visa bulletins from the server.
     */
    private static class SyncVisaBulletinTask extends AsyncTask<Void, Void, AsyncTaskResult<VisaBulletinData>> {
        /**
         * Holds the context passed at construction, here the host activity, for the whole run of
         * the task.
         */
        private Context mContext;

        public SyncVisaBulletinTask(Context context) {
            mContext = context;
        }

        @Override
        protected AsyncTaskResult<VisaBulletinData> doInBackground(Void... ignored) {
            VisaBulletinData visaBulletinData;
            AsyncTaskResult<VisaBulletinData> taskResult;
            // Any Throwable becomes an error result, so a failed download or parse reaches
            // onPostExecute instead of ending the background thread.
            try {
                // parse visa bulletin data
                VBConnector vbConnector = new VBConnector();
                visaBulletinData = vbConnector.parseVisaBulletin(mContext);
                // since visa bulletins are updated, we need to check them against any existing priority dates
                // and alert user if there are alerts.
                boolean hasVBAlerts = PDAlertUtil.checkForPDAlertsAndSendNotification(visaBulletinData, mContext);
                if (hasVBAlerts) {
                    // Only fragments resumed at that moment receive this broadcast, because
                    // receivers are registered only between onResume and onPause.
                    sendBroadcastThatNewPDAlertFound(mContext);
                }
                taskResult =  new AsyncTaskResult<VisaBulletinData>(visaBulletinData, null);
            } catch (Throwable t) {
                // t.getMessage() may be null, in which case the error dialog gets a null message.
                taskResult = new AsyncTaskResult<VisaBulletinData>(null, new USCISException(t.getMessage()));
            }
            return taskResult;
        }

        /**
         * This method sends a local broadcast to all the local broadcast receivers so that they
         * can be notified of a new Priority alert.
         */
        private static void sendBroadcastThatNewPDAlertFound(Context context) {
            // The action must stay equal to the filter registered in FragmentVB.onResume.
            Intent intent = new Intent(USCISPreferencesKey.PD_ALERT_FOUND);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

}
