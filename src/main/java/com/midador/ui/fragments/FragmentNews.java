/*
 * Offers five news sources as text views and shows the chosen feed in a dialog. Each tap logs the
 * button under the news screen name, then takes a fixed position of NewsHelper.getNewsItems(),
 * positions 3 through 7, and passes it to showNewsFeed. showNewsFeed runs a GetRSSFeedTask on that
 * item's feed URL and shows a progress dialog while it loads. Afterwards it shows a toast for an
 * empty feed, an error dialog for a failed fetch, or a DialogFragmentNewsFeed listing the items.
 */
package com.midador.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.DialogHelper;
import com.midador.news.FeedItem;
import com.midador.news.NavigationDrawerItem;
import com.midador.news.NewsHelper;
import com.midador.ui.dialog.DialogFragmentNewsFeed;
import com.midador.ui.task.GetRSSFeedTask;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class FragmentNews extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_news, container, false);
        TextView mUscisLastNewsTextView = (TextView) root.findViewById(R.id.latest_uscis_news);
        mUscisLastNewsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.NEW_NEWS_SCREEN, NewsHelper.USCIS_NEWS);
                // Positions 3 to 7 of the shared list are tied to these five views. Reordering
                // that list changes which feed each view opens, and a list shorter than eight
                // items makes these taps throw IndexOutOfBoundsException.
                showNewsFeed((NavigationDrawerItem) NewsHelper.getNewsItems().get(3));
            }
        });
        TextView mNationalFormUpdateTextview = (TextView) root.findViewById(R.id.form_update);
        mNationalFormUpdateTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.NEW_NEWS_SCREEN, NewsHelper.USCIS_FORM);
                showNewsFeed((NavigationDrawerItem) NewsHelper.getNewsItems().get(4));
            }
        });
        TextView mUscisGoogleNewsTextView = (TextView) root.findViewById(R.id.google_uscis_news);
        mUscisGoogleNewsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.NEW_NEWS_SCREEN, NewsHelper.GOOGLE_USCIS);
                showNewsFeed((NavigationDrawerItem) NewsHelper.getNewsItems().get(5));

            }
        });
        TextView mImmigrationGoogleNewsTextView = (TextView) root.findViewById(R.id.immigration);
        mImmigrationGoogleNewsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.NEW_NEWS_SCREEN, NewsHelper.GOOGLE_IMMIGRATION);
                showNewsFeed((NavigationDrawerItem) NewsHelper.getNewsItems().get(6));
            }
        });

        TextView mGreenCardGoogleNewsTextView = (TextView) root.findViewById(R.id.green_card);
        mGreenCardGoogleNewsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.NEW_NEWS_SCREEN, NewsHelper.GOOGLE_GREEN_CARD);
                showNewsFeed((NavigationDrawerItem) NewsHelper.getNewsItems().get(7));
            }
        });
        // Logged each time the view is created, not on each resume.
        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.NEW_NEWS_SCREEN);
        return root;
    }

    private void showNewsFeed(final NavigationDrawerItem mDrawerItem) {
        // The anonymous subclass leaves the fetch to GetRSSFeedTask and adds the UI steps around
        // it. It captures mDrawerItem, which is why that parameter is final.
        AsyncTask<String, Void, AsyncTaskResult<ArrayList<FeedItem>>> getRSSFeedTask =
                new GetRSSFeedTask() {
                    // Runs on the main thread before the fetch, so the progress dialog is up while
                    // the feed loads.
                    protected void onPreExecute() {
                        super.onPreExecute();
                        //show progress bar
                        DialogHelper.showProgressDialog(getString(R.string.latest_news), getFragmentManager());
                    }

                    @Override
                    protected void onPostExecute(AsyncTaskResult<ArrayList<FeedItem>> result) {
                        super.onPostExecute(result);
                        // A screen that was left meanwhile has nothing to show the result in.
                        if (!isAdded()) {
                            return;
                        }
                        //dismiss progress bar
                        DialogHelper.dismissProgressDialog(getFragmentManager(), ((AppCompatActivity)getActivity()));
                        // An error takes precedence over any result: a non-null error shows its
                        // localized message in a dialog. Otherwise, an empty or null list gives
                        // the no-news toast.
                        if(result.getError() == null) {
                            if(CollectionUtils.isEmpty(result.getResult())) {
                                DialogHelper.showToastMessage(getContext(), getString(R.string.no_news), Toast.LENGTH_SHORT);
                            } else {
                                ArrayList<FeedItem> feedItems = result.getResult();
                                if(CollectionUtils.isNotEmpty(feedItems)) {
                                    // Records on the drawer item how many entries the feed
                                    // returned before the item is passed to the dialog; 12 items,
                                    // for example, set the count to 12.
                                    mDrawerItem.setCount(feedItems.size());
                                }
                                DialogFragmentNewsFeed frg = DialogFragmentNewsFeed.newInstance(feedItems, mDrawerItem);
                                // Shown through the activity's fragment manager with no tag.
                                FragmentTransaction ft =  getActivity().getSupportFragmentManager().beginTransaction();
                                frg.show(ft, null);
                            }
                        } else {
                            DialogHelper.showErrorMessageDialog(getString(R.string.network_problem), result.getError().getLocalizedMessage(), getFragmentManager());
                        }
                    }
                };
        // The feed URL is the task's only argument, and the result comes back in onPostExecute.
        getRSSFeedTask.execute(mDrawerItem.getNewsFeedURL());
    }

}
