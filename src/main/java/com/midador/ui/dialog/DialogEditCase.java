/*
 * Shows a full-screen slide-up dialog that edits one case passed in as a parcelable argument.
 * onCreate reads that case, onViewCreated binds the views and listeners, and initializeData then
 * copies the case's fields into them. The case-type spinner drives either a dependent sub-type
 * spinner or an "Other" text field, and the service-center spinner likewise shows a free-text
 * field for "Other". The save button and the toolbar's save item both call saveCase, which
 * validates the form and then adds, updates or replaces the case. It reports the change to the
 * host activity, which must implement USCISDataChangeNotifier, starts a database task, and closes
 * this dialog and any open result dialog.
 */
package com.midador.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.heetch.countrypicker.Country;
import com.heetch.countrypicker.CountryPickerCallbacks;
import com.heetch.countrypicker.CountryPickerDialog;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.data.model.CaseData;
import com.midador.data.model.UploadStatus;
import com.midador.helper.DialogHelper;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISFragmentTags;
import com.midador.helper.permissions.PermissionUtils;
import com.midador.ui.component.CaseNumberEditTextView;
import com.midador.ui.component.EditTextView;
import com.midador.ui.fragments.DatePickerFragment;
import com.midador.ui.notifiers.USCISDataChangeNotifier;
import com.midador.ui.task.SaveCaseToDBTask;
import com.midador.ui.task.UpdateCaseToDBTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DialogEditCase extends DialogBaseAddUpdateFragment {

    /**
     * The case this dialog was opened with. On the add and unchanged-number save paths it is
     * changed in place and handed on, so the host and the DB task receive this same object.
     */
    protected CaseData mOldCaseData;
    /**
     * Photo URI as it was when the dialog opened, or null if there was none. On update it is
     * compared with mCurrentPhotoPath to decide whether the old image file gets deleted.
     */
    protected Uri mOldPhotoPath;
    /**
     * The host activity, set in onAttach. It receives every add, update and delete notification
     * this dialog sends.
     */
    private USCISDataChangeNotifier mCaseDataChangeNotifier;

    private FloatingActionButton mCameraFAB;
    private EditTextView mCaseLabelText;
    private Button mSaveButton;
    private Spinner mServiceCenterSpinner;
    private Spinner mCaseSpinner;
    private Spinner mSubSpinner;
    /**
     * Used for position lookups of the saved case type, both when restoring the form and when
     * deciding whether to restore the saved sub-type.
     */
    private ArrayAdapter<CharSequence> mMainSpinnerAdapter;
    /**
     * Replaced each time a case type with a matching sub-classification prefix is chosen, so it
     * always reflects the current case type's sub-list.
     */
    private ArrayAdapter<CharSequence> mSubSpinnerAdapter;
    private ArrayAdapter<CharSequence> mServiceAdapter;
    private AppCompatEditText mCountryPickerView;
    private AppCompatEditText mDatePickerButtonView;
    private Toolbar mDialogToolBar;
    private EditTextView mOtherTextView, mOtherServiceCenterTextView;
    private View mSubSpinnerUnderline;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout mAppBarLayout;
    private CoordinatorLayout mCoordinatorLayout;

    /**
     * The only shown way to build this dialog with its argument. initializeData dereferences the
     * case without a null check, so a non-null CaseData is required here.
     */
    public static DialogEditCase newInstance(CaseData oldCase) {
        DialogEditCase fragment = new DialogEditCase();
        Bundle args = createBundle(oldCase);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the case under the CASE_DATA enum name, the same key onCreate reads it back with.
     */
    protected static Bundle createBundle(CaseData oldCase) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(USCISBundleTags.CASE_DATA.name(), oldCase);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the no-title style and the slide-up theme here, before the dialog and its view are
        // created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeFullSlideup);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mOldCaseData = arguments.getParcelable(USCISBundleTags.CASE_DATA.name());
        }
        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.EDIT_SCREEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_add_case, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mCaseNumberView, mCaseLayout and photoButton are inherited from the base class. They are
        // assigned here so the base-class helpers can use them.
        mCaseLabelText = (EditTextView) view.findViewById(R.id.dialog_fragment_add_case_label);
        mCaseNumberView = (CaseNumberEditTextView) view.findViewById(R.id.dialog_fragment_add_case_number_view);
        mDialogToolBar = (Toolbar) view.findViewById(R.id.dialog_toolbar);
        mCaseLayout = (LinearLayout) view.findViewById(R.id.dialog_fragment_add_case_main_layout);

        //Date Picker
        mDatePickerButtonView = (AppCompatEditText) view.findViewById(R.id.dialog_fragment_add_case_date_picker);
        // The focus listener handles the first tap, which gives the field focus. The click
        // listener handles later taps while the field keeps focus, so both are needed to always
        // open the picker.
        mDatePickerButtonView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    launchDatepicker();
                }
            }
        });
        mDatePickerButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDatepicker();
            }
        });

        //Photo
        photoButton = (ImageView) view.findViewById(R.id.dialog_fragment_add_case_photobutton);
        // The photo button and the camera FAB both call captureImage, so either control starts a
        // capture.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImage();
            }
        });

        //Country Picker
        mCountryPickerView = (AppCompatEditText) view.findViewById(R.id.dialog_fragment_add_case_country);
        // Same focus-plus-click pairing as the date field, so the country dialog opens on the
        // first tap and on every later one.
        mCountryPickerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    launchCountryselector();
                }
            }
        });
        mCountryPickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCountryselector();
            }
        });
        mOtherTextView = (EditTextView) view.findViewById(R.id.dialog_fragment_other_case);
        mCaseSpinner = (Spinner) view.findViewById(R.id.dialog_fragment_case_type_spinner);
        mSubSpinner = (Spinner) view.findViewById(R.id.dialog_fragment_sub_spinner);
        mSubSpinnerUnderline = view.findViewById(R.id.dialog_fragment_sub_spinner_underline);
        // Entry 0 of case_type_array acts as a placeholder, and validateData rejects a save while
        // it is still selected.
        mMainSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.case_type_array, R.layout.multiline_spinner_main);
        mMainSpinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_item);
        mCaseSpinner.setAdapter(mMainSpinnerAdapter);
        mCaseSpinner.setOnItemSelectedListener(mOnCaseTypeSelectedListener);
        mServiceCenterSpinner = (Spinner) view.findViewById(R.id.dialog_fragment_service_spinner);
        mOtherServiceCenterTextView = (EditTextView) view.findViewById(R.id.dialog_fragment_other_service_center);
        // Service centers follow the same pattern, with position 0 as the placeholder and an
        // "Other" entry that reveals the free-text field.
        mServiceAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.service_center_array, R.layout.multiline_spinner_main);
        mServiceAdapter.setDropDownViewResource(R.layout.multiline_spinner_item);
        mServiceCenterSpinner.setAdapter(mServiceAdapter);
        mServiceCenterSpinner.setOnItemSelectedListener(mOnServiceCenterSelectedListener);
        mCaseLabelText.setOnEditTextViewListener(mOnEditTextViewListener);
        mCaseNumberView.setOnCaseNumberViewListener(mOnCaseNumberViewListener);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        // Lets the collapsing toolbar show the "edit case" title only when the app bar is fully
        // collapsed.
        mAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);
        mDialogToolBar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);
        mDialogToolBar.inflateMenu(R.menu.edit_case_action_menu);
        mDialogToolBar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        mCameraFAB = (FloatingActionButton) view.findViewById(R.id.dialog_fragment_add_case_camera_fab);
        mCameraFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImage();
            }
        });
        mSaveButton = (Button) view.findViewById(R.id.dialog_fragment_add_case);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCase();
            }
        });
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        mCoordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.addcaselayout);
        // Must run after every view and adapter above exists, because it sets selections and text
        // on all of them.
        initializeData();
        setupCircularReveal(view);
    }

    /**
     * Reacts to the main case-type choice by colouring the shown item, optionally collapsing the
     * app bar, and then showing either the "Other" text field or a sub-type spinner built for the
     * chosen type.
     */
    private AdapterView.OnItemSelectedListener mOnCaseTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String selectedSpinnerItem = (String) parent.getItemAtPosition(pos);
            // Position 0 keeps the layout's own text colour, so only a real choice is drawn in
            // gray_800.
            if (pos > 0) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray_800));
            }
            // Collapses the app bar only when the case has no saved name. It does this by faking a
            // fast upward fling on the bar's behavior, which makes room for the fields below.
            if ((pos > 0) && StringUtils.isEmpty(mOldCaseData.getCaseName())) {
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
                if (behavior != null) {
                    //collapse appbar on changing main category
                    behavior.onNestedFling(mCoordinatorLayout, mAppBarLayout, null, 0, 10000, true);
                }
            }
            // "Other" means the sub-type is typed by hand, so the sub-spinner and its underline
            // are hidden and the text field is shown.
            if ((pos > 0) && selectedSpinnerItem.equalsIgnoreCase("Other")) {
                mOtherTextView.setVisibility(View.VISIBLE);
                mSubSpinner.setVisibility(View.GONE);
                mSubSpinnerUnderline.setVisibility(View.GONE);
            } else {
                mOtherTextView.setVisibility(View.GONE);
                // Finds the sub-classification whose text is a prefix of the chosen case type. The
                // loop does not break, so when several prefixes match, the last one in the array
                // wins.
                List<String> subclassifications = Arrays.asList(getContext().getResources().getStringArray(R.array.case_subclassification_array));
                String subClassification = null;
                for (String caseNos : subclassifications) {
                    if (selectedSpinnerItem.startsWith(caseNos)) {
                        subClassification = caseNos;
                    }
                }
                if (StringUtils.isNotEmpty(subClassification)) {
                    // A code with no list of its own keeps the I_129 list in use.
                    int spinnerResourceId = getSubClassificationArrayId(subClassification);
                    mSubSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                            spinnerResourceId, R.layout.multiline_spinner_main);
                    mSubSpinner.setAdapter(mSubSpinnerAdapter);
                    // With the new adapter in place, the saved sub-type can be looked up in it by
                    // text.
                    mSubSpinnerAdapter.notifyDataSetChanged();
                    // restore the saved sub-type when the saved case type is selected again
                    if (mMainSpinnerAdapter.getPosition(mOldCaseData.getCaseType()) == pos) {
                        if (StringUtils.isNotEmpty(mOldCaseData.getCaseSubType())) {
                            mSubSpinner.setSelection(mSubSpinnerAdapter.getPosition(mOldCaseData.getCaseSubType()));
                        }
                    } else {
                        // Resets to the placeholder, so after a type change the user must pick a
                        // sub-type again before validateData will pass.
                        mSubSpinner.setSelection(0);
                    }
                    mSubSpinner.setVisibility(View.VISIBLE);
                    mSubSpinnerUnderline.setVisibility(View.VISIBLE);
                } else {
                    // A case type with no matching prefix has no sub-types, so the sub-spinner is
                    // hidden and validateData skips its check.
                    mSubSpinner.setVisibility(View.GONE);
                    mSubSpinnerUnderline.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Shows the free-text service-center field only for "Other". It also recolours a real,
     * non-"Other" choice the same way the case-type listener does.
     */
    private AdapterView.OnItemSelectedListener mOnServiceCenterSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String selectedSpinnerItem = (String) parent.getItemAtPosition(pos);
            if ((pos > 0) && selectedSpinnerItem.equalsIgnoreCase("Other")) {
                mOtherServiceCenterTextView.setVisibility(View.VISIBLE);
            } else {
                if (pos > 0) {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray_800));
                }
                mOtherServiceCenterTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Builds the sub-type adapter directly from a case-type string, using the same last-match
     * prefix search as the case-type listener. This lets initializeData select the saved sub-type
     * without waiting for a spinner callback. When no prefix matches, the adapter and the spinner
     * are left as they were.
     */
    private void initializeSubspinnerAdapter(String caseTypeKey) {
        List<String> subclassifications = Arrays.asList(getContext().getResources().getStringArray(R.array.case_subclassification_array));
        String subClassification = null;
        for (String caseNos : subclassifications) {
            if (caseTypeKey.startsWith(caseNos)) {
                subClassification = caseNos;
            }
        }
        if (StringUtils.isNotEmpty(subClassification)) {
            int spinnerResourceId = getSubClassificationArrayId(subClassification);
            mSubSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                    spinnerResourceId, R.layout.multiline_spinner_main);
            mSubSpinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_item);
            mSubSpinner.setAdapter(mSubSpinnerAdapter);
        }
    }

    /**
     * Copies the saved case into the form. Empty fields are skipped, so each view keeps its layout
     * default.
     */
    private void initializeData() {
        // A stored photo is parsed twice, once as the editable current path and once as the
        // reference copy. saveCase later compares the two.
        if (mOldCaseData.getPhotoURL() != null && mOldCaseData.getPhotoURL().length() > 0) {
            mCurrentPhotoPath = Uri.parse(mOldCaseData.getPhotoURL());
            mOldPhotoPath = Uri.parse(mOldCaseData.getPhotoURL());
            setDrawableOnButton(mCurrentPhotoPath);
        }
        mCaseNumberView.setTextString(mOldCaseData.getCaseNumber());
        mCaseLabelText.setTextString(mOldCaseData.getCaseName());
        if (StringUtils.isNotEmpty(mOldCaseData.getDateApplied())) {
            mDatePickerButtonView.setText(mOldCaseData.getDateApplied());
        }
        if (StringUtils.isNotEmpty(mOldCaseData.getPassportCountry())) {
            mCountryPickerView.setText(mOldCaseData.getPassportCountry());
        }
        // Selects the saved case type by its position in the main adapter.
        if (StringUtils.isNotEmpty(mOldCaseData.getCaseType())) {
            mCaseSpinner.setSelection(mMainSpinnerAdapter.getPosition(mOldCaseData.getCaseType()));
            // For "Other", the saved sub-type holds the hand-typed text, so it goes into the text
            // field instead of the sub-spinner.
            if ("Other".equalsIgnoreCase(mOldCaseData.getCaseType())) {
                mOtherTextView.setTextString(mOldCaseData.getCaseSubType());
            } else {
                if (StringUtils.isNotEmpty(mOldCaseData.getCaseSubType())) {
                    // The sub-adapter must be built for this case type before the saved sub-type
                    // can be found in it by text.
                    initializeSubspinnerAdapter(mOldCaseData.getCaseType());
                    mSubSpinner.setSelection(mSubSpinnerAdapter.getPosition(mOldCaseData.getCaseSubType()));
                }
            }
        }
        if (StringUtils.isNotEmpty(mOldCaseData.getServiceCenter())) {
            // A service center that is not in the array was typed by hand; saveCase stores the
            // "Other" text in this same field. Example: a saved value missing from
            // service_center_array gives -1 here, so "Other" is selected and the text is placed in
            // the free-text field.
            if (mServiceAdapter.getPosition(mOldCaseData.getServiceCenter()) == -1) {
                mServiceCenterSpinner.setSelection(mServiceAdapter.getPosition("Other"));
                mOtherServiceCenterTextView.setTextString(mOldCaseData.getServiceCenter());
            } else {
                mServiceCenterSpinner.setSelection(mServiceAdapter.getPosition(mOldCaseData.getServiceCenter()));
            }
        }
    }

    /**
     * The host activity must implement USCISDataChangeNotifier. If it does not, the failure is
     * rethrown with a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCaseDataChangeNotifier = (USCISDataChangeNotifier) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement USCISDataChangeNotifier.");
        }
    }

    private View.OnClickListener mCancelNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Save runs the same path as the save button. Delete only notifies the host and closes this
     * dialog and any open result dialog; no database task is started here. Any other item is also
     * reported as handled.
     */
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_save:
                    saveCase();
                    return true;
                case R.id.action_delete:
                    AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.EDIT_SCREEN,"Delete Case");

                    DialogResult dialogResult = (DialogResult) getActivity().getSupportFragmentManager().findFragmentByTag(USCISFragmentTags.CASE_RESULT_FRAGMENT.name());
                    if (dialogResult != null) {
                        dialogResult.dismiss();
                    }
                    mCaseDataChangeNotifier.notifyCaseDeleted(mOldCaseData);
                    dismiss();
                    return true;
                default:
            }
            return true;
        }
    };

    /**
     * There are three save paths. A case that is not stored yet (a looked-up case) is saved as an
     * added case. A stored case whose number is unchanged is updated in place. A stored case whose
     * number has changed is saved as a new case and the old one is reported deleted.
     */
    private void saveCase() {
        if (validateData()) {
            // Looks the case up by its original number, not by the edited one. Null means the case
            // is not stored yet. On that path the edited number is not used, and the case keeps
            // its original number.
            if (CaseData.getCaseByCaseNumber(mOldCaseData.getCaseNumber(), getContext()) == null) {
                mOldCaseData.setCaseName(mCaseLabelText.getTextString().trim());
                // A case added from here is marked UPLOAD_AGAIN rather than NOT_UPLOADED.
                mOldCaseData.setUploadStatus(UploadStatus.UPLOAD_AGAIN.name());
                mOldCaseData.setPassportCountry(mCountryPickerView.getText().toString());
                mOldCaseData.setDateApplied(mDatePickerButtonView.getText().toString());
                // The spinner shows its items as strings, so the stored type is the displayed text
                // itself. initializeData relies on this when it looks up the position by text.
                mOldCaseData.setCaseType(mCaseSpinner.getSelectedItem().toString());
                if ("Other".equalsIgnoreCase(mOldCaseData.getCaseType())) {
                    mOldCaseData.setCaseSubType(mOtherTextView.getTextString());
                } else {
                    if ((mSubSpinner.getSelectedItem() != null) && (mSubSpinner.getVisibility() == View.VISIBLE)) {
                        mOldCaseData.setCaseSubType(mSubSpinner.getSelectedItem().toString());
                    } else {
                        mOldCaseData.setCaseSubType("");
                    }
                }
                mOldCaseData.setServiceCenter(mServiceCenterSpinner.getSelectedItem().toString());
                if ("Other".equalsIgnoreCase(mOldCaseData.getServiceCenter())) {
                    mOldCaseData.setServiceCenter(mOtherServiceCenterTextView.getTextString());
                }
                // Stores only the URI's path. initializeData later parses that string back with
                // Uri.parse.
                mOldCaseData.setPhotoURL(mCurrentPhotoPath != null ? mCurrentPhotoPath.getPath() : "");
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.EDIT_SCREEN, "Save New Case");
                SaveCaseToDBTask saveCaseToDBTask = new SaveCaseToDBTask(getActivity());
                // The host is notified before the insert task starts.
                mCaseDataChangeNotifier.notifyCaseAdded(mOldCaseData);
                saveCaseToDBTask.execute(mOldCaseData);
            } else {
                // Uses an exact, case-sensitive comparison. Any change to the number, even in
                // letter case, takes the replace path below.
                if (mOldCaseData.getCaseNumber().equals(mCaseNumberView.getTextString())) {
                    mOldCaseData.setCaseName(mCaseLabelText.getTextString().trim());
                    // A case never uploaded stays NOT_UPLOADED. A case already uploaded is flagged
                    // UPLOAD_AGAIN so the change is sent again.
                    if (!mOldCaseData.getUploadStatus().equalsIgnoreCase(UploadStatus.NOT_UPLOADED.name())) {
                        mOldCaseData.setUploadStatus(UploadStatus.UPLOAD_AGAIN.name());
                    }
                    mOldCaseData.setPassportCountry(mCountryPickerView.getText().toString());
                    mOldCaseData.setDateApplied(mDatePickerButtonView.getText().toString());
                    mOldCaseData.setCaseType(mCaseSpinner.getSelectedItem().toString());
                    if ("Other".equalsIgnoreCase(mOldCaseData.getCaseType())) {
                        mOldCaseData.setCaseSubType(mOtherTextView.getTextString());
                    } else {
                        if ((mSubSpinner.getSelectedItem() != null) && (mSubSpinner.getVisibility() == View.VISIBLE)) {
                            mOldCaseData.setCaseSubType(mSubSpinner.getSelectedItem().toString());
                        } else {
                            mOldCaseData.setCaseSubType("");
                        }
                    }
                    mOldCaseData.setServiceCenter(mServiceCenterSpinner.getSelectedItem().toString());
                    if ("Other".equalsIgnoreCase(mOldCaseData.getServiceCenter())) {
                        mOldCaseData.setServiceCenter(mOtherServiceCenterTextView.getTextString());
                    }
                    mOldCaseData.setPhotoURL(mCurrentPhotoPath != null ? mCurrentPhotoPath.getPath() : "");

                    // Deletes the old image when the photo was replaced or removed. If
                    // mCurrentPhotoPath is null, Uri.equals(null) is false, so the old file is
                    // deleted.
                    if ((mOldPhotoPath != null) && !mOldPhotoPath.equals(mCurrentPhotoPath)) {
                        deleteOldFile();
                    }
                    AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.EDIT_SCREEN, "Save");
                    UpdateCaseToDBTask updateCaseToDBTask = new UpdateCaseToDBTask(getActivity());
                    mCaseDataChangeNotifier.notifyCaseUpdated(mOldCaseData);
                    updateCaseToDBTask.execute(mOldCaseData);
                } else {
                    // we have new case
                    CaseData newCaseData = new CaseData(mCaseNumberView.getTextString());
                    newCaseData.setCaseName(mCaseLabelText.getTextString().trim());
                    newCaseData.setUploadStatus(UploadStatus.NOT_UPLOADED.name());
                    newCaseData.setPassportCountry(mCountryPickerView.getText().toString());
                    newCaseData.setDateApplied(mDatePickerButtonView.getText().toString());
                    newCaseData.setPassportCountry(mCountryPickerView.getText().toString());
                    newCaseData.setCaseType(mCaseSpinner.getSelectedItem().toString());
                    if ("Other".equalsIgnoreCase(newCaseData.getCaseType())) {
                        newCaseData.setCaseSubType(mOtherTextView.getTextString());
                    } else {
                        if ((mSubSpinner.getSelectedItem() != null) && (mSubSpinner.getVisibility() == View.VISIBLE)) {
                            newCaseData.setCaseSubType(mSubSpinner.getSelectedItem().toString());
                        } else {
                            newCaseData.setCaseSubType("");
                        }
                    }
                    newCaseData.setServiceCenter(mServiceCenterSpinner.getSelectedItem().toString());
                    if ("Other".equalsIgnoreCase(newCaseData.getServiceCenter())) {
                        newCaseData.setServiceCenter(mOtherServiceCenterTextView.getTextString());
                    }
                    newCaseData.setPhotoURL(mCurrentPhotoPath != null ? mCurrentPhotoPath.getPath() : "");
                    // Checks the edited number against stored cases. If it is already taken, only
                    // a toast is shown and nothing is saved or notified.
                    CaseData duplicateCase = CaseData.getCaseByCaseNumber(newCaseData.getCaseNumber(), getContext());
                    if (duplicateCase != null) {
                        DialogHelper.showToastMessage(getActivity(), "Duplicate Case number can't be saved!", Toast.LENGTH_SHORT);
                    } else {
                        // save the new case and delete the old one
                        AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.EDIT_SCREEN, "New Save");
                        SaveCaseToDBTask saveCaseToDBTask = new SaveCaseToDBTask(getActivity());
                        saveCaseToDBTask.execute(newCaseData);
                        mCaseDataChangeNotifier.notifyCaseAdded(newCaseData);
                        // The host is told the old case is gone after the new one is reported
                        // added. No delete task is started here.
                        mCaseDataChangeNotifier.notifyCaseDeleted(mOldCaseData);
                    }
                }
            }
            // Reached after every validated path, including the duplicate-number toast, so the
            // dialog and any open result dialog close in each case.
            DialogResult dialogResult = (DialogResult) getActivity().getSupportFragmentManager().findFragmentByTag(USCISFragmentTags.CASE_RESULT_FRAGMENT.name());
            if (dialogResult != null) {
                dialogResult.dismiss();
            }
            dismiss();
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. The toast for that
     * failure is the only one shown.
     */
    private boolean validateData() {
        // The case number must be exactly 13 characters. For example, 12 or 14 characters are both
        // rejected.
        if (mCaseNumberView.getTextString().length() != 13) {
            DialogHelper.showToastMessage(getActivity(), "Make sure 13 char case and at least 3 char name is entered!", Toast.LENGTH_SHORT);
            return false;
        } else if (StringUtils.isNotEmpty(mCaseLabelText.getTextString()) && (mCaseLabelText.getTextString().trim().length() < 4)) {
            DialogHelper.showToastMessage(getActivity(), "Make sure at least 3 chars are entered for friendly name!", Toast.LENGTH_SHORT);
            return false;
        } else if (mCaseSpinner.getSelectedItemPosition() == 0) {
            DialogHelper.showToastMessage(getActivity(), "Case type not selected!", Toast.LENGTH_SHORT);
            return false;
        } else if ((mSubSpinner != null) && (mSubSpinner.getVisibility() == View.VISIBLE) && (mSubSpinner.getSelectedItemPosition() == 0)) {
            DialogHelper.showToastMessage(getActivity(), "Sub-classification for case not selected!", Toast.LENGTH_SHORT);
            return false;
        } else if (mServiceCenterSpinner.getSelectedItemPosition() == 0) {
            DialogHelper.showToastMessage(getActivity(), "Service Center not entered!", Toast.LENGTH_SHORT);
            return false;
        } else if (StringUtils.isNotEmpty(mOtherServiceCenterTextView.getTextString()) && (mOtherServiceCenterTextView.getTextString().trim().length() < 5)) {
            DialogHelper.showToastMessage(getActivity(), "Service Center should be at least 4 char long!", Toast.LENGTH_SHORT);
            return false;
        } else if (StringUtils.isEmpty(mCountryPickerView.getText())) {
            DialogHelper.showToastMessage(getActivity(), "Passport Country not selected!", Toast.LENGTH_SHORT);
            return false;
        } else if (StringUtils.isEmpty(mDatePickerButtonView.getText())) {
            DialogHelper.showToastMessage(getActivity(), "Approximate Date when the case was applied not entered!", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * File.delete reports failure through its return value, which is ignored here. Only thrown
     * exceptions, such as a null path from the URI, reach the log.
     */
    private void deleteOldFile() {
        try {
            File file = new File(mOldPhotoPath.getPath());
            file.delete();
        } catch (Exception e) {
            Log.d("USCISAPP", "oldFile not deleted");
        }
    }

    private void launchDatepicker() {
        // TYPE_NULL keeps the soft keyboard from opening for this field, so the date can only come
        // from the picker.
        mDatePickerButtonView.setInputType(InputType.TYPE_NULL);
        DatePickerFragment datePickerFragment = DatePickerFragment
                .newInstance(onDateSetListener);
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    private void launchCountryselector() {
        CountryPickerDialog countryPickerDialog = new CountryPickerDialog(getContext(), new CountryPickerCallbacks() {
            @Override
            public void onCountrySelected(Country country, int flagResId) {
                // Stores the country's ISO code, not its display name. initializeData shows that
                // code back as is.
                mCountryPickerView.setText(country.getIsoCode());
            }
        });
        countryPickerDialog.show();
    }

    private DatePickerFragment.OnDateSetListener onDateSetListener = new DatePickerFragment.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, hence the +1. The result has no zero padding:
            // monthOfYear 0 and dayOfMonth 5 give "1/5/" followed by the year.
            mDatePickerButtonView.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);

            InputMethodManager inputManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes any keyboard left open by the focus change that launched the picker.
            inputManager.hideSoftInputFromWindow(mDatePickerButtonView.getWindowToken(), 0);
        }
    };

    private CaseNumberEditTextView.OnCaseNumberViewListener mOnCaseNumberViewListener = new CaseNumberEditTextView.OnCaseNumberViewListener() {
        @Override
        public void onCaseNumberValid() {

        }

        @Override
        public void onCaseNumberEmpty() {

        }

        @Override
        public void onCaseNumberExceeding13Chars() {
            // Shown only when the view reports more than 13 characters. Empty and valid numbers
            // trigger no action here.
            showErrorMessageDialog("Enter Valid Case No", "Enter the 13 Character Case number as found on your petition document.");
        }

        @Override
        public void onScanIconClicked() {
            scanDocument();
        }

        @Override
        public void onKeyboardEnterEvent() {
            // Pressing Enter in the case-number field moves focus to the label and forces the
            // keyboard open for it.
            mCaseLabelText.requestFocusFromTouch();
            InputMethodManager keyboard = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
    };

    private EditTextView.OnEditTextViewListener mOnEditTextViewListener = new EditTextView.OnEditTextViewListener() {
        @Override
        public void onEditTextViewValid() {
        }


        @Override
        public void onEditTextViewInvalid() {
            showErrorMessageDialog("Not Valid Description", "Enter at least 3 char desc");
        }

        @Override
        public void onEditTextViewEmpty() {
        }

        @Override
        public void onKeyboardEnterEvent() {
            // Pressing Enter in the label moves focus on to the case-type spinner.
            mCaseSpinner.requestFocus();
        }
    };

    /**
     * Scanning needs the camera permission. Without it, the request flow runs and
     * onRequestPermissionsResult calls this method again once the permission is granted.
     */
    private void scanDocument() {
        if (!PermissionUtils.hasCameraAccessGranted(getContext())) {
            requestCameraPermission();
        } else {
            // forSupportFragment makes the scan start from this fragment, so its result is
            // delivered to the fragment rather than the activity.
            IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(this);
            intentIntegrator.setPrompt("Scan Barcode located at top");
            intentIntegrator.setBeepEnabled(true);
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            intentIntegrator.setOrientationLocked(false);
            intentIntegrator.setBarcodeImageEnabled(true);
            intentIntegrator.initiateScan();
        }
    }

    private void requestCameraPermission() {
        // Permission has not been granted and must be requested.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example, if the request has been denied previously.
            Snackbar.make(mCaseNumberView, R.string.permission_camera_for_scanner_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
                        }
                    })
                    .show();
        } else {
            // Request code 200 must match the value onRequestPermissionsResult checks for.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for any other request code go to the superclass untouched.
        if (requestCode != 200) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Received permission result for camera permission.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Camera permission has been granted, start scanning
            scanDocument();
        } else {
            //Permission not granted
            Snackbar.make(mCaseNumberView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Tracks whether the collapsed title is showing, so the title is changed only when the
     * collapsed state flips, not on every offset callback.
     */
    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        boolean isShow = false;
        int scrollRange = -1;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The scroll range is read once, on the first callback, and cached.
            if (scrollRange == -1) {
                scrollRange = appBarLayout.getTotalScrollRange();
            }
            // The offset runs from 0 down to minus the scroll range, so a sum of 0 means fully
            // collapsed. With a range of 300, an offset of -300 shows the title, and a later -299
            // clears it.
            if (scrollRange + verticalOffset == 0) {
                mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.edit_case));
                isShow = true;
            } else if (isShow) {
                mCollapsingToolbarLayout.setTitle("");
                isShow = false;
            }
        }
    };
}
