/*
 * Asks the user to rate the app in a small dialog with three buttons. onCreateDialog builds the
 * dialog from a layout with no title and a see-through window background, wires the buttons and
 * logs a screen view. Each button logs its click and then dismisses. Rate Now opens the store page
 * only when some activity can handle the market link, otherwise it shows a toast. Rate Never
 * writes a dontshowagain flag to the apprater preferences.
 */
package com.midador.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.DialogHelper;

import java.util.List;

public class DialogRateFragment extends DialogFragment {

    private static final String APP_PNAME = "com.veldebex.immigration.uscis.casestatus";

    private Button mRateNowButton, mRateLaterButton, mRateNeverButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // The title feature is requested before setContentView, because Window.requestFeature must
        // come before any content is added.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_rate_app);

        mRateNowButton = (Button) d.findViewById(R.id.rate_notification_now_button);
        mRateLaterButton = (Button) d.findViewById(R.id.rate_notification_later_button);
        mRateNeverButton = (Button) d.findViewById(R.id.rate_notification_never_button);

        mRateNowButton.setOnClickListener(rateNowButtonListener);
        mRateLaterButton.setOnClickListener(rateLaterButtonListener);
        mRateNeverButton.setOnClickListener(rateNeverButtonListener);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.RATE_SCREEN);
        return d;
    }

    private View.OnClickListener rateNowButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.RATE_SCREEN,"Rate Now");
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + APP_PNAME));
            // queryIntentActivities with no flags lists the activities able to open the link. An
            // empty list means none can, and startActivity would then throw
            // ActivityNotFoundException, so that case shows a toast instead.
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(rateIntent, 0);

            if (list != null && list.size() > 0) {
                // PLAYSTORE is installed
                getActivity().startActivity(rateIntent);
                dismiss();
            } else {
                // PlayStore is not installed
                DialogHelper.showToastMessage(getActivity(), "Google Play Store is not Installed", Toast.LENGTH_SHORT);
                dismiss();
            }
        }
    };

    /**
     * Later only logs and dismisses; it stores nothing.
     */
    private View.OnClickListener rateLaterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.RATE_SCREEN,"Rate Later");
            dismiss();
        }
    };

    private View.OnClickListener rateNeverButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.RATE_SCREEN,"Rate Never");
            // commit writes synchronously on the UI thread. This is the only place the flag is
            // set, and it is only ever set to true.
            SharedPreferences prefs = getContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }
            dismiss();
        }
    };
}
