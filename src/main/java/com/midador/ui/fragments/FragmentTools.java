/*
 * Builds the tools screen, a list of text rows that each open WebViewActivity on a fixed web
 * address. Every click first logs the row's label to analytics, then passes the address as an
 * intent extra. Two rows from the layout are hidden and get no handler.
 */
package com.midador.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.WebViewActivity;
import com.midador.helper.USCISBundleTags;

public class FragmentTools extends Fragment {

	/**
	 * Empty public constructor so the framework can recreate the fragment.
	 */
	public FragmentTools() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflated without attaching, because the fragment manager adds the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_tools, container, false);
		
		((TextView) rootView.findViewById(R.id.processingtime_text)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.TOOLS_SCREEN, "Proccesing Time");
				// The extra key is the name string of the URL enum constant, so the receiving
				// activity must read the address under that same name.
				Intent i = new Intent(getContext(), WebViewActivity.class);
				i.putExtra(USCISBundleTags.URL.name(), "https://egov.uscis.gov/cris/processTimesDisplayInit.do");
				startActivity(i);
			}
		});
		((TextView) rootView.findViewById(R.id.make_appointments)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.TOOLS_SCREEN, "Make Appointments");
				Intent i = new Intent(getContext(), WebViewActivity.class);
				// Same flow as the row above, with a different address and analytics label.
				i.putExtra(USCISBundleTags.URL.name(), "https://infopass.uscis.gov/");
				startActivity(i);
			}
		});
		((TextView) rootView.findViewById(R.id.case_inquiry)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.TOOLS_SCREEN, "Case Inquiry");
				Intent i = new Intent(getContext(), WebViewActivity.class);
				i.putExtra(USCISBundleTags.URL.name(), "https://egov.uscis.gov/e-Request/Intro.do");
				startActivity(i);
			}
		});
		((TextView) rootView.findViewById(R.id.office_locations)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.TOOLS_SCREEN, "Office Locations");
				Intent i = new Intent(getContext(), WebViewActivity.class);
				i.putExtra(USCISBundleTags.URL.name(), "https://egov.uscis.gov/crisgwi/go?action=offices");
				startActivity(i);
			}
		});
		((TextView) rootView.findViewById(R.id.change_address)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.TOOLS_SCREEN, "Change Address");
				Intent i = new Intent(getContext(), WebViewActivity.class);
				i.putExtra(USCISBundleTags.URL.name(), "https://egov.uscis.gov/coa/displayCOAForm.do");
				startActivity(i);
			}
		});

		// Both views are looked up only to be hidden unconditionally. GONE also frees their layout
		// space, and no click handlers are set on them.
		TextView trackItt = (TextView) rootView.findViewById(R.id.trackitt);
		TextView forumAccess = (TextView) rootView.findViewById(R.id.murthy_forum);
		trackItt.setVisibility(View.GONE);
		forumAccess.setVisibility(View.GONE);

		// Logged on every view creation, including recreation.
		AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.TOOLS_SCREEN);

		return rootView;
	}
}
