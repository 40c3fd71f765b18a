/*
 * Runs a full-screen dialog that collects a new case (13-character number, optional label, case
 * type with optional sub-type, service center, passport country, date applied and optional photo),
 * saves it as a CaseData and tells the host activity. onViewCreated finds the views and registers
 * the listener fields. The spinner listeners show or hide the free-text "Other" fields and the
 * sub-type spinner, and the date and country pickers fill their fields. Both the toolbar add
 * action and the save button run validateData, reject a case number that is already stored, then
 * save, notify the USCISDataChangeNotifier bound in onAttach, and dismiss. Barcode scanning first
 * asks for camera permission; when it is granted, the permission result calls scanDocument again.
 */
package com.midador.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.midador.helper.USCISDateUtil;
import com.midador.helper.permissions.PermissionUtils;
import com.midador.ui.component.CaseNumberEditTextView;
import com.midador.ui.component.EditTextView;
import com.midador.ui.fragments.DatePickerFragment;
import com.midador.ui.notifiers.USCISDataChangeNotifier;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * Add case dialog fragment for adding the case information
 */
public class DialogAddCase extends DialogBaseAddUpdateFragment {

    private Spinner mCaseSpinner;
    /**
     * Hidden and shown together with mSubSpinner, so the line under the sub-type spinner appears
     * only while that spinner does.
     */
    private View mSubSpinnerUnderline;
    private Spinner mSubSpinner;
    private Spinner mServiceCenterSpinner;

    /**
     * Filled only by the date and country pickers; validateData requires both to be non-empty, and
     * addCaseButtonClickHandler saves their text as it stands.
     */
    private AppCompatEditText mDatePickerButtonView, mCountryPickerView;

    /**
     * Free-text fields shown only when "Other" is chosen in the matching spinner;
     * addCaseButtonClickHandler then saves their text in place of the spinner value.
     */
    private EditTextView mOtherServiceCenterTextView, mOtherTextView;

    private Button mSaveButton;

    private FloatingActionButton mCameraFAB;

    private Toolbar mDialogToolBar;
    private EditTextView mCaseLabelText;

    //notifier to send event to the listener
    private USCISDataChangeNotifier mCaseDataChangeNotifier;

    /**
     * Used by mOnOffsetChangedListener to set the collapsed title and by scrollup to fling the app
     * bar inside the coordinator layout.
     */
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout mAppBarLayout;
    private CoordinatorLayout mCoordinatorLayout;

