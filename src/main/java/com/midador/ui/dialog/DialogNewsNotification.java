/*
 * Shows a small, untitled dialog with a heading, a detail message and an OK button that dismisses
 * it. newInstance packs both strings into the fragment arguments, onCreate reads them back into
 * fields, and onCreateDialog builds the dialog from a layout and fills the two text views from
 * those fields. Because the framework keeps fragment arguments across recreation, the same text is
 * shown again after a rotation.
 */
package com.midador.ui.dialog;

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

public class DialogNewsNotification extends DialogFragment {

    private Button mOkButton;
    private TextView mDialogHeaderTextView;
    private TextView mDialogDetailTextView;
    private String mHeadingText;
    private String mDetailText;
    private View.OnClickListener okButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Use this factory rather than the constructor so the texts travel in the arguments and
     * survive recreation.
     */
    public static DialogNewsNotification newInstance(String header, String detail) {
        DialogNewsNotification fragment = new DialogNewsNotification();
        Bundle args = createBundle(header, detail);
        fragment.setArguments(args);
        return fragment;
    }

    protected static Bundle createBundle(String header, String detail) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_TAGS.HEADER_TEXT, header);
        args.putString(BUNDLE_TAGS.DETAIL_TEXT, detail);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments both fields stay null and the two text views are left with empty text.
        if (args != null) {
            mHeadingText = args.getString(BUNDLE_TAGS.HEADER_TEXT);
            mDetailText = args.getString(BUNDLE_TAGS.DETAIL_TEXT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // the request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_news_notification);
        mOkButton = (Button) dialog.findViewById(R.id.notification_button);
        mDialogHeaderTextView = (TextView) dialog.findViewById(R.id.dialog_header_text);
        mDialogDetailTextView = (TextView) dialog.findViewById(R.id.dialog_message_text);
        mOkButton.setOnClickListener(okButtonListener);
        mDialogHeaderTextView.setText(mHeadingText);
        mDialogDetailTextView.setText(mDetailText);
        // A transparent window background lets the layout's own shape show through, instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Argument keys shared by createBundle and onCreate; the two must match exactly for the texts
     * to be found.
     */
    protected static class BUNDLE_TAGS {
        public static final String HEADER_TEXT = "HeaderText";
        public static final String DETAIL_TEXT = "detailText";
    }

}
