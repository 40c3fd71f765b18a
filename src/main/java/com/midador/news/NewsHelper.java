/*
 * Defines the feed names as constants and builds the fixed drawer list that pairs each name with
 * its RSS URL.
 */
package com.midador.news;

import java.util.ArrayList;
import java.util.List;

/**
 * The news feeds the app reads. Their names are also the notification titles and the analytics
 * labels.
 */
public class NewsHelper {

    public static final String TRAVEL_ALERT = "Travel Alerts";
    public static final String TRAVEL_WARNING = "Travel Warnings";
    public static final String USCIS_NEWS = "USCIS News";
    public static final String USCIS_FORM = "USCIS Form Updates";
    public static final String GOOGLE_USCIS = "USCIS in the News";
    public static final String GOOGLE_IMMIGRATION = "Immigration News";
    public static final String GOOGLE_GREEN_CARD = "Green Card News";

    /**
     * The feeds in drawer order. FragmentNews reads indices 3 to 7, so the order is fixed.
     */
    public static List<NavigationDrawerItem> getNewsItems() {
        // Every call builds a new list with new items, so a count set on one caller's items does
        // not show in another's.
        List<NavigationDrawerItem> items = new ArrayList<>();
        items.add(new NavigationDrawerItem(TRAVEL_ALERT, "https://travel.state.gov/_res/rss/TAs.xml#.html"));
        items.add(new NavigationDrawerItem(TRAVEL_WARNING, "https://travel.state.gov/_res/rss/TWs.xml#.html"));
        // The only feed without a named constant. It sits at index 2, between the two travel feeds
        // and the USCIS feeds.
        items.add(new NavigationDrawerItem("Travel Advisories", "https://travel.state.gov/_res/rss/TAsTWs.xml#.html"));
        items.add(new NavigationDrawerItem(USCIS_NEWS, "https://www.uscis.gov/rss.xml/11784"));
        items.add(new NavigationDrawerItem(USCIS_FORM, "https://www.uscis.gov/rss.xml/11936"));
        // The entries from index 5 onward are Google News search feeds, and the q parameter of
        // each holds its search terms.
        items.add(new NavigationDrawerItem(GOOGLE_USCIS, "https://news.google.com/rss/search?q=uscis&hl=en-US&gl=US&ceid=US:en"));
        items.add(new NavigationDrawerItem(GOOGLE_IMMIGRATION, "https://news.google.com/rss/search?q=immigration&hl=en-US&gl=US&ceid=US:en"));
        items.add(new NavigationDrawerItem(GOOGLE_GREEN_CARD, "https://news.google.com/rss/search?q=green+card&hl=en-US&gl=US&ceid=US:en"));
        return items;
    }
}
