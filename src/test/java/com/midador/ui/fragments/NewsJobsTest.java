/*
 * Drives the app's news features end to end under Robolectric. Each test reaches a screen by
 * clicking or by setting the pager, then checks views, toasts, started intents and posted
 * notifications. The openTab and openFeed helpers do the shared steps: select the news page, click
 * a feed button, and wait for the resulting fragment. StandIn.control calls change what the feeds
 * answer partway through a test, so later steps see different results than earlier ones and the
 * order of steps within a test matters. The daily check test calls the alarm receiver directly and
 * reads the news preferences to know when its first run is done.
 */
package com.midador.ui.fragments;

import static com.veldebex.immigration.uscis.casestatus.AppDriver.awaitFragment;
import static com.veldebex.immigration.uscis.casestatus.AppDriver.click;
import static com.veldebex.immigration.uscis.casestatus.AppDriver.item;
import static com.veldebex.immigration.uscis.casestatus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.midador.receiver.USCISNewsAlarmReceiver;
import com.midador.service.USCISNewsService;
import com.midador.ui.dialog.DialogFragmentNewsFeed;
import com.midador.ui.dialog.DialogNewsNotification;
import com.veldebex.immigration.uscis.casestatus.AppDriver;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.StandIn;
import com.veldebex.immigration.uscis.casestatus.USCISMainActivity;
import com.veldebex.immigration.uscis.casestatus.WebViewActivity;

import org.junit.Test;

