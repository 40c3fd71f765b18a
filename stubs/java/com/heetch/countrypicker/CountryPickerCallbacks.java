/*
 * Stand-in for the heetch country picker (com.heetch.countrypicker), which no registry reached
 * here serves: told of the country picked in a CountryPickerDialog.
 */
package com.heetch.countrypicker;

public interface CountryPickerCallbacks {
    void onCountrySelected(Country country, int flagResId);
}
