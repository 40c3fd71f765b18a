/*
 * Drives the visa bulletin tab, the priority-date dialogs, the older bulletins list and the
 * background bulletin refresh under Robolectric. Priority dates are written straight through
 * DatabaseHandler before the activity starts, so the tab lists them on its first display. openTab
 * selects the bulletin page and waits for either its list or its empty view, then returns the
 * list. In that list the header is item 0 and priority-date rows start at item 1. StandIn.control
 * moves the bulletin to a later month or takes its host down, so steps after such a call see the
 * changed data. The push test runs without any activity and listens on LocalBroadcastManager for
 * the download started and complete actions.
 */
package com.midador.ui.fragments;

import static com.veldebex.immigration.uscis.casestatus.AppDriver.awaitFragment;
import static com.veldebex.immigration.uscis.casestatus.AppDriver.click;
import static com.veldebex.immigration.uscis.casestatus.AppDriver.item;
import static com.veldebex.immigration.uscis.casestatus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.midador.data.model.PriorityDateData;
import com.midador.data.model.VisaBulletinData;
import com.midador.db.DatabaseHandler;
import com.midador.receiver.USCISBroadcastReceiver;
import com.midador.service.USCISFcmListenerService;
import com.midador.service.USCISVBRefreshService;
import com.midador.ui.dialog.DialogAddPriority;
import com.midador.ui.dialog.DialogEditPriority;
import com.midador.ui.dialog.DialogOlderBulletins;
import com.midador.ui.dialog.DialogPDResult;
import com.veldebex.immigration.uscis.casestatus.AppDriver;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.StandIn;
import com.veldebex.immigration.uscis.casestatus.USCISMainActivity;
import com.veldebex.immigration.uscis.casestatus.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The visa bulletin and priority-date jobs, each from the app's start against the stand-in bulletin site. */
@RunWith(RobolectricTestRunner.class)
public class VisaBulletinJobsTest {

    /**
     * The employment second-preference category exactly as it is stored and shown; rows and saved
     * records are compared against this string.
     */
    private static final String SECOND = "2nd: Members of the Professions Holding Advanced Degrees or Persons of Exceptional Ability";

    /**
     * Selects pager page 1 and waits on either view, because without bulletin data the list stays
     * hidden; the list is returned even then, so the empty-view test reads both visibilities from
     * the fragment itself.
     */
    private static RecyclerView openTab(USCISMainActivity main) {
        ((ViewPager) main.findViewById(R.id.fragment_view_pager_viewpager)).setCurrentItem(1);
        FragmentVB vb = awaitFragment(main, FragmentVB.class);
        AppDriver.idleUntil("the bulletin list", () -> vb.getView().findViewById(R.id.fragment_vb_list_view).getVisibility() == View.VISIBLE
                || vb.getView().findViewById(R.id.fragment_vb_empty_view).getVisibility() == View.VISIBLE);
        return (RecyclerView) vb.getView().findViewById(R.id.fragment_vb_list_view);
    }

    /** A priority date as the add screen saves it (India, employment 2nd, 7/15/2009), stored before the start. */
    private static void storePriorityDate() {
        storePriorityDate("7/15/2009");
    }

    /**
     * Fills each field the row and detail screens read: country IN, stored current and upcoming
     * cutoffs, and NOT_UPLOADED status. It saves through a new DatabaseHandler on the Robolectric
     * application, and each test calls it before the activity starts.
     */
    private static void storePriorityDate(String date) {
        PriorityDateData pd = new PriorityDateData();
        pd.setMainCategory("Employment");
        pd.setSubCategory(SECOND);
        pd.setPassportCountry("IN");
        pd.setPassportCountryCode("IN");
        pd.setPriorityDate(date);
        pd.setCurrentDate("30JUN09");
        pd.setUpcomingDate("30JUL09");
        pd.setUploadStatus("NOT_UPLOADED");
        new DatabaseHandler(RuntimeEnvironment.getApplication()).savePriorityData(pd);
    }

