/*
 * Immutable pair of a bulletin URL and its title, both fixed by the constructor.
 */
package com.midador.data.api;

public class VisaBulletinURLDataApi {
    private String mURL;
    private String mTitle;

    public VisaBulletinURLDataApi(String URL, String title) {
        this.mURL = URL;
        this.mTitle = title;
    }

    public String getURL() {
        return mURL;
    }

    public String getTitle() {
        return mTitle;
    }
}
