/*
 * Shows the user's saved immigration cases in a list with a search header, and lets the user look
 * up a case number typed in or scanned from a PDF417 barcode, resync one case by tapping it,
 * resync every case by pulling to refresh, and add a case from the floating button. The host
 * activity supplies the case data as a USCISDataSource and receives changes through
 * USCISDataChangeNotifier; it is cast to both in onAttach. From onResume to onPause the host calls
 * back into this fragment about load status and case changes, and each callback rebuilds the list
 * adapter. Background tasks show progress, then check isAdded() before touching the screen. A scan
 * first secures camera permission, then hands off to the scanner, whose answer returns in
 * onActivityResult.
 */
package com.midador.ui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.USCISMainActivity;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.DialogHelper;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISDataSource;
import com.midador.helper.USCISFragmentTags;
import com.midador.helper.permissions.PermissionUtils;
import com.midador.receiver.USCISBroadcastReceiver;
import com.midador.ui.adapters.CaseDataListAdapter;
import com.midador.ui.component.CaseNumberEditTextView;
import com.midador.ui.dialog.DialogAddCase;
import com.midador.ui.dialog.DialogEditCase;
import com.midador.ui.dialog.DialogResult;
import com.midador.ui.listeners.USCISDataChangeListeners;
import com.midador.ui.listeners.USCISSwipeUpListeners;
import com.midador.ui.notifiers.USCISDataChangeNotifier;
import com.midador.ui.task.GetCaseStatusTask;
import com.midador.ui.task.SyncAllCasesTask;
import com.midador.ui.task.SyncCaseStatusTask;
import com.midador.ui.utils.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class FragmentSearch extends Fragment implements USCISDataChangeListeners.OnCaseDataChangedListener,
      USCISSwipeUpListeners.OnSearchHeaderGoneListener,
        USCISSwipeUpListeners.OnSearchHeaderAddedListener,
        USCISDataFragment.OnStatusChangeListener, CaseDataListAdapter.OnCaseDataClickListener, CaseDataListAdapter.OnHeaderViewListener{

    private USCISDataChangeNotifier mCaseDataChangeNotifier;
    private RecyclerView mCaseDataRecyclerView;
    private CaseDataListAdapter mCaseDataListAdapter;
    private USCISDataSource mDataSource;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton mFloatingAddButton;
    private LocalSyncCaseTask mLocalSyncCaseTask;
    /**
     * Holds the header field that started a scan, so onActivityResult can write the decoded case
     * number back into it; it stays null until the first scan request.
     */
    private CaseNumberEditTextView mWeakEditTextView;

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the fragment is
     * in the foreground.
     */
    private USCISBroadcastReceiver mUSCISBroadcastReceiver = new USCISBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            if(intent.getExtras() != null) {
                // Falls back to UNKNOWN_CASE_NO when the broadcast carries no case number, so the
                // toast still has text to show.
                String caseNumber = intent.getExtras().getString(USCISBundleTags.CASE_NUMBER.name(), USCISBroadcastReceiver.UNKNOWN_CASE_NO);
                switch (intent.getAction()) {
                    // Only the alert-found action produces visible feedback; every other action is
                    // ignored.
                    case USCISBroadcastReceiver.CASE_ALERT_FOUND_ACTION:
                        DialogHelper.showToastMessage(getActivity(), "New Alert Found for "+caseNumber,Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Pull-to-refresh resyncs every saved case in one SyncAllCasesTask and pushes the resulting
     * list to the host notifier.
     */
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            SyncAllCasesTask syncAllCasesTask = new SyncAllCasesTask(getActivity()) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Set explicitly so the spinner also shows when the sync starts some other way
                    // than a swipe; onPostExecute and onCancelled both clear it.
                    mSwipeRefreshLayout.setRefreshing(true);

                }

                @Override
                protected void onPostExecute(List<AsyncTaskResult> list) {
                    // A screen that was left meanwhile has nothing to show the result in.
                    if (!isAdded()) {
                        return;
                    }
                    List<CaseData> caseDataList = new ArrayList<CaseData>();
                    for (AsyncTaskResult asyncTaskResult : list) {
                        // A failed case is still added to the list below, so one bad case does not
                        // drop the others from the notification.
                        if(asyncTaskResult.getError() != null) {
                            DialogHelper.showToastMessage(getActivity(), ((CaseData)asyncTaskResult.getResult()).getCaseNumber()
                                    +" not able to sync", Toast.LENGTH_SHORT);
                        }
                        caseDataList.add((CaseData) asyncTaskResult.getResult());
                    }
                    // The "all updated" toast appears whenever at least one result came back, even
                    // if some of them failed.
                    if(CollectionUtils.isNotEmpty(caseDataList))
                        DialogHelper.showToastMessage(getActivity(), getString(R.string.all_case_updated),Toast.LENGTH_SHORT);

                    mSwipeRefreshLayout.setRefreshing(false);
                    // Hands the merged list to the host, which owns persisting it and telling
                    // listeners.
                    mCaseDataChangeNotifier.notifyAllCasesUpdated(caseDataList);
                }

                @Override
                protected void onCancelled(List<AsyncTaskResult> list) {
                    super.onCancelled(list);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            };
            syncAllCasesTask.execute();
        }
    };

    private View.OnClickListener mAddButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            DialogAddCase dialogAddCase = new DialogAddCase();
            dialogAddCase.show(transaction, USCISFragmentTags.FRAGMENT_ADD.name());

        }
    };

    public FragmentSearch(){
    }



    @Override
    public void onCaseNumberErrorMessage() {
        showErrorMessageDialog("Enter Valid Case No", "Enter a 13 Char Case No as found on petition");
    }

    @Override
    public void onScanButtonClicked(CaseNumberEditTextView caseNumberEditTextView) {
        mWeakEditTextView = caseNumberEditTextView;
        scanDocument();
    }

    /**
     * Looks up a typed case number online without saving it; the outcome is one of three dialogs:
     * no network, network problem, or case not found, or else the result dialog.
     */
    @Override
    public void onCheckStatusButtonClicked(final String aCaseNumber) {
        GetCaseStatusTask getCaseStatusTask = new GetCaseStatusTask(null, getActivity()) {
            private SweetAlertDialog pDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
                pDialog.setTitleText(getResources().getString(R.string.connecting_uscis));
                // Not cancelable, so the user cannot dismiss the spinner while the request is
                // still in flight.
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
                if (pDialog != null) {
                    // Dismissed before the isAdded() check so the dialog never outlives the
                    // request, even after the user has left the screen.
                    pDialog.dismissWithAnimation();
                }
                // A screen that was left meanwhile has nothing to show the result in.
                if (!isAdded()) {
                    return;
                }
                if (asyncTaskResult.getError() != null) {
                    // Error state
                    if (asyncTaskResult.getError().getMessage().equals("Network not available!")) {
                        showNoNetworkDialog();
                    }
                    // Any other problem
                    else if (asyncTaskResult.getError().getMessage().contains("USCIS Certificate expired")
                            || asyncTaskResult.getError().getMessage().contains("IP address locked")
                            || asyncTaskResult.getError().getMessage().contains("Slow Server or Connection Timeout")
                            ) {
                        // Only these three transport problems are reported as network trouble and
                        // logged to analytics; any other error is shown as the case not existing.
                        showErrorMessageDialog(getString(R.string.network_problem),asyncTaskResult.getError().getMessage());
                        AnalyticsApplication.logCaseSearchButtonClickOtherProb(asyncTaskResult.getError().getMessage());
                    }else {
                        // Case not found state
                        showCaseNotFoundDialog(aCaseNumber);
                    }
                } else { // If all operation previous was successfull
                    showCaseResult((CaseData) asyncTaskResult.getResult());
                }
            }

            @Override
            protected void onCancelled(AsyncTaskResult asyncTaskResult) {
                super.onCancelled(asyncTaskResult);
                // Cancellation skips onPostExecute, so the spinner has to be closed here too.
                if (pDialog != null) {
                    pDialog.dismissWithAnimation();
                }
            }
        };
        getCaseStatusTask.execute(aCaseNumber);
    }

    @Override
    public void onCaseDataItemClicked(int position) {
        // Position 0 of the list is the header, so list position 3 maps to case index 2; a click
        // on the header itself does nothing.
        if(mCaseDataListAdapter != null && position > 0) { //-1 because header in listview, 0th position is a header
            CaseData data = mCaseDataListAdapter.getCaseDataAtPosition(position -1);
            // A case that is missing its passport country or applied date opens the editor first,
            // because a sync needs those details; a complete case is synced straight away.
            if(StringUtils.isEmpty(data.getPassportCountry())
                    || StringUtils.isEmpty(data.getDateApplied())) {
                showEditCaseScreen(data);
            } else {
                // Kept in a field so onPause can cancel it if the user leaves during the sync.
                mLocalSyncCaseTask = new LocalSyncCaseTask(getActivity());
                mLocalSyncCaseTask.execute(data.getCaseNumber());
            }
        }
    }

    @Override
    public boolean onCaseDataItemLongClicked(int position) {
        // A long press always opens the editor, whether or not the case details are complete.
        if(mCaseDataListAdapter != null && position > 0) {
            CaseData data = mCaseDataListAdapter.getCaseDataAtPosition(position - 1);
            showEditCaseScreen(data);
        }
        return false;
    }

    private void showEditCaseScreen(CaseData data) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        DialogEditCase dialogEditCase = DialogEditCase.newInstance(data);
        dialogEditCase.show(transaction, USCISFragmentTags.FRAGMENT_UPDATE.name());
    }

    /**
     * Fails fast with a descriptive ClassCastException if the host does not implement both
     * interfaces the fragment depends on.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mDataSource = (USCISDataSource) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement USCISDataSource.");
        }
        try{
            mCaseDataChangeNotifier = (USCISDataChangeNotifier) activity;
        }catch (ClassCastException ex){
            throw new ClassCastException(activity.toString()
                    +" must implement USCISDataChangeNotifier.");
        }
    }

    /**
     * Reacts to the host's data-loading progress: a successful load, or a failed load of only the
     * VB data, fills the list; a failed case-data load warns the user first.
     */
    @Override
    public void onStatusChanged(USCISDataFragment.Status status) {
        switch (status) {
            case LOADED:
                DialogHelper.dismissProgressDialog(this);
                setUIWithCaseData();
            case RESTORED:
                DialogHelper.dismissProgressDialog(this);
                setUIWithCaseData();
                break;
            // setUIWithCaseData still checks readiness, so the list only appears if the case data
            // itself is usable.
            case VB_FAILED:
                setUIWithCaseData();
                break;
            // Both failure states still build an adapter from whatever getAllCaseData returns, so
            // the screen is not left without a list.
            case CASE_DATA_FAILED:
                setUIWithCaseDataError();
                break;
            case COMPLETE_FAILED:
                setUIWithCaseDataError();
                break;
            default:
                break;
        }
    }

    /**
     * Runs in two passes when permission is missing: this call only asks, and
     * onRequestPermissionsResult calls back in once the user grants it.
     */
    private void scanDocument() {
        if(!PermissionUtils.hasCameraAccessGranted(getContext())){
            requestCameraPermission();
        }else {
            // forSupportFragment makes the scanner's result come back to this fragment's
            // onActivityResult rather than to the activity's.
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
            integrator.setPrompt("Scan Barcode located at top");
            integrator.setBeepEnabled(true);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setOrientationLocked(false);
            integrator.setBarcodeImageEnabled(true);
            integrator.initiateScan();
        }
    }

    /**
     * Request code 200 has to match the check in onRequestPermissionsResult, or the answer falls
     * through to the superclass.
     */
    private void requestCameraPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // The indefinite snackbar stays up until the user taps OK, and only that tap triggers
            // the permission request.
            Snackbar.make(mSwipeRefreshLayout,
                    R.string.permission_camera_for_scanner_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions( new String[]{Manifest.permission.CAMERA},
                                    200);
                        }
                    })
                    .show();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 200) {
            // Exactly one permission is requested, so exactly one granted result is expected; an
            // empty array from a cancelled request counts as a denial.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling scanDocument again now passes the permission check and starts the
                // scanner.
                scanDocument();
            } else {
                Snackbar.make(mSwipeRefreshLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Sets up the views only; the adapter is attached later by setUIWithCaseData, once the host
     * reports that the data is ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_search_all_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mFloatingAddButton = (FloatingActionButton) view.findViewById(R.id.addcasebutton);
        mFloatingAddButton.setOnClickListener(mAddButtonClickListener);
        mCaseDataRecyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mCaseDataRecyclerView.setLayoutManager(llm);
        // The spacing dimension is cast to int, so a fractional pixel size is truncated.
        VerticalSpaceItemDecoration verticalSpacing = new VerticalSpaceItemDecoration((int)getResources().getDimension(R.dimen.size_15px));
        mCaseDataRecyclerView.addItemDecoration(verticalSpacing);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mCaseDataRecyclerView.setItemAnimator(itemAnimator);


        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.SEARCH_SCREEN);
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called after the view exists, because the animation hooks the button's layout pass.
        addButtonRevealAnimation();


    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Does nothing until the host's status says case data is ready; when it is, a new adapter
     * replaces the old one, so the list is rebuilt from scratch.
     */
    private void setUIWithCaseData() {
        if(USCISDataFragment.Status.isCaseDataReady(mDataSource.getStatus())){
            mCaseDataListAdapter = new CaseDataListAdapter(this,mDataSource.getAllCaseData(),mDataSource);
            mCaseDataRecyclerView.setAdapter(mCaseDataListAdapter);
        }
    }

    /**
     * Builds the adapter without the readiness check, after telling the user loading failed.
     */
    private void setUIWithCaseDataError(){
        DialogHelper.showToastMessage(getActivity(),"Could not load case data!",Toast.LENGTH_SHORT);
        mCaseDataListAdapter = new CaseDataListAdapter(this,mDataSource.getAllCaseData(),mDataSource);
        mCaseDataRecyclerView.setAdapter(mCaseDataListAdapter);
    }

    /**
     * Registers with the host, which must be a USCISMainActivity or the cast throws; the UI is
     * refreshed because the data may have finished loading while this fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((USCISMainActivity)getActivity()).registerOnDataLoadStatusChangeListener(this);
        ((USCISMainActivity)getActivity()).registerOnCaseChangedListener(this);
        ((USCISMainActivity)getActivity()).registerOnSearchHeaderAddListener(this);
        ((USCISMainActivity)getActivity()).registerOnSearchHeaderRemovedListener(this);
        setUIWithCaseData();

        USCISBroadcastReceiver.registerReceiver(getActivity(), mUSCISBroadcastReceiver);
    }

    /**
     * Mirrors onResume, so the host stops calling into a fragment that is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((USCISMainActivity)getActivity()).unregisterOnDataLoadStatusChangeListener(this);
        ((USCISMainActivity)getActivity()).unregisterOnCaseChangedListener(this);
        ((USCISMainActivity)getActivity()).unregisterOnSearchHeaderAddListener(this);
        ((USCISMainActivity)getActivity()).unregisterOnSearchHeaderRemovedListener(this);
        USCISBroadcastReceiver.unregisterReceiver(getActivity(), mUSCISBroadcastReceiver);
        if(mLocalSyncCaseTask != null) {
            // Cancelling makes the task run onCancelled instead of onPostExecute, which closes its
            // progress dialog.
            mLocalSyncCaseTask.cancel(true);
            mLocalSyncCaseTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null when the request code is not the scanner's, so any other activity result
        // also ends in the "Nothing scanned" toast.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String contents = null;
            String formatName = null;
            // A cancelled scan leaves both values null, so it fails the format check below and
            // shows "Wrong Barcode".
            if (result.getContents() != null) {
                contents = result.getContents();
                formatName = result.getFormatName();
            }
            // Only PDF417 barcodes carrying a <barcode origsyskey="..."> element hold the case number
            Element barcodeElement = null;
            // The payload is parsed as markup and its first barcode element is taken; a missing
            // element, a non-PDF417 format, or a scan with no remembered header field all end in
            // the same toast.
            if (mWeakEditTextView != null && ("PDF_417".equals(formatName))) {
                barcodeElement = Jsoup.parse(contents).getElementsByTag("barcode").first();
            }
            if (barcodeElement != null) {
                // The origsyskey attribute is written straight into the header field that started
                // the scan.
                String inputstring = barcodeElement.attr("origsyskey");
                mWeakEditTextView.setTextString(inputstring);
            } else {
                Toast.makeText(getContext(), "Wrong Barcode", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), "Nothing scanned", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Invoked when the search header view has been added to the home activity layout.
     */
    @Override
    public void onSearchHeaderAdded() {

    }

    /**
     * Invoked when the search header view has been removed from the home activity layout.
     *
     * @param viewGroup
     */
    @Override
    public void onSearchHeaderRemoved(ViewGroup viewGroup) {
    }


    /**
     * createCircularReveal exists only from Lollipop on, so older devices simply show the button
     * with no animation.
     */
    private void addButtonRevealAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Waits for a layout pass so that the measured size is known before the reveal is
            // computed.
            mFloatingAddButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // remove layout observer first
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                        // The listener removes itself first, so the reveal runs once instead of on
                        // every later layout.
                        mFloatingAddButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else{
                        mFloatingAddButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // For a 56 by 56 pixel button, cx and cy are 28 and the radius is 28, so a
                    // circle grows from the center until it covers the whole button.
                    int cx = mFloatingAddButton.getMeasuredWidth() / 2;
                    int cy = mFloatingAddButton.getMeasuredHeight() / 2;
                    int finalRadius = Math.max(mFloatingAddButton.getWidth(), mFloatingAddButton.getHeight()) / 2;
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(mFloatingAddButton, cx, cy, 0, finalRadius);
                    anim.start();
                }
            });

        }
        // in else case without animation
    }

    private void unselectedCaseItem(){
    }


    /**
     * Opens the result dialog in its own transaction, tagged so the fragment manager can find it.
     */
    private void showCaseResult(CaseData caseData) {
        DialogResult dialogResult = DialogResult.newInstance(caseData);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        dialogResult.show(transaction, USCISFragmentTags.CASE_RESULT_FRAGMENT.name());
    }

    /**
     * The message includes the searched number; the overload below is used by the list sync, which
     * only has a position.
     */
    protected void showCaseNotFoundDialog(String caseNumber) {
        showErrorMessageDialog(getString(R.string.case_not_found),"\"Sorry we couldn't find "+ caseNumber  + " with USCIS\"");
    }

    protected void showCaseNotFoundDialog() {
        showErrorMessageDialog(getString(R.string.case_not_found),"\"Sorry we couldn't find this case with USCIS\"");
    }

    protected void showNoNetworkDialog() {
        String message = "\"No network found to connect to USCIS\"";
        showErrorMessageDialog(getString(R.string.network_problem), message);
    }

    /**
     * Show Error message dialog
     * @param titleText Error Title
     * @param message Message
     */
    private void showErrorMessageDialog(String titleText, String message){
        // Every error dialog in this fragment goes through this helper, using the fragment's own
        // fragment manager.
        DialogHelper.showErrorMessageDialog(titleText, message,getFragmentManager());
    }

    /**
     * Invoked when new case data is added to the database.
     *
     * @param caseData
     */
    @Override
    public void onCaseAdded(CaseData caseData) {
        // Rebuilds the adapter from the data source and then redraws the list.
        setUIWithCaseData();
        mCaseDataListAdapter.notifyDataSetChanged();
    }

    /**
     * Invoked when the case data is updated in the database.
     *
     * @param caseData
     */
    @Override
    public void onCaseUpdated(CaseData caseData) {
        // Same refresh as for an added case; the passed case is not used, and the whole list is
        // reloaded.
        setUIWithCaseData();
        mCaseDataListAdapter.notifyDataSetChanged();
    }

    /**
     * Invoked when case data is deleted in the database.
     *
     * @param caseData
     */
    @Override
    public void onCaseDeleted(CaseData caseData) {
        // The list is rebuilt from the data source, which no longer holds the deleted case.
        setUIWithCaseData();
        mCaseDataListAdapter.notifyDataSetChanged();
    }

    /**
     * Invoked when all case data is updated in the database.
     *
     * @param caseDataList
     */
    @Override
    public void onAllCaseUpdated(List<CaseData> caseDataList) {
        // Reached after the host handles the pull-to-refresh result, among other sources.
        setUIWithCaseData();
        mCaseDataListAdapter.notifyDataSetChanged();
    }

    /**
     * Resyncs a single saved case tapped in the list, showing a progress dialog while it runs;
     * only the first result in the returned list is examined.
     */
    private class LocalSyncCaseTask extends SyncCaseStatusTask{

        SweetAlertDialog pDialog;

        public LocalSyncCaseTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Builds its dialog from the enclosing fragment's activity, so it must be started
            // while the fragment is attached.
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
            pDialog.setTitleText(getResources().getString(R.string.connecting_uscis));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(List<AsyncTaskResult> list) {
            pDialog.dismissWithAnimation();
            // A screen that was left meanwhile has nothing to show the result in.
            if (!isAdded()) {
                return;
            }
            // Sorts errors by message text the same way onCheckStatusButtonClicked does, but this
            // branch logs before showing the dialog.
            if (list.get(0).getError() != null) {
                if (list.get(0).getError().getMessage().equals("Network not available!")) {
                    showNoNetworkDialog();
                }
                else if(list.get(0).getError().getMessage().contains("USCIS Certificate expired")
                        || list.get(0).getError().getMessage().contains("IP address locked")
                        || list.get(0).getError().getMessage().contains("Slow Server or Connection Timeout")){
                    // Log that other problem
                    AnalyticsApplication.logCaseSearchListClickOtherProb(list.get(0).getError().getMessage());
                    showErrorMessageDialog(getString(R.string.network_problem), list.get(0).getError().getMessage());
                }
                else {
                    // Case Not Found cAse
                    showCaseNotFoundDialog();
                }
            } else {
                // If all operation previous was successfull
                CaseData item = (CaseData) list.get(0).getResult();
                // Counts alerts not yet seen; with three alerts of which one is seen, the toast
                // reads "2 Alert Found in this Case!". No toast appears when none are unseen or
                // the list is null or empty.
                List<CaseAlertData> alertDataList = item.getAlertDataList();
                int unseen = 0;
                if(alertDataList != null && alertDataList.size()>0) {
                    for (CaseAlertData alertData : alertDataList) {
                        if(!alertData.isSeen())
                            unseen += 1;

                    }
                    if(unseen != 0)
                        DialogHelper.showToastMessage(getActivity(), unseen +" Alert Found in this Case!", Toast.LENGTH_LONG);
                }
                // The host is told about the update before the dialog opens, so the list refreshes
                // even if the dialog cannot be shown.
                mCaseDataChangeNotifier.notifyCaseUpdated(item);
                // Skips the dialog when the activity is gone or finishing, where starting a
                // fragment transaction would fail.
                if(getActivity() != null && !getActivity().isFinishing()) showCaseResult(item);
            }
        }

        @Override
        protected void onCancelled(List<AsyncTaskResult> asyncTaskResults) {
            super.onCancelled(asyncTaskResults);
            // Reached when onPause cancels the task, so the spinner does not stay on screen.
            pDialog.dismissWithAnimation();
        }
    }

}