    /** The tab shows the current and upcoming bulletins, the older count and each date against its cutoffs. */
    @Test
    public void tabShowsBulletinHeaderAndPriorityDates() {
        // The first date falls after the 30JUN09 current cutoff and the second before it, so row 1
        // waits and row 2 is current; the recycling check below depends on that pair.
        storePriorityDate();
        storePriorityDate("1/15/2009");
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        RecyclerView list = openTab(main);

        View header = item(list, 0);
        assertEquals("UPCOMING", text(header, R.id.fragment_vb_upcoming_txt));
        assertTrue(text(header, R.id.fragment_vb_current_txt_lbl).toUpperCase().startsWith("MAY"));
        assertTrue(text(header, R.id.fragment_vb_upcoming_txt_lbl).toUpperCase().startsWith("JUN"));
        // The header counts 5 older bulletins, the same 5 children the older bulletins test finds
        // in its single group.
        assertEquals("5", text(header, R.id.fragment_vb_older_count_text));

        View row = item(list, 1);
        assertEquals(SECOND, text(row, R.id.priority_date_row_item_category));
        assertEquals("15JUL09", text(row, R.id.priority_date_row_item_pd_date));
        assertEquals("30JUN09", text(row, R.id.priority_date_row_item_trend_date_current));
        assertEquals("30 days", text(row, R.id.priority_date_row_item_trend_date_days_current));
        // 15JUL09 is before the 30JUL09 upcoming cutoff, so the upcoming cell of row 1 reads C.
        assertEquals("C", text(row, R.id.priority_date_row_item_text_upcoming));

        // A row's views shown again for another date keep nothing of the current date before it.
        RecyclerView.Adapter adapter = list.getAdapter();
        // One new holder is bound first to row 2, whose current date is drawn green, and then to
        // row 1, the way RecyclerView reuses rows; the date must then lose the green, so binding
        // has to reset the color for waiting dates and not only set it for current ones.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, adapter.getItemViewType(2));
        adapter.bindViewHolder(reused, 2);
        assertEquals("C", text(reused.itemView, R.id.priority_date_row_item_text_current));
        int green = main.getResources().getColor(R.color.green);
        TextView date = (TextView) reused.itemView.findViewById(R.id.priority_date_row_item_pd_date);
        assertEquals(green, date.getCurrentTextColor());
        adapter.bindViewHolder(reused, 1);
        assertFalse("a waiting date is not green", date.getCurrentTextColor() == green);
    }

    /** Without bulletin data (the site is down on the first start) the tab shows its empty view. */
    @Test
    public void tabWithoutBulletinShowsEmptyView() {
        StandIn.start();
        // The bulletin host is marked down before the first launch, so the very first bulletin
        // fetch fails and the tab has nothing to list.
        StandIn.control("down", "host", "travel.state.gov", "on", "true");
        USCISMainActivity main = AppDriver.launchAndAcceptTerms();
        FragmentVB vb = awaitFragment(main, FragmentVB.class);
        // openTab returns once the empty view is visible; both views are then checked directly on
        // the fragment.
        openTab(main);
        assertEquals(View.VISIBLE, vb.getView().findViewById(R.id.fragment_vb_empty_view).getVisibility());
        assertEquals(View.GONE, vb.getView().findViewById(R.id.fragment_vb_list_view).getVisibility());
    }

    /** Pull down after a new bulletin is out: the bulletin alert, the date that became current, and its notification. */
    @Test
    public void refreshFindsANewBulletinAndAMovedCutoff() {
        storePriorityDate();
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        openTab(main);
        // Publishing a later month only after the tab has shown the stored bulletin makes the next
        // pull find a newer one, which must end in the update toast.
        StandIn.control("publish", "month", "2019-07");

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) awaitFragment(main, FragmentVB.class).getView().findViewById(R.id.fragment_vb_all_refresh);
        AppDriver.pullDown(swipe);
        AppDriver.idleUntil("the refresh", () -> !swipe.isRefreshing());
        assertEquals("Visa bulletin updated", ShadowToast.getTextOfLatestToast());

