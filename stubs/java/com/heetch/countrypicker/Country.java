/*
 * Stand-in for the heetch country picker (com.heetch.countrypicker), which no registry reached
 * here serves: a country by its ISO code.
 */
package com.heetch.countrypicker;

public class Country {
    private final String mIsoCode;

    public Country(String isoCode) {
        mIsoCode = isoCode;
    }

    public String getIsoCode() {
        return mIsoCode;
    }
}
