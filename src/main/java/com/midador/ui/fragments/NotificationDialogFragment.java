/*
 * Shows a dialog with a heading, a detail text and an OK button that dismisses it. The two strings
 * travel in the arguments Bundle built by newInstance, are copied into fields in onCreate and
 * written back in onSaveInstanceState. onCreateDialog then prefers any saved state over those
 * fields before putting the text on the inflated views.
 */
package com.midador.ui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.veldebex.immigration.uscis.casestatus.R;

/**
 * A {@link DialogFragment} that shows a notification with a header, a detail text and an OK button.
 */
public class NotificationDialogFragment extends DialogFragment {

    private String mHeadingText;
    private String mDetailText;
    private Button mOkButton;
    private TextView mDialogHeaderTextView;
    private TextView mDialogDetailTextView;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of NotificationDialogFragment.
     */
    public static NotificationDialogFragment newInstance(String headerText, String detailText) {
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        Bundle args = createBundle(headerText, detailText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keys must match the ones read in onCreate and onCreateDialog, so both go through
     * BUNDLE_TAGS.
     */
    protected static Bundle createBundle(String headerText, String detailText) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TAGS.HEADER_TEXT, headerText);
        bundle.putString(BUNDLE_TAGS.DETAIL_TEXT, detailText);
        return bundle;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so the text has to
     * arrive through the arguments and not through constructor parameters.
     */
    public NotificationDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields stay null, and the dialog's text views get null text.
        if (args != null) {
            mHeadingText = args.getString(BUNDLE_TAGS.HEADER_TEXT);
            mDetailText = args.getString(BUNDLE_TAGS.DETAIL_TEXT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_TAGS.HEADER_TEXT, mHeadingText);
        outState.putString(BUNDLE_TAGS.DETAIL_TEXT, mDetailText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // After recreation the saved strings overwrite whatever onCreate read; on first creation
        // the values from the arguments are kept.
        if (savedInstanceState != null) {
            mHeadingText = savedInstanceState.getString(BUNDLE_TAGS.HEADER_TEXT);
            mDetailText = savedInstanceState.getString(BUNDLE_TAGS.DETAIL_TEXT);
        }

        // Must come after requestFeature, because a window rejects feature requests once its
        // content is set.
        dialog.setContentView(R.layout.dialog_notification);
        mOkButton = (Button) dialog.findViewById(R.id.notification_button);
        mDialogHeaderTextView = (TextView) dialog.findViewById(R.id.dialog_header_text);
        mDialogDetailTextView = (TextView) dialog.findViewById(R.id.dialog_message_text);
        mOkButton.setOnClickListener(okButtonListener);
        mDialogHeaderTextView.setText(mHeadingText);
        mDialogDetailTextView.setText(mDetailText);

        // Replaces the default window background, so only the layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        return dialog;
    }

    private View.OnClickListener okButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // simply dismiss this fragment
            dismiss();
        }
    };

    /**
     * One set of keys serves both the arguments and the saved state.
     */
    protected static class BUNDLE_TAGS {

        public static final String HEADER_TEXT = "HeaderText";
        public static final String DETAIL_TEXT = "detailText";

    }

}
