package com.midador.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.USCISBundleTags;

/**
 * This is a progress fragment. It is nothing but a {@link DialogFragment} which uses a custom
 * layout (dialog_progress.xml) and shows as a progress to user to show activity in the background.
 * Use it to show any progress UI for longer operations (e.g. background API operations) invoked by
 * the fragment.
 * Also it traps Back button presses by user and consumes them so that nothing happens.
 * This class also have an instance of {@link ProgressBar} which can be accessed using getter.
 *
 */
public class USCISProgressFragment extends DialogFragment {

    // Contains instance reference of ProgressBar shown on this dialog
    private ProgressBar mProgressBar;

    /**
     * Use this factory method to create a new {@link USCISProgressFragment} instance.
     *
     * @param text the text to show on dialog (just below the progress)
     * @return a fully initialized {@link USCISProgressFragment} instance
     */
    public static USCISProgressFragment newInstance(String text) {
        // Build only through this factory; the message travels in the arguments bundle so it is
        // still there when the framework recreates the fragment.
        USCISProgressFragment fragment = new USCISProgressFragment();
        // Required arguments
        Bundle args = new Bundle();
        args.putString(USCISBundleTags.DIALOG_MESSAGE_TEXT.name(), text);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public USCISProgressFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_progress, container, false);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        // Set the progress message
        TextView title = (TextView) rootView.findViewById(R.id.dialog_progress_text);
        // getArguments() is null when the fragment was built with the plain constructor, so this
        // line depends on newInstance having been used.
        title.setText(getArguments().getString(USCISBundleTags.DIALOG_MESSAGE_TEXT.name()));
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before content is set, which DialogFragment does
        // only after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back so the dialog stays up; every other key is left
                // unhandled.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
        return dialog;
    }

    /**
     * Returns instance reference of ProgressBar shown on {@link USCISProgressFragment}.
     *
     * @return ProgressBar instance inside {@link USCISProgressFragment}
     */
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }
}
