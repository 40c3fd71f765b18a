/*
 * Shows a full-screen, untitled landing prompt that invites the user to add their first case or
 * put it off. Tapping add case logs the click and opens the add-case dialog on top, leaving this
 * one showing. Tapping later logs the click and dismisses it. Every dismissal, however it happens,
 * asks the host activity to open its navigation drawer through the callback captured when the
 * fragment is attached.
 */
package com.midador.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.USCISFragmentTags;

/**
 * The host activity must implement DrawerOpenNotifier, or attaching this fragment fails.
 */
public class DialogInitialAdd extends DialogFragment {

    private TextView mAddCase;
    private TextView mDoLater;
    private DrawerOpenNotifier mDrawerOpenNotifier;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove the default title
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogFullThemeRedOneSlide);
        // The landing screen view is recorded once per fragment creation, not per view inflation.
        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.LANDING_ADD_SCREEN);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is done here, before any view exists, so a host without the interface fails
            // immediately and onDismiss can rely on the field being set.
            mDrawerOpenNotifier = (DrawerOpenNotifier) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DrawerOpenNotifier.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.add_splash_fragment,
                container, false);
        mAddCase = (TextView) view.findViewById(R.id.add_splash_addcase);
        mAddCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.LANDING_ADD_SCREEN, "Add Case");
                FragmentTransaction ft =
                        getActivity().getSupportFragmentManager().beginTransaction();
                DialogAddCase dialogAddCase = new DialogAddCase();

                // The tag from the shared fragment-tag enum lets other code find the add-case
                // dialog by name; this dialog stays underneath it.
                dialogAddCase.show(ft, USCISFragmentTags.FRAGMENT_ADD.name());
            }
        });

        mDoLater = (TextView) view.findViewById(R.id.add_splash_later);
        mDoLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.LANDING_ADD_SCREEN, "I Will do later");
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs after any dismissal, including the later button and a back press, so the
        // drawer opens whichever way the prompt closes.
        mDrawerOpenNotifier.openDrawer();
    }

    /**
     * Callback the host implements so this dialog can open the drawer without knowing the
     * activity's type.
     */
    public interface DrawerOpenNotifier {
        void openDrawer();
    }
}
