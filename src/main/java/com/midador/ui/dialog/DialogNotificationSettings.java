/*
 * Lets the user choose what case notifications they want, with three radio groups for type,
 * country and date range, each saved as a small integer in the default shared preferences.
 * onCreateView reads the stored values, defaulting each to 1 when nothing is stored. It applies
 * one asset typeface to every radio button, attaches listeners that write the chosen value
 * straight back with apply(), and then checks the button that matches each stored value. The
 * toolbar's back arrow only dismisses the dialog, since every change is saved as soon as it is
 * made.
 */
package com.midador.ui.dialog;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.DialogHelper;
import com.midador.helper.USCISPreferencesKey;

public class DialogNotificationSettings extends DialogFragment {

    private Toolbar mDialogToolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeRedSlideup);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.dialog_notification_settings, container, false);
        mDialogToolBar = (Toolbar) view.findViewById(R.id.dialog_toolbar);
        mDialogToolBar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Stored codes: type 0 is any case and 1 is specific, country 0 is all and 1 is specific,
        // date range 0 is any, 1 is three days and 2 is thirty days.
        int type = sharedPreferences.getInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_TYPE, 1);
        int ctry = sharedPreferences.getInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_COUNTRY, 1);
        int dateRange = sharedPreferences.getInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_DATE_RANGE, 1);
        final RadioGroup typeRadioGrp = (RadioGroup) view.findViewById(R.id.fragment_settings_radio_group_type);
        // The font file is loaded once and shared by all three groups; children that are not
        // RadioButtons keep their own font.
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "klavika_regular.otf");
        int count = typeRadioGrp.getChildCount();
        for (int i = 0; i < count; i++) {
            View o = typeRadioGrp.getChildAt(i);
            if (o instanceof RadioButton) {
                ((RadioButton) o).setTypeface(typeface);
            }
        }
        // Each selection is written immediately with apply(), which saves asynchronously, so there
        // is no separate save step.
        typeRadioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fragment_settings_type_any:
                        sharedPreferences.edit().putInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_TYPE, 0).apply();
                        // Choosing any case type also shows a short toast.
                        DialogHelper.showToastMessage(getContext(), "This will send you lot of irrelevant case updates", Toast.LENGTH_SHORT);
                        break;
                    case R.id.fragment_settings_type_specific:
                        sharedPreferences.edit().putInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_TYPE, 1).apply();
                        break;
                }
            }
        });

        final RadioGroup ctryGrp = (RadioGroup) view.findViewById(R.id.fragment_settings_radio_group_ctry);
        count = ctryGrp.getChildCount();
        for (int i = 0; i < count; i++) {
            View o = ctryGrp.getChildAt(i);
            if (o instanceof RadioButton) {
                ((RadioButton) o).setTypeface(typeface);
            }
        }
        ctryGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fragment_settings_ctry_all:
                        sharedPreferences.edit().putInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_COUNTRY, 0).apply();
                        break;
                    case R.id.fragment_settings_ctry_specific:
                        sharedPreferences.edit().putInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_COUNTRY, 1).apply();
                        break;
                }
            }
        });

        final RadioGroup dateRangeGrp = (RadioGroup) view.findViewById(R.id.fragment_settings_group_date_range);
        count = dateRangeGrp.getChildCount();
        for (int i = 0; i < count; i++) {
            View o = dateRangeGrp.getChildAt(i);
            if (o instanceof RadioButton) {
                ((RadioButton) o).setTypeface(typeface);
            }
        }
        dateRangeGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.notification_settings_date_range_any:
                        sharedPreferences.edit().putInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_DATE_RANGE, 0).apply();
                        break;
                    case R.id.notification_settings_date_range_3_days:
                        sharedPreferences.edit().putInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_DATE_RANGE, 1).apply();
                        break;
                    case R.id.notification_settings_date_range_30_days:
                        sharedPreferences.edit().putInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_DATE_RANGE, 2).apply();
                        break;
                }
            }
        });
        // The listeners are already attached, so a check call that changes the selection fires
        // them; this rewrites the same stored value and, when type is 0, shows the toast as the
        // dialog opens.
        if (type == 0) {
            typeRadioGrp.check(R.id.fragment_settings_type_any);
        } else {
            typeRadioGrp.check(R.id.fragment_settings_type_specific);
        }

        // Any country value other than 0, including the default 1, selects the specific option.
        if (ctry == 0) {
            ctryGrp.check(R.id.fragment_settings_ctry_all);
        } else {
            ctryGrp.check(R.id.fragment_settings_ctry_specific);
        }

        // Any value other than 0 or 1 falls through to thirty days; for example, a stored 2 checks
        // the thirty-day button.
        if (dateRange == 0) {
            dateRangeGrp.check(R.id.notification_settings_date_range_any);
        } else if (dateRange == 1) {
            dateRangeGrp.check(R.id.notification_settings_date_range_3_days);
        } else {
            dateRangeGrp.check(R.id.notification_settings_date_range_30_days);
        }

        return view;
    }

    /**
     * The toolbar's back arrow closes the dialog without reverting anything, since each choice was
     * saved when it was made.
     */
    private View.OnClickListener mCancelNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
