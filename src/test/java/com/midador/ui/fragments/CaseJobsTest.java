/*
 * Drives the case features of the app end to end under Robolectric, from launch with terms
 * accepted to the stored data and what the screens show. Each test seeds cases with
 * AppDriver.storeCase or through the add-case form, then acts through clicks, long presses,
 * spinner picks and toolbar menu items. It checks stored CaseData, list rows, toasts, dialogs,
 * notifications and scheduled alarms. Work that finishes later is awaited with AppDriver.idleUntil
 * on a condition. StandIn.control sets what a case number returns before the app fetches it, so a
 * test can change a case's status between two checks.
 */
package com.midador.ui.fragments;

import static com.veldebex.immigration.uscis.casestatus.AppDriver.awaitFragment;
import static com.veldebex.immigration.uscis.casestatus.AppDriver.click;
import static com.veldebex.immigration.uscis.casestatus.AppDriver.item;
import static com.veldebex.immigration.uscis.casestatus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.mikephil.charting.charts.PieChart;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.midador.data.model.AlertType;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;
import com.midador.data.model.UploadStatus;
import com.midador.helper.AlarmHelper;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISDateUtil;
import com.midador.receiver.USCISAlarmReceiver;
import com.midador.receiver.USCISBroadcastReceiver;
import com.midador.service.USCISCaseRefreshService;
import com.midador.ui.component.CaseNumberEditTextView;
import com.midador.ui.dialog.DialogAddCase;
import com.midador.ui.dialog.DialogAllAlerts;
import com.midador.ui.dialog.DialogEditCase;
import com.midador.ui.dialog.DialogResult;
import com.midador.ui.dialog.DialogSimilarCases;
import com.midador.ui.task.GetCaseStatusTask;
import com.soundcloud.android.crop.Crop;
import com.veldebex.immigration.uscis.casestatus.AppDriver;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.StandIn;
import com.veldebex.immigration.uscis.casestatus.USCISMainActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The case jobs, each from the app's start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class CaseJobsTest {

    /** Opens the add-case screen from the Lookup tab's add button. */
    private static DialogAddCase openAddCase(USCISMainActivity main) {
        // Each step waits for its fragment through awaitFragment, so the add button's view exists
        // before the click and the dialog is attached before it is returned.
        FragmentSearch search = awaitFragment(main, FragmentSearch.class);
        click(search.getView().findViewById(R.id.addcasebutton));
        return awaitFragment(main, DialogAddCase.class);
    }

    /** Picks the spinner's entry with that text, as a tap on it does. */
    private static void choose(View root, int spinnerId, String entry) {
        // Entries are matched by their toString text, so the caller passes exactly the text a user
        // sees in the spinner, such as the I485 constant below.
        Spinner spinner = (Spinner) root.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(entry)) {
                // The first match wins, and layout runs before returning. The next field a caller
                // fills may be another spinner on the same form.
                spinner.setSelection(i);
                AppDriver.layOut();
                return;
            }
        }
        // Reached only when no entry matches, so a misspelled entry fails here by name rather than
        // leaving the previous selection in place.
        throw new AssertionError("no entry " + entry);
    }

    /** Fills the add-case form field by field, as a user does; nulls are left empty. */
    private static void fillCase(USCISMainActivity main, View form, String number, String label, String type, String subType,
                                 String center, String country, boolean date) {
        ((CaseNumberEditTextView) form.findViewById(R.id.dialog_fragment_add_case_number_view)).setTextString(number);
        ((EditText) form.findViewById(R.id.dialog_fragment_add_case_label).findViewById(R.id.component_edit_text_name)).setText(label);
        // Spinners and the country are only touched when a value is given. On a reused form, a
        // null therefore keeps whatever an earlier call selected, which the validation test below
        // relies on.
        if (type != null) choose(form, R.id.dialog_fragment_case_type_spinner, type);
        if (subType != null) choose(form, R.id.dialog_fragment_sub_spinner, subType);
        if (center != null) choose(form, R.id.dialog_fragment_service_spinner, center);
        if (country != null) {
            // The country is not a spinner: the field is clicked and AppDriver.pickCountry chooses
            // the entry. The add test then expects the field to show the two-letter code, for
            // example "IN" after "India".
            click(form.findViewById(R.id.dialog_fragment_add_case_country));
            AppDriver.pickCountry(country);
        }
        if (date) {
            click(form.findViewById(R.id.dialog_fragment_add_case_date_picker));
            DatePickerFragment picker = awaitFragment(main, DatePickerFragment.class);
            DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
            // DatePickerDialog months are zero-based, so (2019, 4, 1) is May 1, 2019. The add test
            // reads that back as "5/1/2019".
            dialog.updateDate(2019, 4, 1);
            click(dialog.getButton(DatePickerDialog.BUTTON_POSITIVE));
        }
    }

    /**
     * The exact spinner text of the form type, shared by several tests for picking and for
     * comparing against the stored case type.
     */
    private static final String I485 = "I-485 Application to Register Permanent Residence or Adjust Status";

    /** Add a case with a gallery photo cropped on the crop screen: the saved case is listed as not yet checked; the same number again is refused. */
    @Test
    public void addACase() throws IOException {
        // The list header takes position 0, so the only stored case later appears at position 1.
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        DialogAddCase add = openAddCase(main);
        fillCase(main, add.getView(), "EAC1990123456", "Mine", I485, "Employment Based", "Vermont Service Center (EAC)", "India", true);
        assertEquals("IN", text(add.getView(), R.id.dialog_fragment_add_case_country));
        assertEquals("5/1/2019", text(add.getView(), R.id.dialog_fragment_add_case_date_picker));
        // A real 40 by 40 PNG is written to the cache directory so the crop step has a readable
        // file behind the Uri it is handed.
        File picture = new File(main.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked picture straight to the form, as if the gallery returned it. The
        // form then starts the crop screen, which the next line takes from the activity's started
        // intents.
        add.onActivityResult(300, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = Shadows.shadowOf(main).getNextStartedActivity();
        // Exactly one activity must resolve the crop intent, so the crop screen has to be declared
        // in the manifest the test runs against.
        assertTrue("the crop screen is declared", main.getPackageManager().queryIntentActivities(crop, 0).size() == 1);
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result returns the same output Uri the crop intent carried. The stored photo
        // URL is later compared against that path.
        Shadows.shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        click(add.getView().findViewById(R.id.dialog_fragment_add_case));
        // Saving is posted work, so the looper is idled before checking that the dialog was
        // removed.
        ShadowLooper.idleMainLooper();
        assertFalse(add.isAdded());

        FragmentSearch search = awaitFragment(main, FragmentSearch.class);
        View row = item((RecyclerView) search.getView().findViewById(R.id.list_view), 1);
        assertEquals("EAC1990123456", text(row, R.id.listview_row_item_case_number_text));
        assertEquals("Mine", text(row, R.id.listview_row_item_case_name_text));
        // A newly added case has no check yet, so its update-time text is the fixed "Not yet
        // checked".
        assertEquals("Not yet checked", text(row, R.id.listview_row_item_update_time_text));
        CaseData stored = CaseData.getCaseByCaseNumber("EAC1990123456", main);
        assertEquals(I485, stored.getCaseType());
        assertEquals("Employment Based", stored.getCaseSubType());
        assertEquals(cropped.getPath(), stored.getPhotoURL());
        assertTrue("the photo is kept in the app's picture folder", stored.getPhotoURL().contains("/Pictures/USCISApp/"));

        DialogAddCase again = openAddCase(main);
        // The same number with an empty label, another sub-type and another country. Only the
        // duplicate number should stop it, since every other field is valid here.
        fillCase(main, again.getView(), "EAC1990123456", "", I485, "Family Based", "Vermont Service Center (EAC)", "Mexico", true);
        click(again.getView().findViewById(R.id.dialog_fragment_add_case));
        assertEquals("Duplicate Case number can't be saved!", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the form open, so the user can change the number.
        assertTrue(again.isAdded());
    }

    /** The add-case form names the first field that is missing or wrong, and saves nothing. */
    @Test
    public void addCaseValidationNamesTheFirstProblem() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        DialogAddCase add = openAddCase(main);
        View form = add.getView();
        View save = form.findViewById(R.id.dialog_fragment_add_case);
        // One form is reused for all rows, and each row only adds to the previous one, so each
        // message is the first unmet rule. An 11-character number fails first. A 2-character label
        // "Me" fails the name rule, while an empty label passes it. With no date chosen, the last
        // row reaches the date message.
        String[][] cases = {
                {"EAC19901234", "", null, null, null, null, "Make sure 13 char case and at least 3 char name is entered!"},
                {"EAC1990123456", "Me", null, null, null, null, "Make sure at least 3 chars are entered for friendly name!"},
                {"EAC1990123456", "", null, null, null, null, "Case type not selected!"},
                {"EAC1990123456", "", I485, null, null, null, "Sub-classification for case not selected!"},
                {"EAC1990123456", "", I485, "Family Based", null, null, "Service Center not entered!"},
                {"EAC1990123456", "", I485, "Family Based", "Other", null, "Passport Country not selected!"},
                {"EAC1990123456", "", I485, "Family Based", "Vermont Service Center (EAC)", "India", "Approximate Date when the case was applied not entered!"},
        };
        // The date is never picked (false), so even the fullest row cannot be saved.
        for (String[] c : cases) {
            fillCase(main, form, c[0], c[1], c[2], c[3], c[4], c[5], false);
            click(save);
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(add.isAdded());
        // No row may have saved the case, although rows 2 through 7 carry a valid 13-character
        // number.
        assertEquals(null, CaseData.getCaseByCaseNumber("EAC1990123456", main));
    }

    private static void changeStatusOnTheSite(String number, String title) {
        // Arguments are key-value pairs: the number, then the new title and description that a
        // later fetch of that number returns. The description embeds the number.
        StandIn.control("case", "appReceiptNum", number, "title", title,
                "description", "On June 10, 2019, we updated your Form I-485, Receipt Number " + number + ".");
    }

    private static RecyclerView caseList(USCISMainActivity main) {
        // The fragment is looked up again on each call, so callers get the list as it is after
        // earlier dialogs closed or data changed.
        return (RecyclerView) awaitFragment(main, FragmentSearch.class).getView().findViewById(R.id.list_view);
    }

    /** Refresh one case: the first fetch makes no alert; a changed status and text make two, shown once in the result. */
    @Test
    public void refreshOneCaseMakesAlertsForWhatChanged() {
        AppDriver.storeCase("EAC1990123460");
        USCISMainActivity main = AppDriver.startAndAcceptTerms();

        // The first check of a stored case has nothing earlier to compare with, so it must leave
        // the alert list empty.
        click(item(caseList(main), 1));
        DialogResult first = awaitFragment(main, DialogResult.class);
        assertEquals("Case Was Received", text(first.getView(), R.id.dialog_result_fragment_current_status));
        assertTrue(CaseData.getCaseByCaseNumber("EAC1990123460", main).getAlertDataList().isEmpty());
        // An alert broadcast for the open case updates what the result shares.
        CaseData approvedMeanwhile = CaseData.getCaseByCaseNumber("EAC1990123460", main);
        // The changed status is only set on the in-memory object and broadcast, not fetched, to
        // show that the open result takes its shared text from the broadcast.
        approvedMeanwhile.setCaseStatus("Case Was Approved");
        USCISBroadcastReceiver.broadcastAlertFound(approvedMeanwhile, main);
        ShadowLooper.idleMainLooper();
        menu((Toolbar) first.getView().findViewById(R.id.dialog_toolbar), R.id.action_single_case_share);
        // The share action starts a chooser; the actual share intent is its EXTRA_INTENT.
        Intent shared = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("status: Case Was Approved"));
        // The first result is closed and the looper idled, so the next click opens a fresh result
        // rather than finding this one.
        first.dismiss();
        ShadowLooper.idleMainLooper();

        changeStatusOnTheSite("EAC1990123460", "Case Was Approved");
        click(item(caseList(main), 1));
        // The second click fetches the changed case before a result can show, so the test waits
        // for the fragment instead of awaiting it at once.
        AppDriver.idleUntil("the second result", () -> AppDriver.fragment(main, DialogResult.class) != null);
        DialogResult second = awaitFragment(main, DialogResult.class);
        // Status and description both differ from the first fetch, giving two alerts. The counts
        // below show one of each kind.
        assertEquals("2 Alert Found in this Case!", ShadowToast.getTextOfLatestToast());
        assertEquals("Case Was Approved", text(second.getView(), R.id.dialog_result_fragment_current_status));
        assertEquals("1", text(second.getView(), R.id.dialog_result_fragment_status_alert_count_text));
        assertEquals("1", text(second.getView(), R.id.dialog_result_fragment_alert_count_text));
        List<CaseAlertData> alerts = CaseData.getCaseByCaseNumber("EAC1990123460", main).getAlertDataList();
        assertEquals(2, alerts.size());
        // Showing the result marks every alert of the case as seen, so none of these may stay
        // unseen.
        for (CaseAlertData alert : alerts) {
            assertTrue("shown alerts are marked seen", alert.isSeen());
        }
    }

    /** Refresh all (pull down): every case is checked; a case the site doesn't know gets its error as its last check. */
    @Test
    public void refreshAllCases() {
        AppDriver.storeCase("EAC1990123470");
        // A number the site does not know, so the refresh covers a failing check next to a
        // successful one.
        AppDriver.storeCase("EAC1111111111");
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        FragmentSearch search = awaitFragment(main, FragmentSearch.class);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) search.getView().findViewById(R.id.fragment_search_all_refresh);
        AppDriver.pullDown(swipe);
        // Both conditions are needed: the spinner stops and a toast is shown once the refresh
        // finishes.
        AppDriver.idleUntil("the refresh", () -> !swipe.isRefreshing() && ShadowToast.shownToastCount() > 0);

        assertEquals("Fingerprint Fee Was Received", CaseData.getCaseByCaseNumber("EAC1990123470", main).getCaseStatus());
        // For an unknown case the error message itself is stored in the last-checked field instead
        // of a date.
        assertEquals("Case not found with USCIS", CaseData.getCaseByCaseNumber("EAC1111111111", main).getLastCheckedDate());
        View row = item(caseList(main), 1);
        // After a successful refresh the first row no longer shows the never-checked text.
        assertFalse(text(row, R.id.listview_row_item_update_time_text).equals("Not yet checked"));

        // Leaving the app while a refresh runs: its answer has nowhere to show, and is dropped.
        AppDriver.leaveWhileRunning(main, () -> AppDriver.pullDown(swipe));
    }

    /** Background refresh: the case alarm starts the refresh service, which notifies a case with a new alert. */
    @Test
    public void caseAlarmRefreshesInTheBackgroundAndNotifies() {
        // No activity is started in this test: the receiver, service, notifications and
        // preferences are all driven through the application context.
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.storeCase("EAC1990123480");
        CaseData stored = CaseData.getCaseByCaseNumber("EAC1990123480", app);
        // A known earlier status and text are stored first, so the refresh has something to
        // compare with. A case with none makes no alert on its first fetch.
        stored.setCaseStatus("Case Was Received");
        stored.setCaseResult("On May 3, 2019, we received your Form I-765.");
        stored.updateCaseData(app);
        List<String> broadcasts = new ArrayList<>();
        // The broadcast on DOWNLOAD_COMPLETE_ACTION is the only signal this test has that the
        // background refresh ended.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(USCISBroadcastReceiver.DOWNLOAD_COMPLETE_ACTION));

        new USCISAlarmReceiver().onReceive(app, new Intent(USCISAlarmReceiver.START_ALARM_ACTION));
        // The alarm receiver must start exactly one service, the refresh service, and AppDriver
        // runs it here.
        assertEquals(java.util.Collections.singletonList(USCISCaseRefreshService.class.getName()), AppDriver.runStartedServices());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.idleUntil("the refresh", () -> !broadcasts.isEmpty());

        // The new status and the new text are two alerts, each with its notification.
        assertEquals(2, Shadows.shadowOf(notifications).getAllNotifications().size());
        // Each notification's text must begin with the case number, so both belong to this case.
        for (Notification notification : Shadows.shadowOf(notifications).getAllNotifications()) {
            String text = Shadows.shadowOf(notification).getContentText().toString();
            assertTrue(text, text.startsWith("EAC1990123480"));
        }

        // The alarm is set while case notifications are on, and cancelled when they are turned off.
        AlarmHelper.scheduleAlarm(app);
        assertTrue(caseAlarmSet(app));
        // commit rather than apply, so the preference is written before scheduleAlarm reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("caseNotificationKey", false).commit();
        AlarmHelper.scheduleAlarm(app);
        assertFalse(caseAlarmSet(app));
    }

    /**
     * Scans the shadow AlarmManager for a pending intent aimed at USCISAlarmReceiver. It returns
     * false when nothing is scheduled.
     */
    private static boolean caseAlarmSet(Application app) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms without a PendingIntent operation are skipped before reading the saved
            // intent, since there is nothing to inspect.
            if (alarm.operation != null && USCISAlarmReceiver.class.getName().equals(Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static DialogEditCase longPressRow(USCISMainActivity main, int position) {
        // performLongClick returns true only if a listener consumed the press, so a row without
        // the long-press handler fails here.
        assertTrue(item(caseList(main), position).performLongClick());
        ShadowLooper.idleMainLooper();
        return awaitFragment(main, DialogEditCase.class);
    }

    private static void menu(Toolbar toolbar, int itemId) {
        // performIdentifierAction returns false when no menu item has that id or nothing handles
        // it. The looper is idled so the work the item posts runs before the caller checks.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Edit (long press): the same number updates in place, a new number replaces the case, delete removes it. */
    @Test
    public void editRenumberAndDeleteACase() {
        AppDriver.storeCase("EAC1990123461");
        USCISMainActivity main = AppDriver.startAndAcceptTerms();

        DialogEditCase edit = longPressRow(main, 1);
        ((EditText) edit.getView().findViewById(R.id.dialog_fragment_add_case_label).findViewById(R.id.component_edit_text_name)).setText("Green card");
        menu((Toolbar) edit.getView().findViewById(R.id.dialog_toolbar), R.id.action_save);
        // Saving under the same number must change the name and keep a single case, not add a
        // second one.
        AppDriver.idleUntil("the update", () -> "Green card".equals(CaseData.getCaseByCaseNumber("EAC1990123461", main).getCaseName()));
        assertEquals(1, CaseData.getAllCases(main).size());

        edit = longPressRow(main, 1);
        ((CaseNumberEditTextView) edit.getView().findViewById(R.id.dialog_fragment_add_case_number_view)).setTextString("EAC1990123462");
        menu((Toolbar) edit.getView().findViewById(R.id.dialog_toolbar), R.id.action_save);
        // A new number replaces the case: the old number must be gone and the new one present,
        // checked together in one condition.
        AppDriver.idleUntil("the renumbering", () -> CaseData.getCaseByCaseNumber("EAC1990123461", main) == null
                && CaseData.getCaseByCaseNumber("EAC1990123462", main) != null);
        assertEquals("EAC1990123462", text(item(caseList(main), 1), R.id.listview_row_item_case_number_text));

        edit = longPressRow(main, 1);
        menu((Toolbar) edit.getView().findViewById(R.id.dialog_toolbar), R.id.action_delete);
        AppDriver.idleUntil("the deletion", () -> CaseData.getAllCases(main).isEmpty());
        // The activity's own case list must also be empty, not only the stored data.
        assertTrue(main.getAllCaseData().isEmpty());
    }

    /** A looked-up case is saved into the list from its result's edit menu. */
    @Test
    public void saveALookedUpCase() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        // The header row at position 0 holds the lookup field; saved cases start at position 1.
        View header = item(caseList(main), 0);
        ((CaseNumberEditTextView) header.findViewById(R.id.listview_header_case_no_view)).setTextString("EAC1990123490");
        click(header.findViewById(R.id.button_checkstatus));
        DialogResult result = awaitFragment(main, DialogResult.class);
        // The edit form is opened from the result menu, so the fetched case is saved with the
        // fields filled below.
        menu((Toolbar) result.getView().findViewById(R.id.dialog_toolbar), R.id.action_edit_from_result);
        DialogEditCase edit = awaitFragment(main, DialogEditCase.class);
        fillCase(main, edit.getView(), "EAC1990123490", "Travel", "I-131 Application for Travel Document", "Advance Parole",
                "Vermont Service Center (EAC)", "Mexico", true);
        menu((Toolbar) edit.getView().findViewById(R.id.dialog_toolbar), R.id.action_save);
        AppDriver.idleUntil("the saved case", () -> CaseData.getCaseByCaseNumber("EAC1990123490", main) != null);
        // The saved case keeps the status fetched during lookup, which StandIn returns for this
        // number.
        assertEquals("Case Was Approved", CaseData.getCaseByCaseNumber("EAC1990123490", main).getCaseStatus());
        assertEquals("EAC1990123490", text(item(caseList(main), 1), R.id.listview_row_item_case_number_text));
    }

    /** A row's alerts open all of the case's alerts; its share action offers the case's status as text. */
    @Test
    public void allAlertsAndShareOfACase() {
        AppDriver.storeCase("EAC1990123463");
        // An alert is stored before launch so the row has one to open. The test expects the fifth
        // constructor argument to be shown as the new status and the sixth as the old.
        CaseAlertData.saveAlertDataList(java.util.Arrays.asList(
                new CaseAlertData("EAC1990123463", AlertType.STATUS_CHANGED.name(), USCISDateUtil.getCurrentTimestamp(), true,
                        "Case Was Approved", "Case Was Received", UploadStatus.NOT_UPLOADED.getDisplayName())),
                RuntimeEnvironment.getApplication());
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        View row = item(caseList(main), 1);

        click(row.findViewById(R.id.alert_case_action_text));
        DialogAllAlerts alerts = awaitFragment(main, DialogAllAlerts.class);
        View alert = item((RecyclerView) alerts.getView().findViewById(R.id.dialog_all_alert_recyclerview), 0);
        assertEquals("Case Was Received", text(alert, R.id.dialog_all_alert_row_item_alerttext_from));
        assertEquals("Case Was Approved", text(alert, R.id.dialog_all_alert_row_item_alerttext_to));
        alerts.dismiss();

        click(row.findViewById(R.id.share_case_action_text));
        // The row's share action starts a chooser whose wrapped intent is the ACTION_SEND with the
        // text.
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Here is my case EAC1990123463"));
    }

    /** The title and text of the dialog shown last (the SweetAlert dialogs the app uses). */
    private static String latestDialogText() {
        // Reads the SweetAlert library's own title and content views. The result is "title |
        // content", so callers match on both parts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText() + " | "
                + ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText();
    }

    /** Similar cases: the back-end's cases of the same type and country, one slice per status; a slice tap tells its count. */
    @Test
    public void similarCasesShowAPieOfStatuses() {
        AppDriver.storeCase("EAC1990123464");
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        click(item(caseList(main), 1).findViewById(R.id.listview_case_similar_imageview));
        DialogSimilarCases similar = awaitFragment(main, DialogSimilarCases.class);
        RecyclerView list = (RecyclerView) similar.getView().findViewById(R.id.similar_cases_list_view);
        // The lookup finishes later, and the list has no adapter until its answer arrives.
        AppDriver.idleUntil("the similar cases", () -> list.getAdapter() != null);
        PieChart chart = (PieChart) item(list, 0).findViewById(R.id.similar_case_pie_chart);

        // The first slice starts at the chart's rotation angle (0, three o'clock): tap just below it.
        float radius = Math.min(chart.getWidth() * 2 / 3f - 10, chart.getHeight() - 15) / 2f;
        // In the same example the centre is (5 + 95, 10 + 92.5) = (100, 102.5). The tap lands at
        // about (174, 107.1), inside the pie and just past the start angle.
        float centerX = 5 + (chart.getWidth() * 2 / 3f - 10) / 2f;
        float centerY = 10 + (chart.getHeight() - 15) / 2f;
        // Down and up at the same point make a tap the chart treats as a value selection, which
        // opens the SweetAlert dialog read below.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, centerX + radius * 0.8f, centerY + radius * 0.05f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, centerX + radius * 0.8f, centerY + radius * 0.05f, 0));
        String shown = latestDialogText();
        assertTrue(shown, shown.startsWith("2 Cases Found | Status:\nCase Was Received"));
        // The dialog text must contain this timestamp formatted by the app's own USCISDateUtil, so
        // the check follows that formatter's output.
        assertTrue(shown, shown.contains(USCISDateUtil.convertLongToMMMddyyyy(1556755200000L)));
    }

    /** Similar cases of a type nobody else has: "No cases found". */
    @Test
    public void similarCasesNoneFound() {
        AppDriver.storeCase("EAC1990123465");
        CaseData lonely = CaseData.getCaseByCaseNumber("EAC1990123465", RuntimeEnvironment.getApplication());
        // A type and sub-type given to no other case, so the back-end has no similar cases to
        // return.
        lonely.setCaseType("I-821 Application for Temporary Protected Status");
        lonely.setCaseSubType("Initial Registration");
        lonely.updateCaseData(RuntimeEnvironment.getApplication());
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        click(item(caseList(main), 1).findViewById(R.id.listview_case_similar_imageview));
        awaitFragment(main, DialogSimilarCases.class);
        // The answer arrives later and is shown as a SweetAlert dialog, so the test waits for that
        // dialog type.
        AppDriver.idleUntil("the answer", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(latestDialogText().startsWith("No cases found"));

        // Leaving the app while the lookup runs: the answer has nowhere to show, and is dropped.
        View similarButton = item(caseList(main), 1).findViewById(R.id.listview_case_similar_imageview);
        AppDriver.leaveWhileRunning(main, () -> {
            click(similarButton);
            awaitFragment(main, DialogSimilarCases.class);
        });
    }

    /** Analytics tab: the next 30 numbers are looked up, grouped by form and listed; a fourth run in a day is refused. */
    @Test
    public void analyticsOfTheNextReceiptNumbers() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        ((ViewPager) main.findViewById(R.id.fragment_view_pager_viewpager)).setCurrentItem(3);
        // Position 3 of the view pager holds the analytics fragment.
        FragmentAnalytics analytics = awaitFragment(main, FragmentAnalytics.class);
        RecyclerView list = (RecyclerView) analytics.getView().findViewById(R.id.fragment_analytics_list_view);
        View header = item(list, 0);
        ((EditText) header.findViewById(R.id.analytics_header_case_no_view)).setText("EAC1990123470");
        // One number in the range gets its own title, so more than one form type shows up among
        // the 30 results.
        StandIn.control("case", "appReceiptNum", "EAC1990123475", "title", "Case Was Updated", "description", "We updated your case.");
        // Both count choices must be laid out with non-zero width, or the click below could land
        // on a choice with no room.
        assertTrue("every choice has room", header.findViewById(R.id.analytics_header_30_times).getWidth() > 0
                && header.findViewById(R.id.analytics_header_50_times).getWidth() > 0);
        header.findViewById(R.id.analytics_header_30_times).performClick();
        click(header.findViewById(R.id.button_checkstatus_analytics));
        // Waits until the results have arrived, which is when the list holds more than 30 items.
        AppDriver.idleUntil("the analysis", () -> list.getAdapter().getItemCount() > 30);

        // The test treats positions 0 and 1 as rows other than results, so 30 results make 32
        // items and the loop reads positions 2 through 31.
        assertEquals(2 + 30, list.getAdapter().getItemCount());
        List<String> forms = new ArrayList<>();
        for (int i = 2; i < 32; i++) {
            String form = text(item(list, i), R.id.analytics_row_case_type_text);
            if (!forms.contains(form)) forms.add(form);
        }
        // The grouping must yield exactly three form labels, including "N/A" for a number with no
        // known form.
        assertEquals(3, forms.size());
        assertTrue(forms.toString(), forms.contains("Form I-765") && forms.contains("Form I-131") && forms.contains("N/A"));
        // Clicking a result row opens that case's result dialog.
        click(item(list, 2));
        assertTrue(awaitFragment(main, DialogResult.class).isAdded());

        // A stored count of 3 is enough for the next run to be refused.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("analyticattemptCount", 3).commit();
        click(item(list, 0).findViewById(R.id.button_checkstatus_analytics));
        assertTrue(latestDialogText().startsWith("Daily limit reached"));
    }

    /** A stored case without a passport country posts the reminder to complete it. */
    @Test
    public void missingPassportCountryReminder() {
        AppDriver.storeCase("EAC1990123466");
        Application app = RuntimeEnvironment.getApplication();
        CaseData incomplete = CaseData.getCaseByCaseNumber("EAC1990123466", app);
        // An empty passport country marks the case as incomplete. The reminder is posted at app
        // start, with no further action.
        incomplete.setPassportCountry("");
        incomplete.updateCaseData(app);
        AppDriver.startAndAcceptTerms();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is expected to be the first notification posted.
        Notification reminder = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Update your case information", Shadows.shadowOf(reminder).getContentTitle().toString());
        assertTrue(Shadows.shadowOf(reminder).getContentText().toString().endsWith("EAC1990123466"));
    }

    /** Lookup tab: a number typed or scanned into the header is looked up and its status shown. */
    @Test
    public void lookUpAReceiptNumberFromTheHeader() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        FragmentSearch search = awaitFragment(main, FragmentSearch.class);
        View header = item((RecyclerView) search.getView().findViewById(R.id.list_view), 0);
        CaseNumberEditTextView field = (CaseNumberEditTextView) header.findViewById(R.id.listview_header_case_no_view);
        View check = header.findViewById(R.id.button_checkstatus);

        field.setTextString("");
        // An empty field leaves the check button disabled, so no lookup can start.
        assertFalse("an empty number can't be checked", check.isEnabled());
        EditText typed = (EditText) field.findViewById(R.id.component_case_number_edit_text);
        typed.append("EAC1990123456");
        // A 14th character is refused: the text stays at 13 characters and the cursor at its end,
        // position 13.
        typed.append("7");
        assertEquals("EAC1990123456", typed.getText().toString());
        assertEquals("the cursor stays at the end", 13, typed.getSelectionStart());
        // By this point a NotificationDialogFragment is showing. It is dismissed, and the looper
        // idled, before the scan button is used.
        awaitFragment(main, NotificationDialogFragment.class).dismiss();
        ShadowLooper.idleMainLooper();

        // Camera permission is granted first, so the scan click goes straight to the scanner
        // activity that the next lines check.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(field.findViewById(R.id.component_case_number_scan_imageview));
        Intent scanner = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.getComponent().getClassName());
        // The scan result is handed to the fragment directly, as the scanner would return it. The
        // case number must be pulled out of the PDF_417 payload's attribute into the field.
        Intent scanned = new Intent().putExtra(Intents.Scan.RESULT, "<barcode origsyskey=\"EAC1990123456\"/>")
                .putExtra(Intents.Scan.RESULT_FORMAT, "PDF_417");
        search.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scanned);
        assertEquals("EAC1990123456", field.getTextString());

        click(check);
        DialogResult result = awaitFragment(main, DialogResult.class);
        assertEquals("Case Was Received", text(result.getView(), R.id.dialog_result_fragment_current_status));
        assertTrue(text(result.getView(), R.id.dialog_result_fragment_description).startsWith("On May 1, 2019, we received your Form I-485"));
        result.dismiss();

        // A number the site does not know opens a "Case not found" notification dialog instead of
        // a result.
        field.setTextString("EAC1111111111");
        click(check);
        NotificationDialogFragment notFound = awaitFragment(main, NotificationDialogFragment.class);
        assertEquals("Case not found", text(notFound.getDialog().getWindow().getDecorView(), R.id.dialog_header_text));

        // The lookup task hands its result to a listener given to it.
        AsyncTaskResult[] handed = new AsyncTaskResult[1];
        // A one-element array holds the result because the lambda can only write to an effectively
        // final local.
        new GetCaseStatusTask(status -> handed[0] = status, main).execute("EAC1990123456");
        AppDriver.idleUntil("the listener", () -> handed[0] != null);
        assertEquals("Case Was Received", ((CaseData) handed[0].getResult()).getCaseStatus());
    }
}