    /**
     * Back navigation closes the dialog without validating or saving anything.
     */
    private View.OnClickListener mCancelNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    //List of MenuItem handler for add_case_action_menu R.menu.add_case_action_menu
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        // Only action_add triggers a save; the listener returns true for every item, so all menu
        // clicks count as handled.
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_add:
                    addCaseButtonClickHandler();
                    break;
            }
            return true;
        }
    };

    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        boolean isShow = false;
        // -1 marks the scroll range as not yet read; it is read on the first callback and then
        // kept.
        int scrollRange = -1;
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (scrollRange == -1) {
                scrollRange = appBarLayout.getTotalScrollRange();
            }
            // verticalOffset is 0 when the bar is expanded and minus the scroll range when fully
            // collapsed. With a range of 300 and offset -300 the sum is 0 and the title is shown;
            // at offset -250 the sum is 50, so the title is cleared.
            if (scrollRange + verticalOffset == 0) {
                mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.actionbar_tab_add));
                isShow = true;
            } else if(isShow) {
                mCollapsingToolbarLayout.setTitle("");
                isShow = false;
            }
        }
    };

    //Number View Listener
    private CaseNumberEditTextView.OnCaseNumberViewListener mOnCaseNumberViewListener = new CaseNumberEditTextView.OnCaseNumberViewListener() {
        // Only an over-long number and the scan icon get a response here; valid and empty states
        // are checked when saving, in validateData.
        @Override
        public void onCaseNumberExceeding13Chars() {
            showErrorMessageDialog("Enter Valid Case No", "Enter the 13 Character Case number as found on your petition document.");
        }

        @Override
        public void onCaseNumberValid() {

        }

        @Override
        public void onCaseNumberEmpty() {

        }

        @Override
        public void onScanIconClicked() {
            scanDocument();
        }

        @Override
        public void onKeyboardEnterEvent() {
            // Enter in the case number field moves focus to the label, and Enter there moves on to
            // the case type spinner, giving a keyboard path through the form.
            mCaseLabelText.requestFocus();
        }
    };

    private EditTextView.OnEditTextViewListener mOnEditTextViewListener = new EditTextView.OnEditTextViewListener() {
        @Override
        public void onEditTextViewInvalid() {
            showErrorMessageDialog("Not Valid Description", "Enter at least 3 char desc");
        }

        @Override
        public void onEditTextViewValid() {

        }

        @Override
        public void onEditTextViewEmpty() {

        }

        @Override
        public void onKeyboardEnterEvent() {
            mCaseSpinner.requestFocus();
        }
    };

    private void scanDocument() {
        // Without camera access the scan is deferred: requestCameraPermission asks for it, and
        // onRequestPermissionsResult calls scanDocument again once it is granted.
        if (!PermissionUtils.hasCameraAccessGranted(getContext())) {
            requestCameraPermission();
        } else {
            // forSupportFragment ties the scan to this fragment, so the scan result comes back to
            // it rather than to the host activity.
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
        // When the system says a rationale should be shown, an indefinite Snackbar explains why,
        // and the request is made only after the user taps OK.
        if ((shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))) {
            Snackbar.make(mCaseNumberView, R.string.permission_camera_for_scanner_rationale, Snackbar.LENGTH_INDEFINITE).
                    setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 200 must match the value checked in
                            // onRequestPermissionsResult, or the grant would be passed on to the
                            // superclass and the scan would never start.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
                        }
                    }).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 200) {
            // Exactly one permission was requested, so success needs one result that is granted;
            // an empty array, as from an interrupted request, takes the denial branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanDocument();
            } else {
                Snackbar.make(mCaseNumberView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            // Results for other request codes go on to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @SuppressWarnings("ConstantConditions")
    private void scrollup() {
        CoordinatorLayout.LayoutParams p =
                (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        // The cast to AppBarLayout.Behavior and the null check cover a layout whose app bar has no
        // behavior attached; in that case nothing scrolls.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) p.getBehavior();
        if (behavior != null) {
            // A fling with positive velocity 10000 and consumed set to true moves the app bar
            // toward its collapsed position, giving the case type dropdown more room.
            behavior.onNestedFling(mCoordinatorLayout, mAppBarLayout, null, 0, 10000, true);
        }
    }

    private void launchDatepicker() {
        // TYPE_NULL stops the soft keyboard from typing into the field, so the date can only come
        // from the picker.
        mDatePickerButtonView.setInputType(InputType.TYPE_NULL);
        DatePickerFragment.newInstance(
                new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months start at 0, hence month + 1: month 0 and day 5 of year
                        // Y give "1/5/Y", in month/day/year order.
                        mDatePickerButtonView.setText(month + 1 +"/" + day + "/" + year);
                        //close the keyboard here
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The field had focus before the picker opened, so the keyboard is closed
                        // explicitly after the date is set.
                        imm.hideSoftInputFromWindow(mDatePickerButtonView.getWindowToken(), 0);
                    }
                }
        ).show(getFragmentManager(),"datePicker");
    }

    private void launchCountryselector() {
        CountryPickerCallbacks callbacks = new CountryPickerCallbacks() {
            @Override public void onCountrySelected(Country country, int flagResId) {
                // Only the country's ISO code is stored in the field, and that code is what gets
                // saved as the passport country.
                mCountryPickerView.setText(country.getIsoCode());
            }
        };
        CountryPickerDialog newFragment = new CountryPickerDialog(getContext(), callbacks);
        newFragment.show();
    }

    /**
     * Empty public constructor, so the framework can create this fragment again by reflection when
     * it restores it.
     */
    public DialogAddCase() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with the full-slide-up theme lets the layout's own collapsing toolbar act
        // as the title bar.
        setStyle(STYLE_NO_TITLE, R.style.USCISDialogThemeFullSlideup);
        AnalyticsApplication.logAddCaseShown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_fragment_add_case, container);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCaseLabelText = (EditTextView) view.findViewById(R.id.dialog_fragment_add_case_label);
        mCaseNumberView = (CaseNumberEditTextView) view.findViewById(R.id.dialog_fragment_add_case_number_view);

        mDialogToolBar = (Toolbar) view.findViewById(R.id.dialog_toolbar);
        mCaseLayout = (LinearLayout) view.findViewById(R.id.dialog_fragment_add_case_main_layout);
        mDatePickerButtonView = (AppCompatEditText) view.findViewById(R.id.dialog_fragment_add_case_date_picker);

        // Focus and click both open the picker. The first tap on an unfocused field only gives
        // focus, which the focus listener catches; later taps on the focused field fire the click
        // listener.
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
            public void onClick(View view) {
                launchDatepicker();
            }
        });

        // photoButton and the camera FAB both call captureImage, so either one can attach a photo.
        photoButton = (ImageView) view.findViewById(R.id.dialog_fragment_add_case_photobutton);
        photoButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        captureImage();
                    }
                }
        );

        mCountryPickerView = (AppCompatEditText) view.findViewById(R.id.dialog_fragment_add_case_country);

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
            public void onClick(View view) {
                launchCountryselector();
            }
        });

        mOtherTextView = (EditTextView) view.findViewById(R.id.dialog_fragment_other_case);
        mCaseSpinner = (Spinner) view.findViewById(R.id.dialog_fragment_case_type_spinner);
        mSubSpinner = (Spinner) view.findViewById(R.id.dialog_fragment_sub_spinner);
        mSubSpinnerUnderline = view.findViewById(R.id.dialog_fragment_sub_spinner_underline);

        // One local variable is reused for all four help icons; each listener reads its own
        // question and description strings.
        ImageView helpIcon = (ImageView)view.findViewById(R.id.add_case_type_help);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showSweetDialogCustom(getActivity(), getResources().getString(R.string.case_type_question),getResources().getString(R.string.case_type_question_descrption));
            }
        });

        helpIcon = (ImageView)view.findViewById(R.id.add_case_service_center_help);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showSweetDialogCustom(getActivity(), getResources().getString(R.string.service_center_question),getResources().getString(R.string.service_center_question_descrption));
            }
        });

        helpIcon = (ImageView)view.findViewById(R.id.add_case_country_help);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showSweetDialogCustom(getActivity(), getResources().getString(R.string.passport_country_question),getResources().getString(R.string.passport_country_question_descrption));
            }
        });

        helpIcon = (ImageView)view.findViewById(R.id.add_case_date_help);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showSweetDialogCustom(getActivity(), getResources().getString(R.string.date_applied_question),getResources().getString(R.string.date_applied_question_descrption));
            }
        });


        // Position 0 of each array is the hint entry; validateData and the selection listeners
        // treat position 0 as nothing selected.
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.case_type_array, R.layout.multiline_spinner_main);
        adapter.setDropDownViewResource(R.layout.multiline_spinner_item);
        mCaseSpinner.setAdapter(adapter);
        // The touch listener first collapses the app bar with scrollup and then opens the dropdown
        // itself; returning true consumes the touch so the spinner's own touch handling does not
        // run as well.
        mCaseSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scrollup();
                mCaseSpinner.performClick();
                return true;
            }
        });
        mCaseSpinner.setOnItemSelectedListener(mOnCaseTypeSelectedListener);
        mSubSpinner.setOnItemSelectedListener(mOnSubCaseTypeSelectedListener);
        mServiceCenterSpinner = (Spinner) view.findViewById(R.id.dialog_fragment_service_spinner);

        mOtherServiceCenterTextView = (EditTextView)view.findViewById(R.id.dialog_fragment_other_service_center);

        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.service_center_array, R.layout.multiline_spinner_main);
        adapter.setDropDownViewResource(R.layout.multiline_spinner_item);
        mServiceCenterSpinner.setAdapter(adapter);
        mServiceCenterSpinner.setOnItemSelectedListener(mOnServiceCenterSelectedListener);
        mCaseLabelText.setOnEditTextViewListener(mOnEditTextViewListener);

        mCaseNumberView.setOnCaseNumberViewListener(mOnCaseNumberViewListener);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout)view.findViewById(R.id.collapsing_toolbar);
        mAppBarLayout = (AppBarLayout)view.findViewById(R.id.app_bar_layout);

        // The offset listener needs mCollapsingToolbarLayout, which is assigned just above, before
        // any offset change can arrive.
        mAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);
        mDialogToolBar.setNavigationIcon(R.drawable.ic_navigation_arrow_back_white_24dp);
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);
        // The menu must be inflated before the click listener can route action_add to
        // addCaseButtonClickHandler.
        mDialogToolBar.inflateMenu(R.menu.add_case_action_menu);
        mDialogToolBar.setOnMenuItemClickListener(mOnMenuItemClickListener);

        mCameraFAB = (FloatingActionButton)view.findViewById(R.id.dialog_fragment_add_case_camera_fab);
        mCameraFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImage();
            }
        });
        mSaveButton = (Button)view.findViewById(R.id.dialog_fragment_add_case);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               addCaseButtonClickHandler();
            }
        });
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        mCoordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.addcaselayout);

        // Runs last, after every view has been found and wired.
        setupCircularReveal(view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement USCISDataChangeNotifier; otherwise attaching fails
            // with a ClassCastException that names the activity.
            mCaseDataChangeNotifier = (USCISDataChangeNotifier) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement USCISDataChangeNotifier.");
        }
    }

    private void addCaseButtonClickHandler() {
        // Nothing is built or saved unless every check in validateData passes; a failed check
        // leaves the dialog open with a toast.
        if (validateData()) {
            CaseData caseData = new CaseData(mCaseNumberView.getTextString());
            caseData.setCaseName(mCaseLabelText.getTextString().trim());
            // With no photo captured, the photo URL is saved as an empty string rather than null.
            caseData.setPhotoURL((mCurrentPhotoPath != null ? mCurrentPhotoPath.getPath() : ""));
            caseData.setAddTimeStamp(USCISDateUtil.getCurrentTimestamp());
            caseData.setUploadStatus(UploadStatus.NOT_UPLOADED.name());
            caseData.setPassportCountry(mCountryPickerView.getText().toString());
            caseData.setDateApplied(mDatePickerButtonView.getText().toString());
            caseData.setCaseType(mCaseSpinner.getSelectedItem().toString());

            // For case type "Other", the free text replaces the sub-type. Otherwise the
            // sub-spinner's current item is used if it has one.
            if ("Other".equalsIgnoreCase(caseData.getCaseType())) {
                caseData.setCaseSubType(mOtherTextView.getTextString());
            } else if (mSubSpinner.getSelectedItem() != null) {
                caseData.setCaseSubType(mSubSpinner.getSelectedItem().toString());
            }

            caseData.setServiceCenter(mServiceCenterSpinner.getSelectedItem().toString());
            // The spinner value is saved first and then replaced by the free text when it is
            // "Other", in any letter case.
            if ("Other".equalsIgnoreCase(caseData.getServiceCenter())) {
                caseData.setServiceCenter(mOtherServiceCenterTextView.getTextString());
            }

            // The duplicate check runs only after the whole record has been built; a case number
            // that is already stored gives a toast, and the dialog stays open.
            if (CaseData.getCaseByCaseNumber(caseData.getCaseNumber(), getContext()) != null) {
                DialogHelper.showToastMessage(getActivity(), "Duplicate Case number can't be saved!", Toast.LENGTH_SHORT);
            } else {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.ADD_SCREEN, "Save");
                // The case is saved before the host is notified, and the dialog is dismissed only
                // after both steps.
                caseData.saveCaseData(getContext());
                mCaseDataChangeNotifier.notifyCaseAdded(caseData);
                dismiss();
            }
        }
    }

    /**
     * Field initializers run when the fragment is constructed, so these listener fields exist
     * before onViewCreated registers them, even though they appear later in the source.
     */
    private AdapterView.OnItemSelectedListener mOnCaseTypeSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(
                        AdapterView<?> parent, View view, int pos, long id) {
                    String selectedData = (String) parent.getItemAtPosition(pos);
                    // Turning the shown item dark gray only for real choices leaves the hint at
                    // position 0 in its own color.
                    if (pos > 0) {
                        // Set the color only if the selected choice by the user is different from the house hint
                        ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray_800));
                    }

                    // "Other" replaces the sub-type spinner and its underline with the free-text
                    // field.
                    if (pos > 0 && selectedData.equalsIgnoreCase("Other")) {
                        mOtherTextView.setVisibility(View.VISIBLE);
                        mSubSpinner.setVisibility(View.GONE);
                        mSubSpinnerUnderline.setVisibility(View.GONE);
                    } else {
                        mOtherTextView.setVisibility(View.GONE);
                        // Each entry of case_subclassification_array is a prefix of the case types
                        // that have sub-types; at position 0 the hint text itself is tested
                        // against these prefixes.
                        List<String> vals = Arrays.asList(getContext().getResources().getStringArray(R.array.case_subclassification_array));

                        String foundValue = null;
                        // Every prefix is tested and the last match in array order is kept. If the
                        // array held "A" and then "AB", selecting "ABC" would pick "AB".
                        for (String prefix : vals) {
                            if (selectedData.startsWith(prefix)) {
                                foundValue = prefix;
                            }
                        }
                        if (StringUtils.isNotEmpty(foundValue)) {
                            // A prefix that matches the array but has no list of its own puts the
                            // sub-spinner on the I_129 list instead of hiding it.
                            int subClassificationArrayId = getSubClassificationArrayId(foundValue);
                            mSubSpinner.setVisibility(View.VISIBLE);
                            mSubSpinnerUnderline.setVisibility(View.VISIBLE);
                            // Setting a new adapter resets the sub-spinner to position 0, its
                            // hint, so a sub-type chosen for an earlier case type must be chosen
                            // again before validateData passes.
                            ArrayAdapter subClassificationAdaper = ArrayAdapter.createFromResource(getActivity(),
                                    subClassificationArrayId, R.layout.multiline_spinner_main);

                            subClassificationAdaper.setDropDownViewResource(R.layout.multiline_spinner_item);
                            mSubSpinner.setAdapter(subClassificationAdaper);
                        } else {
                            mSubSpinner.setVisibility(View.GONE);
                            mSubSpinnerUnderline.setVisibility(View.GONE);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            };

    private AdapterView.OnItemSelectedListener mOnSubCaseTypeSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(
                        AdapterView<?> parent, View view, int pos, long id) {
                    // Only the color of the shown item changes; the choice is read later through
                    // getSelectedItem when saving.
                    if (pos > 0) {
                        // Set the color only if the selected choice by the user is different from the house hint
                        ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray_800));
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            };

    private AdapterView.OnItemSelectedListener mOnServiceCenterSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(
                        AdapterView<?> parent, View view, int pos, long id) {
                    String selectedData = (String) parent.getItemAtPosition(pos);
                    // Choosing "Other" shows the free-text center field, and any other choice
                    // hides it; the hint at position 0 also hides it.
                    if (pos > 0 && selectedData.equalsIgnoreCase("Other")) {
                        mOtherServiceCenterTextView.setVisibility(View.VISIBLE);
                    } else {
                        mOtherServiceCenterTextView.setVisibility(View.GONE);
                        // The dark-gray color is applied only to real, non-Other choices.
                        if (pos > 0) {
                            // Set the color only if the selected choice by the user is different from the house hint
                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray_800));
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            };


    /**
     * Checks the fields in a fixed order, shows a toast for the first one that fails and returns
     * false; true is returned only when every check passes.
     */
    private boolean validateData() {
        boolean retVal = false;
        // The case number must be exactly 13 characters: 12 fails, and 14 also fails.
        boolean caseNumberLengthCheck = (mCaseNumberView.getTextString().length() == 13);
        if (!caseNumberLengthCheck) {
            DialogHelper.showToastMessage(getActivity(), "Make sure 13 char case and at least 3 char name is entered!", Toast.LENGTH_SHORT);
        } else if (StringUtils.isNotEmpty(mCaseLabelText.getTextString()) && mCaseLabelText.getTextString().trim().length() < 3) {
            // Reached when the label is present but trims to fewer than 3 characters, for example
            // "ab "; an empty label passes, because the label is optional.
            DialogHelper.showToastMessage(getActivity(), "Make sure at least 3 chars are entered for friendly name!", Toast.LENGTH_SHORT);
        } else if (mCaseSpinner.getSelectedItemPosition() == 0) {
            DialogHelper.showToastMessage(getActivity(), "Case type not selected!", Toast.LENGTH_SHORT);
        } else if (mSubSpinner != null && mSubSpinner.getVisibility() == View.VISIBLE && mSubSpinner.getSelectedItemPosition() == 0) {
            // The sub-type is required only while its spinner is visible, which depends on the
            // last case type chosen.
            DialogHelper.showToastMessage(getActivity(), "Sub-classification for case not selected!", Toast.LENGTH_SHORT);
        } else if (mServiceCenterSpinner.getSelectedItemPosition() == 0) {
            DialogHelper.showToastMessage(getActivity(), "Service Center not entered!", Toast.LENGTH_SHORT);
        } else if(StringUtils.isNotEmpty(mOtherServiceCenterTextView.getTextString()) &&
                mOtherServiceCenterTextView.getTextString().trim().length() < 4) {
            // Reached when the free-text center is non-empty but trims to fewer than 4 characters,
            // for example "ab c"; an empty value passes this check.
            DialogHelper.showToastMessage(getActivity(), "Service Center should be at least 4 char long!", Toast.LENGTH_SHORT);
        } else if (StringUtils.isEmpty(mCountryPickerView.getText())) {
            // getText returns an Editable, which StringUtils checks as a CharSequence; either
            // picker field left empty fails here.
            DialogHelper.showToastMessage(getActivity(), "Passport Country not selected!", Toast.LENGTH_SHORT);
        } else if (StringUtils.isEmpty(mDatePickerButtonView.getText())) {
            DialogHelper.showToastMessage(getActivity(), "Approximate Date when the case was applied not entered!", Toast.LENGTH_SHORT);
        } else {
            retVal = true;
        }
        return retVal;
    }

}
