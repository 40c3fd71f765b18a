/*
 * Holds one feed entry as four immutable strings and carries it between Android components as a
 * Parcelable.
 */
package com.midador.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of an RSS feed. The description is HTML and never null.
 */
public class FeedItem implements Parcelable {

    private final String title;
    private final String link;
    private final String description;
    private final String pubDate;

    public FeedItem(String title, String link, String description, String pubDate) {
        this.title = title;
        this.link = link;
        // Null becomes an empty string, so getDescription never returns null. The other three
        // fields may still be null.
        this.description = description == null ? "" : description;
        this.pubDate = pubDate;
    }

    protected FeedItem(Parcel in) {
        // Reads the four strings in the exact order writeToParcel writes them, and changing one
        // order without the other swaps fields. Going through the main constructor also applies
        // the null-to-empty rule again.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getPubDate() {
        return pubDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
        dest.writeString(pubDate);
    }

    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel source) {
            return new FeedItem(source);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };
}
