/*
 * Stand-in for the heetch country picker (com.heetch.countrypicker), which no registry reached
 * here serves: a dialog listing the countries (the ISO countries with their display names, sorted
 * by name) that reports the tapped one to its callbacks and closes. It holds no flag images, so
 * the flag resource id it reports is 0.
 */
package com.heetch.countrypicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryPickerDialog extends Dialog {

    public CountryPickerDialog(Context context, final CountryPickerCallbacks callbacks) {
        super(context);
        final List<String> names = new ArrayList<>();
        final List<String> isoCodes = new ArrayList<>();
        List<String> entries = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) {
            entries.add(new Locale("", iso).getDisplayCountry() + "\t" + iso);
        }
        Collections.sort(entries);
        for (String entry : entries) {
            names.add(entry.substring(0, entry.indexOf('\t')));
            isoCodes.add(entry.substring(entry.indexOf('\t') + 1));
        }
        setTitle("Select country");
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callbacks.onCountrySelected(new Country(isoCodes.get(position)), 0);
                dismiss();
            }
        });
        setContentView(listView);
    }
}
