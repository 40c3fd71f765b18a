package com.midador.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /* Listener notified when a date is picked */
    private OnDateSetListener mCallback;

    public interface OnDateSetListener {
        public void onDateSet(DatePicker view, int year, int month, int day);
    }

    /**
     * The listener lives only in a field, not in the arguments. Any instance not built here has it
     * null, and picks are then ignored.
     */
    public static DatePickerFragment newInstance(OnDateSetListener onDateListener) {
        DatePickerFragment frg = new DatePickerFragment();
        frg.mCallback = onDateListener;
        return frg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), which is the convention DatePickerDialog
        // expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * Called by the dialog when the user picks a date. The month is zero-based. With no listener
     * set, the pick is dropped.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (mCallback != null) {
            mCallback.onDateSet(view, year, month, day);
        }
    }
}
