/*
 * A dialog fragment that takes a case record from its arguments, titles its toolbar with the case
 * number, and runs GetSimilarCasesTask with that case each time its view is created. The task's
 * hooks show a progress dialog first, then either fill the vertical list or open an alert. A
 * non-empty result list goes to an adapter given either "ALL" or the case's passport country,
 * depending on the response's other-countries flag. An empty list opens a warning alert, and an
 * error or null result opens an error alert; confirming either alert closes it and this dialog
 * too. The case is saved into the instance state and read back before the title is set, so a
 * recreated dialog queries the same case again.
 */
package com.midador.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.veldebex.immigration.uscis.casestatus.R;
import com.britebex.bo.GETSimilarCaseResponse;
import com.britebex.bo.SimilarCase;
import com.midador.data.model.CaseData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.DialogHelper;
import com.midador.helper.USCISBundleTags;
import com.midador.ui.adapters.SimilarCaseListAdapter;
import com.midador.ui.task.serverdownload.GetSimilarCasesTask;
import com.midador.ui.utils.VerticalSpaceItemDecoration;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * A UI Fragment used for displaying similar cases for the user selected CaseNumber.
 * A Sweet Alert Crouton is displayed for 'Connection Problems' and also if no similar cases are found.
 */

public class DialogSimilarCases extends DialogFragment{

    /**
     * Stays without an adapter until the task returns a non-empty list, so it shows nothing while
     * loading or after a failure.
     */
    private RecyclerView mSimilarCaseRecyclerView;
    private LinearLayout mLinearLayout;
    private Toolbar mDialogToolBar;
    /**
     * Written from the arguments in onCreate, replaced by the saved copy in onCreateView when one
     * exists, and saved again in onSaveInstanceState; it feeds the title, the task input, the
     * country filter and the empty-result message.
     */
    private CaseData mCaseData;

    /**
     * The case travels in the arguments bundle rather than a constructor, because the framework
     * rebuilds the fragment with its arguments but drops constructor values.
     */
    public static DialogSimilarCases newInstance(CaseData caseData){
        DialogSimilarCases fragment = new DialogSimilarCases();
        fragment.setArguments(createBundle(caseData));
        return fragment;
    }

