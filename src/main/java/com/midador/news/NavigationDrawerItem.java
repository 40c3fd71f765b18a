/*
 * Models a drawer entry whose identity is its feed name and URL, plus a mutable item count that is
 * shown as a counter when it is positive. It crosses component boundaries as a Parcelable and
 * carries the count along.
 */
package com.midador.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news feed in the drawer: its name, its URL and how many items it had when last fetched.
 * Two items are equal when their name and URL are.
 */
public class NavigationDrawerItem implements Parcelable {

    private final String newsFeedItemName;
    private final String newsFeedURL;
    /**
     * Not final and not part of equals or hashCode, so changing it keeps the item equal to copies
     * that hold other counts.
     */
    private int count;

    public NavigationDrawerItem(String newsFeedItemName, String newsFeedURL) {
        this.newsFeedItemName = newsFeedItemName;
        this.newsFeedURL = newsFeedURL;
    }

    protected NavigationDrawerItem(Parcel in) {
        this(in.readString(), in.readString());
        // Name and URL are read first, then the count, matching the order in writeToParcel.
        count = in.readInt();
    }

    public String getNewsFeedItemName() {
        return newsFeedItemName;
    }

    public String getNewsFeedURL() {
        return newsFeedURL;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * A negative count hides the counter just as zero does.
     */
    public boolean getCounterVisibility() {
        return count > 0;
    }

    public String getDisplayCount() {
        return String.valueOf(count);
    }

    @Override
    public boolean equals(Object o) {
        // Name and URL must be non-null because equals and hashCode call methods on them directly.
        // instanceof already rejects a null argument.
        if (!(o instanceof NavigationDrawerItem)) {
            return false;
        }
        NavigationDrawerItem other = (NavigationDrawerItem) o;
        return newsFeedItemName.equals(other.newsFeedItemName) && newsFeedURL.equals(other.newsFeedURL);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal items always hash alike.
        return 31 * newsFeedItemName.hashCode() + newsFeedURL.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsFeedItemName);
        dest.writeString(newsFeedURL);
        dest.writeInt(count);
    }

    public static final Creator<NavigationDrawerItem> CREATOR = new Creator<NavigationDrawerItem>() {
        @Override
        public NavigationDrawerItem createFromParcel(Parcel source) {
            return new NavigationDrawerItem(source);
        }

        @Override
        public NavigationDrawerItem[] newArray(int size) {
            return new NavigationDrawerItem[size];
        }
    };
}
