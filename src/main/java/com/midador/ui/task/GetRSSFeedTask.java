/*
 * Downloads and parses the RSS feed named by the first argument on a background thread into a list
 * of feed items. Any failure comes back as a USCISException inside the result. No onPostExecute is
 * defined, so the result reaches callers only through an override or AsyncTask.get().
 */
package com.midador.ui.task;

import android.os.AsyncTask;

import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISException;
import com.midador.news.FeedItem;
import com.midador.news.RSSFeedParser;

import java.util.ArrayList;

public class GetRSSFeedTask extends AsyncTask<String, Void, AsyncTaskResult<ArrayList<FeedItem>>> {

    @Override
    protected AsyncTaskResult<ArrayList<FeedItem>> doInBackground(String... args) {
        ArrayList<FeedItem> rssFeeds = null;
        try {
            RSSFeedParser rssFeedParser = new RSSFeedParser();
            rssFeeds = rssFeedParser.parse(args[0]);
        } catch (Throwable t) {
            if (t instanceof USCISException) {
                return new AsyncTaskResult<>(null, (USCISException) t);
            } else {
                return new AsyncTaskResult<>(null, new USCISException(t.getMessage()));
            }
        }
        return new AsyncTaskResult<>(rssFeeds, null);
    }
}