    /**
     * The key is the enum constant's name, the same key used for the arguments and the saved
     * state, so all reads and writes must keep using it.
     */
    protected static Bundle createBundle(CaseData caseData){
        Bundle bundle = new Bundle();
        bundle.putParcelable(USCISBundleTags.CASE_DATA.name(),caseData);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog window is built; the title is left off because the layout
        // carries its own toolbar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeRedSlideup);

        Bundle args = getArguments();
        // With no arguments, the case stays null here and is set only if the saved state holds
        // one.
        if(args!=null){
            mCaseData = args.getParcelable(USCISBundleTags.CASE_DATA.name());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Not attached to the container, since the DialogFragment places the returned view itself.
        View view = inflater.inflate(R.layout.dialog_similar_cases, container, false);
        mDialogToolBar = (Toolbar) view.findViewById(R.id.dialog_toolbar);
        mDialogToolBar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);

        mLinearLayout = (LinearLayout) view.findViewById(R.id.dialog_similar_cases_linearlayout);

        // obtain the recycler view
        mSimilarCaseRecyclerView = (RecyclerView) view.findViewById(R.id.similar_cases_list_view);

        // Set LinearLayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mSimilarCaseRecyclerView.setLayoutManager(mLayoutManager);

        // Set ItemDecorator
        final int spacing = (int) getResources().getDimension(R.dimen.size_15px);
        // getDimension yields pixels as a float and the cast truncates, so 15.75 px becomes a gap
        // of 15 between rows.
        RecyclerView.ItemDecoration itemDecoration = new VerticalSpaceItemDecoration(spacing);
        mSimilarCaseRecyclerView.addItemDecoration(itemDecoration);

        // Set ItemAnimator
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        mSimilarCaseRecyclerView.setItemAnimator(defaultItemAnimator);

        // Maintain the case data
        if(savedInstanceState!=null && savedInstanceState.getParcelable(USCISBundleTags.CASE_DATA.name())!=null)
            mCaseData = savedInstanceState.getParcelable(USCISBundleTags.CASE_DATA.name());

        // Populate Dialog ToolBar
        TextView toolBarTitle = (TextView)mDialogToolBar.findViewById(R.id.toolbar_title);
        // This runs after the saved-state read above, so a recreated dialog shows the restored
        // case; for a resource text "T" and case number "N" the title is "T N".
        toolBarTitle.setText(getResources().getString(R.string.similar_cases)+" "+mCaseData.getCaseNumber());

        // A new task is built and started on every onCreateView call, with the case handed to
        // execute at the end; the view is returned before any result arrives.
        new GetSimilarCasesTask(getContext()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Shown through the fragment manager and hidden again either in onPostExecute or
                // in onCancelled.
                DialogHelper.showProgressDialog(getResources().getString(R.string.similar_cases_progress), getFragmentManager());
            }

            @Override
            protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
                super.onPostExecute(asyncTaskResult);
                // A dialog that was closed meanwhile has nothing to show the result in.
                if (!isAdded()) {
                    return;
                }

                // Hide the Progress Bar
                DialogHelper.dismissProgressDialog(getFragmentManager(), (AppCompatActivity) getActivity());

                // A null result and a result carrying an error both take the connection-problem
                // branch below.
                if (asyncTaskResult!=null && asyncTaskResult.getError()==null) {
                    // The cast relies on the task putting this response type into a successful
                    // result.
                    GETSimilarCaseResponse response = (GETSimilarCaseResponse) asyncTaskResult.getResult();
                    List<SimilarCase> similarCaseList = response.getSimilarCaseList();

                    // CollectionUtils treats both a null list and an empty list as empty, so both
                    // lead to the no-cases alert.
                    if(CollectionUtils.isNotEmpty(similarCaseList)) {
                        // Collections Not Empty - valid response from the server
                        SimilarCaseListAdapter similarCaseListAdapter = null;
                        // Only the adapter's filter value differs between the two branches: the
                        // literal "ALL" or the passport country taken from the case.
                        if(response.isOtherCountries()) {
                            // Show cases for all countries
                            similarCaseListAdapter = new SimilarCaseListAdapter(DialogSimilarCases.this, similarCaseList, "ALL");
                        } else {
                            // Show only cases matching the passport country of the case
                            String caseCountry = mCaseData.getPassportCountry();
                            similarCaseListAdapter = new SimilarCaseListAdapter(DialogSimilarCases.this, similarCaseList, caseCountry);
                        }

                        // Set the adapter on the recyclerview
                        mSimilarCaseRecyclerView.setAdapter(similarCaseListAdapter);
                    } else {
                        // Collections Empty

                        // Show prompt to the user no similar cases found
                        Context mContext = DialogSimilarCases.this.getContext();
                        // The warning type marks an empty answer, as opposed to the error type
                        // used for a failed call.
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog.setTitleText("No cases found")
                                .setContentText("Sorry could not find any cases similar to your case type "
                                        + mCaseData.getCaseNumber() + " on our servers. Check back in few days..")
                                .setConfirmText("Take me Back")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Closing the alert first and then the dialog returns the
                                        // user to the screen underneath rather than to an empty
                                        // list.
                                        sDialog.dismissWithAnimation();
                                        DialogSimilarCases.this.dismiss();
                                    }
                                })
                                .show();
                    }
                } else {
                    // Connection Problems

                    Context mContext = DialogSimilarCases.this.getContext();
                    // Same confirm handling as the empty case, so either outcome ends with the
                    // dialog dismissed.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("Connection Problem")
                            .setContentText("Sorry could not connect to the server")
                            .setConfirmText("Take me Back")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    DialogSimilarCases.this.dismiss();
                                }
                            })
                            .show();
                }
            }

            @Override
            protected void onCancelled() {
                // After a cancel, AsyncTask calls this hook instead of onPostExecute, so the
                // progress dialog must be hidden here or it stays on screen.
                super.onCancelled();

                // Dismiss the progress dialog
                DialogHelper.dismissProgressDialog(DialogSimilarCases.this);
            }
        }.execute(mCaseData);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same key that onCreateView checks, so the restored case wins over the
        // arguments.
        outState.putParcelable(USCISBundleTags.CASE_DATA.name(),mCaseData);
    }

    /****************************
     * Listeners
     ***************************/

    private View.OnClickListener mCancelNavigationListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogSimilarCases.this.dismiss();
        }
    };
}
