/*
 * Checks four news feeds and posts a notification when a feed's newest item title changes. Each
 * start of this IntentService launches one LocalGetRSSFeedTask per feed, as long as the news
 * preference is on. Each task compares the first item's title with the title last stored under its
 * own preference key. A shared NEWS_FIRST_TIME flag, true by default, blocks notifications until
 * the travel warning feed records a new title; titles are still stored in the meantime.
 */
package com.midador.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.midador.helper.AsyncTaskResult;
import com.midador.helper.NotificationHelper;
import com.midador.news.FeedItem;
import com.midador.news.NewsHelper;
import com.midador.ui.task.GetRSSFeedTask;
import com.midador.helper.USCISPreferencesKey;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class USCISNewsService extends IntentService {

    public USCISNewsService() {
        super("USCISNewsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d("USCISApp", "starting USCISNewsService service");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference defaults to true; when off, no feed is fetched at all.
        boolean interestedInUSCISNews = settings.getBoolean(USCISPreferencesKey.NEWS_NOTIFICATION_KEY,true);

        if (interestedInUSCISNews) {
            executeTask();
        }

    }

    private void executeTask() {
        // Each task carries its own preference key, heading and feed URL, so the four feeds keep
        // separate last-seen titles.
        new LocalGetRSSFeedTask(getApplicationContext(), USCISPreferencesKey.USCIS_NEWS, NewsHelper.USCIS_NEWS, "https://www.uscis.gov/rss.xml/11784")
                .execute("https://www.uscis.gov/rss.xml/11784");
        new LocalGetRSSFeedTask(getApplicationContext(), USCISPreferencesKey.USCIS_FORM_UPDATE_NEWS, NewsHelper.USCIS_FORM, "https://www.uscis.gov/rss.xml/11936")
                .execute("https://www.uscis.gov/rss.xml/11936");
        new LocalGetRSSFeedTask(getApplicationContext(), USCISPreferencesKey.USCIS_TRAVEL_ALERT, NewsHelper.TRAVEL_ALERT, "https://travel.state.gov/_res/rss/TAs.xml#.html")
                .execute("https://travel.state.gov/_res/rss/TAs.xml#.html");
        new LocalGetRSSFeedTask(getApplicationContext(), USCISPreferencesKey.USCIS_TRAVEL_WARNING, NewsHelper.TRAVEL_WARNING, "https://travel.state.gov/_res/rss/TWs.xml#.html")
                .execute("https://travel.state.gov/_res/rss/TWs.xml#.html");
    }


    /**
     * As an inner class it reads preferences through the enclosing service's application context.
     */
    private class LocalGetRSSFeedTask extends GetRSSFeedTask {

        private Context mContext;
        private String mNewsKeyName;
        private String mHeading;
        private String mFeedURL;

        public LocalGetRSSFeedTask(Context context, String newsKeyName, String heading, String feedURL) {
            this.mContext = context;
            this.mNewsKeyName = newsKeyName;
            this.mHeading = heading;
            this.mFeedURL = feedURL;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult result) {
            super.onPostExecute(result);

            // Only a result with no error and a non-empty list is considered, and only
            // feeds.get(0) is compared.
            if (result.getError() == null &&
                    CollectionUtils.isNotEmpty((ArrayList<FeedItem>)result.getResult())) {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(USCISNewsService.this.getApplicationContext());
                ArrayList<FeedItem> feeds = (ArrayList<FeedItem>)result.getResult();
                if (CollectionUtils.isNotEmpty(feeds)) {
                    FeedItem feedItem = feeds.get(0);
                    final String newTitle = feedItem.getTitle();
                    final String lastNewsTitle = settings.getString(mNewsKeyName, "");
                    // Titles are compared ignoring case, so a change only in letter case is not
                    // treated as new. An empty stored title, as on the first run, always differs
                    // from a non-empty new one.
                    if (StringUtils.isNotEmpty(newTitle) && !newTitle.equalsIgnoreCase(lastNewsTitle)) {
                        // While NEWS_FIRST_TIME is still true, the new title is recorded without
                        // any notification.
                        if (!isFirstTimeNews()) {
                            NotificationHelper.sendNewsNotification(mContext, mHeading, newTitle, feeds, mFeedURL);
                        }
                        //first-time mode ends once the travel warning feed has a new title
                        if (mNewsKeyName.equalsIgnoreCase(USCISPreferencesKey.USCIS_TRAVEL_WARNING)) {
                            // Feeds whose results are handled after this reset can notify on the
                            // same pass.
                            resetFirstTime();
                        }
                        // commit() writes the title before returning, so the next run compares
                        // against it.
                        settings.edit().putString(mNewsKeyName, newTitle).commit();
                    } else if (StringUtils.isEmpty(lastNewsTitle) && StringUtils.isNotEmpty(newTitle)) {
                        settings.edit().putString(mNewsKeyName, newTitle).commit();
                    }
                }
            }
        }

        private boolean isFirstTimeNews() {
            return PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean(USCISPreferencesKey.NEWS_FIRST_TIME, true);
        }

        private void resetFirstTime() {
            PreferenceManager.getDefaultSharedPreferences(USCISNewsService.this.getApplicationContext()).edit()
                    .putBoolean(USCISPreferencesKey.NEWS_FIRST_TIME, false).apply();
        }
    }
}
