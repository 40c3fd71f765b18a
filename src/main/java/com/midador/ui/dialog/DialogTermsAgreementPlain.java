/*
 * A dialog fragment that reads the terms-of-use HTML file from the app assets and renders it as
 * styled text with tappable links in a custom-font text view. Its toolbar's close icon is the one
 * control offered, and it dismisses the dialog. It keeps no arguments or saved state, so each view
 * creation reads the asset afresh.
 */
package com.midador.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.https.IOUtil;
import com.midador.ui.component.USCISCustomFontTextView;

/**
 * A Dialog displaying the Terms of Use Document for the USCISApp.
 */
public class DialogTermsAgreementPlain extends DialogFragment{

    private Toolbar mDialogToolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the window is built; the layout's toolbar replaces the window title.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeRedSlideup);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_terms_use_plain, container, false);
        mDialogToolBar = (Toolbar) view.findViewById(R.id.dialog_toolbar);
        mDialogToolBar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);


        // Get the TextView for displaying the terms of use
        USCISCustomFontTextView termsAgreementText = (USCISCustomFontTextView)view.findViewById(R.id.dialog_terms_use_text);

        // Obtain the terms of use document from the assets
        String content = null;
        try {
            // Any failure while opening or reading the asset is caught silently, and content stays
            // null.
            content = IOUtil.readFully(getContext().getAssets().open("terms_conditions1.0.htm"));
        } catch (Exception e) {
        }

        // Display the styled HTML text in the TextView with clickable links
        termsAgreementText.setText(Html.fromHtml(content));
        // Without this movement method, links in the rendered HTML would show but not react to
        // taps.
        termsAgreementText.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    /*****************
     * Listeners
     ****************/
    private View.OnClickListener mCancelNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogTermsAgreementPlain.this.dismiss();
        }
    };

}
