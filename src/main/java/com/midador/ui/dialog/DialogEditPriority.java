/*
 * Edits an existing priority-date record in a dialog. The record arrives in the fragment
 * arguments, and its date, country, main category and subcategory are loaded into the form. The
 * toolbar's add action validates the form, writes the values back into the same record, recomputes
 * its current and upcoming bulletin dates, stores it through DatabaseHandler and reports it to the
 * host activity. It then closes any open result dialog and itself. The host activity must
 * implement USCISDataChangeNotifier, which onAttach checks, and USCISDataSource, which the save
 * step casts to. The date and country fields open pickers rather than relying on typed text.
 */
package com.midador.ui.dialog;

import android.app.Activity;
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
import com.midador.data.model.VisaBulletinData;
import com.midador.db.DatabaseHandler;
import com.midador.helper.DialogHelper;
import com.midador.helper.PDAlertUtil;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISDataSource;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISFragmentTags;
import com.midador.ui.fragments.DatePickerFragment;
import com.midador.ui.notifiers.USCISDataChangeNotifier;

import org.apache.commons.lang3.StringUtils;

public class DialogEditPriority extends DialogFragment
{
    private AppCompatEditText mCountryPickerView;
    private RadioGroup mRadioGroup;
    private Spinner mCaseSpinner;
    private AppCompatEditText mDatePickerButtonView;
    private USCISDataChangeNotifier mCaseDataChangeNotifier;
    /**
     * Both adapters are built once in onViewCreated, and the radio listener swaps the spinner
     * between them.
     */
    private ArrayAdapter<CharSequence> empAdapter;
    private ArrayAdapter<CharSequence> famAdapter;
    private Toolbar mDialogToolBar;
    /**
     * Record under edit, taken from the arguments and changed in place when saved.
     */
    protected PriorityDateData mPriorityData;
    /**
     * Holds an ISO code only after the country picker was used in this dialog. While null, saving
     * keeps the record's stored country code.
     */
    private String mCountryCode;
    /**
     * The navigation arrow closes the dialog without saving anything.
     */
    private View.OnClickListener mCancelNavigationListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            dismiss();
        }
    };

    private void launchDatepicker()
    {
        DatePickerFragment mDatePickerFragment = DatePickerFragment.newInstance(new DatePickerFragment.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
            {
                // DatePicker months are zero-based, so one is added. For example, month 0, day 5,
                // year 2015 gives "1/5/2015".
                mDatePickerButtonView.setText(month + 1 + "/" + dayOfMonth + "/" + year);
                // Focusing the field may have raised the keyboard, so it is hidden once a date is
                // chosen.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDatePickerButtonView.getWindowToken(), 0);
            }
        });
        mDatePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    private void launchCountryselector()
    {
        CountryPickerCallbacks callbacks = new CountryPickerCallbacks()
        {
            @Override
            public void onCountrySelected(Country country, int flagResId)
            {
                mCountryCode = country.getIsoCode();
                // The field shows the ISO code rather than a country name, and that text is what
                // validateData checks and the save step stores as the passport country.
                mCountryPickerView.setText(country.getIsoCode());
            }
        };

        CountryPickerDialog countryPickerDialog = new CountryPickerDialog(getContext(), callbacks);
        countryPickerDialog.show();
    }

    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            // Only action_add saves. Every item, including any other, returns true, so the click
            // is always reported as handled.
            switch (item.getItemId())
            {
                case R.id.action_add:
                    addCaseButtonClickHandler();
                    return true;
            }
            return true;
        }
    };

    /**
     * Passing the record through the arguments lets the fragment manager recreate the dialog with
     * the same record.
     */
    public static DialogEditPriority newInstance(PriorityDateData data)
    {
        DialogEditPriority fragment = new DialogEditPriority();
        Bundle bundle = createBundle(data);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected static Bundle createBundle(
            PriorityDateData data)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable(USCISBundleTags.PRIORITY_DATE_DATA.name(), data);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mPriorityData = bundle.getParcelable(USCISBundleTags.PRIORITY_DATE_DATA.name());
        }
        // Applies a custom dialog theme without the platform title bar; the toolbar carries the
        // title instead.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeRedSlideup);
        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.EDIT_PD_SCREEN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Uses the same key as the arguments.
        outState.putParcelable(USCISBundleTags.PRIORITY_DATE_DATA.name(), mPriorityData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_fragment_add_pd, container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mDialogToolBar = (Toolbar) view.findViewById(R.id.dialog_toolbar);
        mDatePickerButtonView = (AppCompatEditText) view.findViewById(R.id.dialog_fragment_add_pd_date_picker);
        // Both a focus listener and a click listener open the picker. A tap on an unfocused field
        // gives it focus, and a tap on an already focused field arrives as a click.
        mDatePickerButtonView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    launchDatepicker();
                }
            }
        });
        mDatePickerButtonView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchDatepicker();
            }
        });

        mCountryPickerView = (AppCompatEditText) view.findViewById(R.id.dialog_fragment_add_pd_country);
        mCountryPickerView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    launchCountryselector();
                }
            }
        });
        mCountryPickerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchCountryselector();
            }
        });

        // The adapters must exist before the radio listener can fire, which happens at the latest
        // in initializeData.
        empAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.emp_based_array, android.R.layout.simple_spinner_item);
        famAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.fam_based_array, android.R.layout.simple_spinner_item);

        mRadioGroup = (RadioGroup) view.findViewById(R.id.dialog_fragment_radio_group);
        // The listener uses mCaseSpinner, which is assigned further down. It is still set before
        // initializeData checks a button, so it exists when the listener first runs.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.dialog_fragment_add_pd_emp:
                        empAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mCaseSpinner.setAdapter(empAdapter);
                        break;
                    case R.id.dialog_fragment_add_pd_fam:
                        famAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mCaseSpinner.setAdapter(famAdapter);
                        break;
                }
            }
        });

        mCaseSpinner = (Spinner) view.findViewById(R.id.dialog_fragment_add_pd_spinner);
        mDialogToolBar.setTitle("Visa Bulletin");
        mDialogToolBar.setNavigationIcon(R.drawable.ic_navigation_arrow_back_white_24dp);
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);
        mDialogToolBar.inflateMenu(R.menu.add_case_action_menu);
        mDialogToolBar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        // Runs last because it needs every view, both adapters and the radio listener in place.
        initializeData();
    }

    private void initializeData()
    {
        mDatePickerButtonView.setText(mPriorityData.getPriorityDate());
        mCountryPickerView.setText(mPriorityData.getPassportCountry());
        // Any main category other than "Employment", compared ignoring case, is shown as
        // family-based. Checking the button fires the listener, which installs the matching
        // adapter before setSelection picks a position in it. getPosition returns -1 when the
        // stored subcategory is not in the array.
        if (mPriorityData.getMainCategory().equalsIgnoreCase("Employment"))
        {
            mRadioGroup.check(R.id.dialog_fragment_add_pd_emp);
            mCaseSpinner.setSelection(empAdapter.getPosition(mPriorityData.getSubCategory()));
        } else
        {
            mRadioGroup.check(R.id.dialog_fragment_add_pd_fam);
            mCaseSpinner.setSelection(famAdapter.getPosition(mPriorityData.getSubCategory()));
        }
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mCaseDataChangeNotifier = (USCISDataChangeNotifier) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement USCISDataChangeNotifier.");
        }
    }

    private void addCaseButtonClickHandler()
    {
        if (validateData())
        {
            // Saving resets both the upload status and the add timestamp, as well as setting the
            // update timestamp.
            mPriorityData.setUploadStatus(UploadStatus.NOT_UPLOADED.name());
            mPriorityData.setAddTimeStamp(USCISDateUtil.getCurrentTimestamp());
            // Stores "Employment" or "Other". initializeData reads any value that is not
            // "Employment" as family-based, so an edited record reopens with the same button
            // checked.
            mPriorityData.setMainCategory((mRadioGroup.getCheckedRadioButtonId() == R.id.dialog_fragment_add_pd_emp) ? "Employment" : "Other");
            mPriorityData.setSubCategory(mCaseSpinner.getSelectedItem().toString());
            mPriorityData.setUpdateTimeStamp(USCISDateUtil.getCurrentTimestamp());
            mPriorityData.setPassportCountry(mCountryPickerView.getText().toString());
            // The country code is only overwritten when the picker was used during this edit.
            if (mCountryCode != null)
            {
                mPriorityData.setPassportCountryCode(mCountryCode);
            }
            mPriorityData.setPriorityDate(mDatePickerButtonView.getText().toString());
            // The cells are read again for the edited category, country and date, as
            // DialogAddPriority does, so the next refresh compares against them.
            VisaBulletinData visaBulletinData = ((USCISDataSource) getActivity()).getVisaBulletinData();
            mPriorityData.setCurrentDate(PDAlertUtil.getVisaBulletinDate(mPriorityData, visaBulletinData.getCurrentBulletin()));
            mPriorityData.setUpcomingDate(PDAlertUtil.getVisaBulletinDate(mPriorityData, visaBulletinData.getUpcomingBulletin()));

            DatabaseHandler dbHandler = new DatabaseHandler(getActivity());
            dbHandler.updatePriorityData(mPriorityData);

            mCaseDataChangeNotifier.notifyPDUpdated(mPriorityData);
            // A result dialog found by its tag is closed, so it does not stay on screen after the
            // record changes.
            DialogFragment resultDialog = (DialogPDResult) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(USCISFragmentTags.PD_RESULT_FRAGMENT.name());
            if (resultDialog != null)
                resultDialog.dismiss();
            this.dismiss();
        }
    }

    /**
     * The checks run in order: country, then date, then case type. Only the first failure shows a
     * toast. Spinner position 0 is rejected as "not selected", so the first array entry can never
     * be saved.
     */
    private boolean validateData()
    {
        boolean result = true;
        if (StringUtils.isEmpty(mCountryPickerView.getText()))
        {
            DialogHelper.showToastMessage(getActivity(), "Passport Country not selected!", Toast.LENGTH_SHORT);
            result = false;
        } else if (StringUtils.isEmpty(mDatePickerButtonView.getText()))
        {
            DialogHelper.showToastMessage(getActivity(), "Priority date not entered!", Toast.LENGTH_SHORT);
            result = false;
        } else if (mCaseSpinner.getSelectedItemPosition() == 0)
        {
            DialogHelper.showToastMessage(getActivity(), "Case type not selected!", Toast.LENGTH_SHORT);
            result = false;
        }
        return result;
    }
}
