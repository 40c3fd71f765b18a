/*
 * Shows a dialog form for recording a priority date: the user picks a passport country, a date and
 * a case type, and the toolbar's add action turns those inputs into a saved PriorityDateData
 * record. The hosting activity supplies the visa bulletin data and receives the saved record, so
 * it must implement both USCISDataSource and USCISDataChangeNotifier, which onAttach checks. The
 * radio group decides which string array fills the case spinner. The country and date fields are
 * filled by picker dialogs, and their text is read back when the record is saved.
 */
package com.midador.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.heetch.countrypicker.Country;
import com.heetch.countrypicker.CountryPickerCallbacks;
import com.heetch.countrypicker.CountryPickerDialog;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.data.model.PriorityDateData;
import com.midador.data.model.UploadStatus;
import com.midador.db.DatabaseHandler;
import com.midador.helper.DialogHelper;
import com.midador.helper.PDAlertUtil;
import com.midador.helper.USCISDataSource;
import com.midador.helper.USCISDateUtil;
import com.midador.ui.fragments.DatePickerFragment;
import com.midador.ui.notifiers.USCISDataChangeNotifier;

import org.apache.commons.lang3.StringUtils;

public class DialogAddPriority extends DialogFragment {

    private Toolbar mDialogToolBar;
    /**
     * The navigation icon closes the dialog without saving anything.
     */
    private View.OnClickListener mCancelNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    /**
     * ISO code from the country picker; it stays null until a country is chosen and is saved next
     * to the displayed country text.
     */
    private String mCountryCode;
    private AppCompatEditText mDatePickerButtonView;
    private Spinner mCaseSpinner;
    private AppCompatEditText mCountryPickerView;
    private RadioGroup mRadioGroup;
    private USCISDataChangeNotifier mCaseDataChangeNotifier;
    private USCISDataSource mDataSource;
    /**
     * Every menu click is reported as handled by returning true, but only the add action saves;
     * other item ids do nothing.
     */
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            int menuItemId = item.getItemId();
            if (menuItemId != R.id.action_add) {
                return true;
            }
            addCaseButtonClickHandler();
            return true;
        }
    };

    /**
     * Opens a date picker whose callback writes the chosen date into the date field as
     * month/day/year and hides the keyboard that focusing the field may have raised.
     */
    private void launchDatepicker() {
        DatePickerFragment newDialog = DatePickerFragment.newInstance(new DatePickerFragment.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int yearSelected, int month, int day) {

                // DatePicker months are zero-based, so one is added: month 0, day 5, year 2015
                // becomes "1/5/2015", which is the text later stored as the priority date.
                mDatePickerButtonView.setText((month + 1) + "/" + day + "/" + yearSelected);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDatePickerButtonView.getWindowToken(), 0);
            }
        });
        newDialog.show(getFragmentManager(), "datePicker");

    }

    /**
     * The field shows the ISO code and mCountryCode holds the same value, so the record's passport
     * country and passport country code end up equal.
     */
    private void launchCountryselector() {
        CountryPickerDialog pickerDialog = new CountryPickerDialog(getContext(), new CountryPickerCallbacks() {
            @Override
            public void onCountrySelected(Country country, int flagResId) {
                mCountryCode = country.getIsoCode();
                mCountryPickerView.setText(country.getIsoCode());

            }
        });
        pickerDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.USCISDialogThemeRedSlideup);
        // Logs the screen view each time the fragment is created, including when it is recreated.
        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.ADD_PD_SCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_add_pd, container);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDialogToolBar = (Toolbar) view.findViewById(R.id.dialog_toolbar);

        mDatePickerButtonView = (AppCompatEditText) view.findViewById(R.id.dialog_fragment_add_pd_date_picker);
        // Both gaining focus and clicking open the picker, so the field holds picker output rather
        // than typed text.
        mDatePickerButtonView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    launchDatepicker();
            }
        });
        mDatePickerButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDatepicker();
            }
        });


        mCountryPickerView = (AppCompatEditText) view.findViewById(R.id.dialog_fragment_add_pd_country);
        mCountryPickerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus)
                    launchCountryselector();
            }
        });
        mCountryPickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCountryselector();
            }
        });

        mRadioGroup = (RadioGroup) view.findViewById(R.id.dialog_fragment_radio_group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the family button, including the employment button,
                // falls back to the employment array.
                int resourceId = R.array.emp_based_array;
                switch (checkedId) {
                    case R.id.dialog_fragment_add_pd_fam:
                        resourceId = R.array.fam_based_array;
                        break;
                }
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                        resourceId, R.layout.multiline_spinner_main);
                adapter.setDropDownViewResource(R.layout.multiline_spinner_item);
                // Setting a new adapter returns the spinner to its first entry, so switching
                // category clears any case type chosen before.
                mCaseSpinner.setAdapter(adapter);


            }
        });

        mCaseSpinner = (Spinner) view.findViewById(R.id.dialog_fragment_add_pd_spinner);

        mDialogToolBar.setNavigationIcon(R.drawable.ic_navigation_arrow_back_white_24dp);
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);
        mDialogToolBar.inflateMenu(R.menu.add_case_action_menu);
        mDialogToolBar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        // Checking the employment button fires the listener above, which fills the spinner; this
        // must come after mCaseSpinner is assigned, or the listener would call setAdapter on null.
        mRadioGroup.check(R.id.dialog_fragment_add_pd_emp);
    }

    /**
     * Both casts fail at once with a message naming the activity, so a host that lacks either
     * interface crashes at attach time rather than at save time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCaseDataChangeNotifier = (USCISDataChangeNotifier) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement USCISDataChangeNotifier.");
        }
        try {
            mDataSource = (USCISDataSource) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement USCISDataSource.");
        }
    }

    /**
     * Builds and saves the record only when validation passes; otherwise the dialog stays open and
     * a toast has been shown.
     */
    private void addCaseButtonClickHandler() {

        if (validateData()) {

            PriorityDateData priorityDate = new PriorityDateData();
            priorityDate.setUploadStatus(UploadStatus.NOT_UPLOADED.name());
            priorityDate.setAddTimeStamp(USCISDateUtil.getCurrentTimestamp());
            // Any checked button other than employment is stored as "Other".
            priorityDate.setMainCategory(mRadioGroup.getCheckedRadioButtonId() == R.id.dialog_fragment_add_pd_emp ? "Employment" : "Other");
            priorityDate.setSubCategory(mCaseSpinner.getSelectedItem().toString());
            priorityDate.setUpdateTimeStamp(USCISDateUtil.getCurrentTimestamp());
            priorityDate.setPassportCountry(mCountryPickerView.getText().toString());
            priorityDate.setPassportCountryCode(mCountryCode);
            priorityDate.setPriorityDate(mDatePickerButtonView.getText().toString());
            // The record passed in already has its category, country and date set; the lookup runs
            // once against the current bulletin and once against the upcoming one.
            priorityDate.setCurrentDate(PDAlertUtil.getVisaBulletinDate(priorityDate, mDataSource.getVisaBulletinData().getCurrentBulletin()));
            priorityDate.setUpcomingDate(PDAlertUtil.getVisaBulletinDate(priorityDate, mDataSource.getVisaBulletinData().getUpcomingBulletin()));
            DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());

            AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.ADD_PD_SCREEN, "Save");
            // The notifier receives the record returned by the save, not the local object built
            // above.
            PriorityDateData savedPD = databaseHandler.savePriorityData(priorityDate);
            mCaseDataChangeNotifier.notifyPDAdded(savedPD);
            this.dismiss();

        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears: country, then
     * date, then case type. Spinner position 0 counts as no case type chosen, so the first entry
     * of each array acts as a placeholder.
     */
    private boolean validateData() {

        if (StringUtils.isEmpty(mCountryPickerView.getText())) {
            DialogHelper.showToastMessage(getActivity(), "Passport Country not selected!", Toast.LENGTH_SHORT);
        } else if (StringUtils.isEmpty(mDatePickerButtonView.getText())) {
            DialogHelper.showToastMessage(getActivity(), "Priority date not entered!", Toast.LENGTH_SHORT);
        } else if (mCaseSpinner.getSelectedItemPosition() == 0) {
            DialogHelper.showToastMessage(getActivity(), "Case type not selected!", Toast.LENGTH_SHORT);
        } else {
            return true;
        }
        return false;
    }
}