        // The tab is read again for the refreshed data: the current label moves on a month, the
        // header shows its alert count, and row 1 shows its count cell because the stored date
        // became current under the new cutoff.
        RecyclerView list = openTab(main);
        View header = item(list, 0);
        assertTrue(text(header, R.id.fragment_vb_current_txt_lbl).toUpperCase().startsWith("JUN"));
        assertEquals(View.VISIBLE, header.findViewById(R.id.fragment_vb_current_alert_count_text).getVisibility());
        View row = item(list, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pd_count_text).getVisibility());
        // The moved cutoff must also post a notification.
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());

        // A bulletin with no upcoming one is saved over the stored one.
        VisaBulletinData saved = VisaBulletinData.getVBDataFromDB(main);
        // After saving with no upcoming bulletin, index 1 of the URL list read back must be empty,
        // so no earlier value survives the overwrite.
        saved.setUpcomingBulletin(null);
        saved.saveVisaBulletin(main);
        assertEquals("", saved.getVBURLsFromDB(main).get(1));

        // Leaving the tab while a refresh runs: its answer has nowhere to show, and is dropped.
        AppDriver.leaveWhileRunning(main, () -> AppDriver.pullDown(swipe));
    }

    /** Add a priority date from the header: the category prompt is refused, then the date is listed with its cells. */
    @Test
    public void addAPriorityDate() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        // The add button lives in the header row, item 0.
        click(item(openTab(main), 0).findViewById(R.id.fragment_vb_addpdbutton));
        DialogAddPriority add = awaitFragment(main, DialogAddPriority.class);
        View form = add.getView();
        click(form.findViewById(R.id.dialog_fragment_add_pd_country));
        AppDriver.pickCountry("China");
        click(form.findViewById(R.id.dialog_fragment_add_pd_date_picker));
        DatePickerDialog date = (DatePickerDialog) awaitFragment(main, DatePickerFragment.class).getDialog();
        // DatePickerDialog months are zero-based, so 0 is January and the row later shows 15JAN16.
        date.updateDate(2016, 0, 15);
        click(date.getButton(DatePickerDialog.BUTTON_POSITIVE));
        Toolbar toolbar = (Toolbar) form.findViewById(R.id.dialog_toolbar);

        // The menu action reports itself handled even so; with no case type chosen, the toast is
        // the only sign of the refusal.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add, 0));
        assertEquals("Case type not selected!", ShadowToast.getTextOfLatestToast());

        // Layout runs first so that the family button has a real width; the assertion checks that
        // it takes up space before it is clicked.
        AppDriver.layOut();
        assertTrue("family based has room", form.findViewById(R.id.dialog_fragment_add_pd_fam).getWidth() > 0);
        form.findViewById(R.id.dialog_fragment_add_pd_fam).performClick();
        ((Spinner) form.findViewById(R.id.dialog_fragment_add_pd_spinner)).setSelection(2);
        // Spinner position 2 under family based is the F2A category that the new row then shows.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add, 0));
        ShadowLooper.idleMainLooper();

        View row = item(openTab(main), 1);
        assertEquals("F2A: Spouses and Children of Permanent Residents", text(row, R.id.priority_date_row_item_category));
        assertEquals("15JAN16", text(row, R.id.priority_date_row_item_pd_date));
        // The saved record carries the code CN for the country picked, and the current cutoff for
        // its category taken from the bulletin.
        PriorityDateData saved = main.getAllPriorityDateData().get(0);
        assertEquals("CN", saved.getPassportCountryCode());
        assertEquals("02MAY17", saved.getCurrentDate());
    }

    /** A date's detail: its status and cutoffs; edit saves a new category with its cells; delete removes it. */
    @Test
    public void priorityDateDetailEditAndDelete() {
        storePriorityDate();
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        // Row 1 is the stored date, which falls after its 30JUN09 current cutoff, so the detail
        // reads WAITING.
        click(item(openTab(main), 1));
        DialogPDResult detail = awaitFragment(main, DialogPDResult.class);
        assertEquals("WAITING", text(detail.getView(), R.id.mycasestatus));
        assertEquals("30JUN09", text(detail.getView(), R.id.current_cutoff));
        assertEquals("30JUL09", text(detail.getView(), R.id.upcoming_cutoff));

        Toolbar toolbar = (Toolbar) detail.getView().findViewById(R.id.dialog_toolbar);
        // Share starts a chooser; the share intent itself is the chooser's EXTRA_INTENT, and its
        // text must begin with the cutoff and the status.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_single_pd_share, 0));
        Intent share = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("As per current visa bulletin the cut-off date is 30JUN09 and my status is WAITING"));

        // Position 1 of the edit spinner is 1st: Priority Workers; saving must store that category
        // along with its own current cutoff in place of 30JUN09.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_edit_pd_from_result, 0));
        DialogEditPriority edit = awaitFragment(main, DialogEditPriority.class);
        ((Spinner) edit.getView().findViewById(R.id.dialog_fragment_add_pd_spinner)).setSelection(1);
        assertTrue(((Toolbar) edit.getView().findViewById(R.id.dialog_toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0));
        ShadowLooper.idleMainLooper();
        // The edit is read back from the database rather than from the screen, to show that it was
        // stored.
        PriorityDateData edited = new DatabaseHandler(main).getAllPDList().get(0);
        assertEquals("1st: Priority Workers", edited.getSubCategory());
        assertEquals("01APR15", edited.getCurrentDate());

        click(item(openTab(main), 1));
        detail = awaitFragment(main, DialogPDResult.class);
        assertTrue(((Toolbar) detail.getView().findViewById(R.id.dialog_toolbar)).getMenu().performIdentifierAction(R.id.action_delete_pd, 0));
        // Deletion is awaited on the database itself before the list is counted again.
        AppDriver.idleUntil("the deletion", () -> new DatabaseHandler(main).getAllPDList().isEmpty());
        assertEquals(2, openTab(main).getAdapter().getItemCount());
    }

    /** Older bulletins by fiscal year, a bulletin opening in the web view; the official page and the Tools links too. */
    @Test
    public void olderBulletinsAndBulletinPagesOpenInTheWebView() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        View header = item(openTab(main), 0);
        click(header.findViewById(R.id.fragment_vb_older));
        DialogOlderBulletins older = awaitFragment(main, DialogOlderBulletins.class);
        ExpandableListView groups = (ExpandableListView) older.getView().findViewById(R.id.expandableListView);
        // The older bulletins form one fiscal-year group with 5 children, matching the count shown
        // in the header.
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(5, groups.getExpandableListAdapter().getChildrenCount(0));
        groups.expandGroup(0);
        ShadowLooper.idleMainLooper();
        // The adapter builds the child view directly; once group 0 is expanded the group row sits
        // at flat position 0 and its first child at 1, so that is the position clicked.
        View child = groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups);
        groups.performItemClick(child, 1, groups.getExpandableListAdapter().getChildId(0, 0));
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://travel.state.gov/content/visas/en/law-and-policy/bulletin/2019/visa-bulletin-for-june-2019.html",
                page.getStringExtra("URL"));
        older.dismiss();

        // The header's current label opens the current month's bulletin page, and the tab's
        // bulletin button also opens WebViewActivity.
        click(header.findViewById(R.id.fragment_vb_current));
        assertTrue(Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("URL").endsWith("visa-bulletin-for-may-2019.html"));
        click(awaitFragment(main, FragmentVB.class).getView().findViewById(R.id.fragment_vb_bulletin));
        assertEquals(WebViewActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((ViewPager) main.findViewById(R.id.fragment_view_pager_viewpager)).setCurrentItem(4);
        // Pager page 4 holds FragmentTools; its processing-time link opens WebViewActivity too.
        FragmentTools tools = awaitFragment(main, FragmentTools.class);
        click(tools.getView().findViewById(R.id.processingtime_text));
        assertEquals(WebViewActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A "vbupdate" push on the global topic refreshes the bulletin in the background and says so. */
    @Test
    public void pushVbUpdateRefreshesInTheBackground() {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // Records each local broadcast's action in arrival order; the filter lets only the
        // download started and complete actions through.
        List<String> broadcasts = Collections.synchronizedList(new ArrayList<>());
        IntentFilter filter = new IntentFilter(USCISBroadcastReceiver.VB_DOWNLOAD_STARTED_ACTION);
        filter.addAction(USCISBroadcastReceiver.VB_DOWNLOAD_COMPLETE_ACTION);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);

        // AppDriver.push sends action vbupdate on the global topic; the services it reports must
        // be exactly the FCM listener and then the refresh service, in that order.
        assertEquals(Arrays.asList(USCISFcmListenerService.class.getName(), USCISVBRefreshService.class.getName()),
                AppDriver.push("global", "action", "vbupdate"));
        // Two broadcasts mark a finished refresh, and the second must be the complete action.
        AppDriver.idleUntil("the background refresh", () -> broadcasts.size() == 2);

        assertEquals(USCISBroadcastReceiver.VB_DOWNLOAD_COMPLETE_ACTION, broadcasts.get(1));
        // With no activity running, the result is read back from the database: the stored current
        // bulletin must carry the refreshed title.
        assertEquals("Visa Bulletin For May 2019", com.midador.data.model.VisaBulletinData.getVBDataFromDB(app).getCurrentBulletin().getTitle());
    }
}