import java.util.Collections;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The news jobs, each from the app's start against the stand-in feeds. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /**
     * Selects pager page 2 and returns the FragmentNews that awaitFragment finds there; callers
     * need it because the feed buttons live in its view.
     */
    private static FragmentNews openTab(USCISMainActivity main) {
        ((ViewPager) main.findViewById(R.id.fragment_view_pager_viewpager)).setCurrentItem(2);
        return awaitFragment(main, FragmentNews.class);
    }

    /**
     * Clicks one feed button in the news tab, then waits until a DialogFragmentNewsFeed is
     * attached to main before fetching it, so the caller's assertions run against a dialog whose
     * view already exists.
     */
    private static DialogFragmentNewsFeed openFeed(USCISMainActivity main, FragmentNews news, int buttonId) {
        click(news.getView().findViewById(buttonId));
        AppDriver.idleUntil("the feed", () -> AppDriver.fragment(main, DialogFragmentNewsFeed.class) != null);
        return awaitFragment(main, DialogFragmentNewsFeed.class);
    }

    /** News tab: each feed opens its items; an item opens its article; an empty feed and a failing one say so. */
    @Test
    public void newsTabFeeds() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        FragmentNews news = openTab(main);

        // Only the latest news feed is checked item by item; the other feeds further down are only
        // checked for a non-empty list.
        DialogFragmentNewsFeed feed = openFeed(main, news, R.id.latest_uscis_news);
        RecyclerView items = (RecyclerView) feed.getView().findViewById(R.id.fragment_news_feed_recycler_view);
        assertEquals(3, items.getAdapter().getItemCount());
        View first = item(items, 0);
        assertEquals("USCIS Announces New Online Filing Option", text(first, R.id.news_heading_text));
        assertEquals("More forms can now be filed online.", text(first, R.id.news_description_text));
        assertEquals("Tue, 04 Jun 2019 14:00:00 +0000", text(first, R.id.news_feed_time_text));
        // The first item shows its image while the second has it GONE, so image visibility must
        // follow each item rather than carry over from the row before.
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_image_view).getVisibility());
        assertEquals(View.GONE, item(items, 1).findViewById(R.id.news_image_view).getVisibility());
        // Tapping the heading must start WebViewActivity with the article link in the "URL" extra;
        // getNextStartedActivity returns the intent that the shadow recorded.
        click(first.findViewById(R.id.news_heading_text));
        Intent article = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://www.uscis.gov/news/news-releases/online-filing-option", article.getStringExtra("URL"));
        // Dismissed so that the next openFeed waits for a new dialog rather than finding this one
        // still attached.
        feed.dismiss();

        // Each remaining feed is opened, checked and dismissed, and the main looper is idled so
        // the dismissal is applied before the next button is clicked.
        int[] others = {R.id.form_update, R.id.google_uscis_news, R.id.immigration};
        for (int button : others) {
            DialogFragmentNewsFeed other = openFeed(main, news, button);
            assertTrue(((RecyclerView) other.getView().findViewById(R.id.fragment_news_feed_recycler_view)).getAdapter().getItemCount() > 0);
            other.dismiss();
            ShadowLooper.idleMainLooper();
        }

        // The green card feed answers with no items, so the test waits for the empty-feed toast
        // rather than a dialog.
        click(news.getView().findViewById(R.id.green_card));
        AppDriver.idleUntil("the empty feed", () -> "No news right now".equals(ShadowToast.getTextOfLatestToast()));

        // From here on the USCIS host is marked down, so the form update feed, which opened in the
        // loop above, now yields a NotificationDialogFragment headed "Network problem".
        StandIn.control("down", "host", "www.uscis.gov", "on", "true");
        click(news.getView().findViewById(R.id.form_update));
        NotificationDialogFragment error = awaitFragment(main, NotificationDialogFragment.class);
        assertEquals("Network problem", text(error.getDialog().getWindow().getDecorView(), R.id.dialog_header_text));

        // Leaving the screen while a feed is fetched: the feed has nowhere to show, and is dropped.
        AppDriver.leaveWhileRunning(main, () -> click(news.getView().findViewById(R.id.immigration)));
    }

    /** The news notice shows the header and text it is given; OK closes it. */
    @Test
    public void newsNoticeShowsItsTextAndCloses() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        // newInstance takes the header first and the message second; both text views are found in
        // the decor view of the dialog's window.
        DialogNewsNotification notice = DialogNewsNotification.newInstance("New rule", "Read about it.");
        notice.show(main.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        View shown = notice.getDialog().getWindow().getDecorView();
        assertEquals("New rule", text(shown, R.id.dialog_header_text));
        assertEquals("Read about it.", text(shown, R.id.dialog_message_text));
        // The looper is idled after the OK click so that the dismissal is applied before isAdded
        // is checked.
        click(shown.findViewById(R.id.notification_button));
        ShadowLooper.idleMainLooper();
        assertFalse(notice.isAdded());
    }

    /** Drawer: a feed shows in the main screen with its name as the title and its count; back returns to the tabs. */
    @Test
    public void drawerFeedInTheMainScreen() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        main.openDrawer();
        ListView feeds = (ListView) main.findViewById(R.id.main_drawer_feed_list);
        // Row 3 of the drawer list is the feed titled USCIS News; the adapter builds the clicked
        // view with no convertView, and position and id are both 3.
        feeds.performItemClick(feeds.getAdapter().getView(3, null, feeds), 3, 3);
        FragmentNewsFeed feed = awaitFragment(main, FragmentNewsFeed.class);

        assertEquals("USCIS News", text(main.getWindow().getDecorView(), R.id.toolbar_title));
        // The count cell on that same row reads 3, matching the three items in the feed's list
        // below.
        assertEquals("3", text(feeds.getAdapter().getView(3, null, feeds), R.id.listview_navigation_item_count_text));
        assertEquals(3, ((RecyclerView) feed.getView().findViewById(R.id.fragment_news_feed_recycler_view)).getAdapter().getItemCount());

        // Back pops the feed fragment; after idling, the feed is gone, the main title returns and
        // the pager fragment is visible again.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(AppDriver.fragment(main, FragmentNewsFeed.class));
        assertEquals("USCIS Case Status", text(main.getWindow().getDecorView(), R.id.toolbar_title));
        assertTrue(AppDriver.fragment(main, ViewPagerFragment.class).isVisible());
    }

    /**
     * Sends the start-alarm action to the receiver the way the alarm would, then requires that the
     * services AppDriver.runStartedServices reports are exactly USCISNewsService and nothing else.
     */
    private static void runNewsCheck(Application app) {
        new USCISNewsAlarmReceiver().onReceive(app, new Intent(USCISNewsAlarmReceiver.START_ALARM_ACTION));
        assertEquals(Collections.singletonList(USCISNewsService.class.getName()), AppDriver.runStartedServices());
    }

    /** Daily news check: nothing on the first run; a new newest item notifies, and the notification opens its feed. */
    @Test
    public void dailyNewsCheckNotifiesANewItem() {
        // No activity exists until the end of this test, so it starts StandIn itself and takes the
        // Application from Robolectric.
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runNewsCheck(app);
        // The first check is done once news_first_time is false and uscis_news is stored; it must
        // post no notification.
        AppDriver.idleUntil("the first check", () -> !android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("news_first_time", true)
                && android.preference.PreferenceManager.getDefaultSharedPreferences(app).contains("uscis_news"));
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());

        // The feed file gets a new newest item, so the second check sees a title other than the
        // stored one and notifies with that title.
        StandIn.control("feed", "file", "uscis-news.tsv", "title", "USCIS Announces Office Closures", "link",
                "https://www.uscis.gov/news/closures", "description", "<p>Some offices close on Friday.</p>", "pubDate", "Fri, 07 Jun 2019 09:00:00 +0000");
        runNewsCheck(app);
        AppDriver.idleUntil("the notification", () -> !Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("USCIS News", Shadows.shadowOf(notification).getContentTitle().toString());
        assertEquals("USCIS Announces Office Closures", Shadows.shadowOf(notification).getContentText().toString());

        // The saved intent of the notification's content intent is used to launch the main
        // activity, which must open FragmentNewsFeed under the USCIS News title.
        Intent open = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        USCISMainActivity main = AppDriver.launchMain(open);
        FragmentNewsFeed feed = awaitFragment(main, FragmentNewsFeed.class);
        assertNotNull(feed);
        assertEquals("USCIS News", text(main.getWindow().getDecorView(), R.id.toolbar_title));
    }
}
