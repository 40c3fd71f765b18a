/*
 * Tests the account flow under Robolectric. The upload alarm receiver starts services that
 * register the account and device with the back-end and later upload changed cases and alerts.
 * AppDriver runs the started services and idles until a preference or a stored case reaches the
 * expected state. Push messages go through AppDriver.push and are judged by the notification they
 * post and by the stored CaseNotificationData. The similar-case filter is driven by three integer
 * settings in the default SharedPreferences.
 */
package com.midador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.midador.data.model.AlertType;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;
import com.midador.data.model.CaseNotificationData;
import com.midador.data.model.UploadStatus;
import com.midador.helper.USCISDateUtil;
import com.midador.receiver.USCISUploadAlarmReceiver;
import com.midador.ui.dialog.DialogNotificationSettings;
import com.midador.ui.dialog.DialogOtherNotifications;
import com.veldebex.immigration.uscis.casestatus.AppDriver;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.StandIn;
import com.veldebex.immigration.uscis.casestatus.USCISMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Locale;

/** Registration and sync with the back-end stand-in, push messages and the case notifications they leave. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The services report progress through flags in these default preferences, such as
     * sentAccountToServer and sentTokenToUSCISServer, and the tests wait on those flags.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The daily upload alarm, as the system fires it, with the services it starts run in turn. */
    private void uploadAlarm() {
        // Calls onReceive directly with the start action, as the broadcast would.
        // runStartedServices then executes the services that the receiver started.
        new USCISUploadAlarmReceiver().onReceive(app, new Intent(USCISUploadAlarmReceiver.START_ALARM_ACTION));
        AppDriver.runStartedServices();
    }

    private void register() {
        uploadAlarm();
        // Registration counts as done once sentAccountToServer turns true; idleUntil waits for
        // that, using the label to describe what it was waiting for.
        AppDriver.idleUntil("the registration", () -> prefs.getBoolean("sentAccountToServer", false));
    }

    /** Registration: the account and device are stored, the ids kept, the topics subscribed, and the account's cases come back. */
    @Test
    public void registrationWithTheBackEnd() {
        // Before registration the case gets a photo path and a seen, not-yet-uploaded status
        // alert, so the second half can check that all of them come back from the back-end's copy.
        AppDriver.storeCase("EAC1990123456");
        CaseData withPhoto = CaseData.getCaseByCaseNumber("EAC1990123456", app);
        withPhoto.setPhotoURL("/pictures/mine.jpg");
        withPhoto.updateCaseData(app);
        CaseAlertData.saveAlertDataList(Arrays.asList(new CaseAlertData("EAC1990123456", AlertType.STATUS_CHANGED.name(),
                USCISDateUtil.getCurrentTimestamp(), true, "Case Was Approved", "Case Was Received", UploadStatus.NOT_UPLOADED.name())), app);
        // Starts the main activity and accepts the terms; the activity is kept so its case list
        // can be checked after re-registration.
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        register();
        // A positive id shows the back-end assigned one, since -1 is only the default for a
        // missing key.
        assertTrue(prefs.getInt("remoteAccountId", -1) > 0);
        assertTrue(prefs.getInt("remoteDeviceId", -1) > 0);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(Arrays.asList("global", "test", "news", "vb", "similar_case")));
        assertEquals(UploadStatus.UPLOADED.name(), CaseData.getCaseByCaseNumber("EAC1990123456", app).getUploadStatus());

        // The same device again, with the case gone from it: the back-end's copy comes back into the list.
        CaseData.getCaseByCaseNumber("EAC1990123456", app).deleteCaseData(app);
        // The activity is told its list is now empty, so a single case appearing later can only be
        // the one restored from the back-end.
        main.notifyAllCasesUpdated(CaseData.getAllCases(app));
        // Clearing the flag makes the next alarm register again, and register then waits for the
        // flag to turn true once more.
        prefs.edit().putBoolean("sentAccountToServer", false).commit();
        register();
        AppDriver.idleUntil("the case from the back-end", () -> main.getAllCaseData().size() == 1);
        assertEquals("EAC1990123456", main.getAllCaseData().get(0).getCaseNumber());
        CaseData back = CaseData.getCaseByCaseNumber("EAC1990123456", app);
        assertEquals(UploadStatus.UPLOADED.name(), back.getUploadStatus());
        assertEquals("/pictures/mine.jpg", back.getPhotoURL());
        assertTrue(back.getAlertDataList().get(0).isSeen());

        // A case the back-end's list does not hold stays to be uploaded.
        AppDriver.storeCase("EAC1990123457");
        // A merge with a list that holds only the first case leaves the second case NOT_UPLOADED.
        CaseData.mergeUpdateToUploadedStatus(app, Arrays.asList(back));
        assertEquals(UploadStatus.NOT_UPLOADED.name(), CaseData.getCaseByCaseNumber("EAC1990123457", app).getUploadStatus());
    }

    /** A case saved before the phone's language changed still goes up at registration. */
    @Test
    public void registrationAfterALanguageChange() {
        AppDriver.storeCase("EAC1990123456");
        AppDriver.startAndAcceptTerms();
        // French is the default locale only around register and is restored in finally, so later
        // code keeps the original locale even if the wait fails.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            register();
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(UploadStatus.UPLOADED.name(), CaseData.getCaseByCaseNumber("EAC1990123456", app).getUploadStatus());
    }

    /** Daily sync: a changed token is sent, then new and updated cases and pending alerts go up and are marked uploaded. */
    @Test
    public void dailySyncUploadsWhatChanged() {
        AppDriver.storeCase("EAC1990123456");
        AppDriver.startAndAcceptTerms();
        register();

        // Clearing sentTokenToUSCISServer makes the next alarm send the push token again, and the
        // wait ends when the flag is set back.
        prefs.edit().putBoolean("sentTokenToUSCISServer", false).commit();
        uploadAlarm();
        AppDriver.idleUntil("the push key", () -> prefs.getBoolean("sentTokenToUSCISServer", false));

        // Three kinds of pending change are set up: a new case with a status, an existing case
        // renamed and marked UPLOAD_AGAIN, and an unseen alert not yet uploaded.
        AppDriver.storeCase("EAC1990123457");
        CaseData checked = CaseData.getCaseByCaseNumber("EAC1990123457", app);
        checked.setCaseStatus("Case Was Received");
        checked.updateCaseData(app);
        CaseData updated = CaseData.getCaseByCaseNumber("EAC1990123456", app);
        updated.setCaseName("Renamed");
        updated.setUploadStatus(UploadStatus.UPLOAD_AGAIN.name());
        updated.updateCaseData(app);
        CaseAlertData.saveAlertDataList(Arrays.asList(new CaseAlertData("EAC1990123456", AlertType.STATUS_CHANGED.name(),
                USCISDateUtil.getCurrentTimestamp(), false, "Case Was Approved", "Case Was Received", UploadStatus.NOT_UPLOADED.name())), app);
        uploadAlarm();
        // The wait ends only when both cases read UPLOADED and no alert is left unuploaded, so all
        // three uploads must have finished.
        AppDriver.idleUntil("the uploads", () -> UploadStatus.UPLOADED.name().equals(CaseData.getCaseByCaseNumber("EAC1990123457", app).getUploadStatus())
                && UploadStatus.UPLOADED.name().equals(CaseData.getCaseByCaseNumber("EAC1990123456", app).getUploadStatus())
                && CaseAlertData.getAllNotUploadedAlerts(app).isEmpty());
    }

    private static void push(String topic, String... keysAndValues) {
        AppDriver.push(topic, keysAndValues);
    }

    /**
     * Reads the notification with id 0 from the shadow NotificationManager. A later notify with
     * the same id replaces the earlier one, so this gives the latest one or null.
     */
    private Notification lastNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getNotification(0);
    }

    /** The case refresh service's work ends only once each stored case has been checked. */
    @Test
    public void caseRefreshServiceWaitsForItsChecks() {
        StandIn.start();
        AppDriver.storeCase("EAC1990123456");
        // onHandleIntent is called directly, so the status assertion right after it proves the
        // service returned only after the case check was stored.
        Robolectric.buildIntentService(USCISCaseRefreshService.class).create().get().onHandleIntent(new Intent());
        assertEquals("Case Was Received", CaseData.getCaseByCaseNumber("EAC1990123456", app).getCaseStatus());
    }

    /** Global messages each show their notification; "update" only when a newer version than 47 is out; vb shows one too. */
    @Test
    public void globalAndBulletinPushMessages() {
        push("global", "action", "update", "title_message", "Update", "detail_message", "A new version", "app_version", "47");
        // With app_version 47 nothing has been posted yet, so no notification with id 0 exists.
        assertEquals(null, lastNotification());
        push("global", "action", "update", "title_message", "Update", "detail_message", "A new version", "app_version", "48");
        assertEquals("Update", Shadows.shadowOf(lastNotification()).getContentTitle().toString());
        push("global", "action", "openurl", "title_message", "Read this", "detail_message", "d", "action_url", "https://www.uscis.gov/news");
        assertEquals("Read this", Shadows.shadowOf(lastNotification()).getContentTitle().toString());
        push("global", "title_message", "No action", "detail_message", "d");
        // A message without an action leaves the previous notification in place, which is why the
        // next line can still read the openurl intent's data.
        assertEquals("a message without an action shows nothing", "Read this", Shadows.shadowOf(lastNotification()).getContentTitle().toString());
        assertEquals("https://www.uscis.gov/news", Shadows.shadowOf(lastNotification().contentIntent).getSavedIntent().getDataString());
        push("global", "action", "shareapp", "title_message", "Share", "detail_message", "Tell a friend");
        assertEquals("Share", Shadows.shadowOf(lastNotification()).getContentTitle().toString());
        push("global", "action", "openapp", "title_message", "Come back", "detail_message", "News inside");
        assertEquals("Come back", Shadows.shadowOf(lastNotification()).getContentTitle().toString());
        push("vb", "title_message", "July bulletin", "detail_message", "The July bulletin is out");
        assertEquals("July bulletin", Shadows.shadowOf(lastNotification()).getContentTitle().toString());
    }

    private void similarCasePush(String topic, String number, String country, String dateApplied) {
        // Fills in the I-485 type and the EAC service center, so callers vary only the number, the
        // country and the date applied.
        similarCasePush(topic, number, "I-485 Application to Register Permanent Residence or Adjust Status", country, dateApplied, "Vermont Service Center (EAC)");
    }

    private void similarCasePush(String topic, String number, String type, String country, String dateApplied, String center) {
        // Each push built here is a caseupdate moving from Case Was Received to Case Was Approved,
        // stamped with the current time.
        push(topic, "action", "caseupdate", "case_number", number, "service_center", center,
                "case_type", type, "case_sub_type", "Employment Based",
                "previous_status", "Case Was Received", "current_status", "Case Was Approved", "country_name", country,
                "timestamp", USCISDateUtil.getCurrentTimestamp(), "date_applied", dateApplied);
    }

    /** Whether a similar-case push is kept, for the type, country and date-range settings (my case: I-485, IN, 05/01/2019, EAC). */
    @Test
    public void similarCaseFilterFollowsTheSettings() {
        AppDriver.storeCase("EAC1990123456");
        CaseData mine = CaseData.getCaseByCaseNumber("EAC1990123456", app);
        // The date applied is the reference for the date-range setting. With range 1 a push
        // applied two days later is kept and one nine days later is not; with range 2 one nineteen
        // days later is kept and one sixty-one days later is not.
        mine.setDateApplied("05/01/2019");
        mine.updateCaseData(app);
        String i485 = "I-485 Application to Register Permanent Residence or Adjust Status";
        String i765 = "I-765 Application for Employment Authorization";
        String eac = "Vermont Service Center (EAC)";
        // Each row sets the type, country and date-range settings, with 0 turning that filter off,
        // and then pushes one case. With all three at 0, a push that differs in type, country,
        // date and center is still kept.
        Object[][] cases = {
                // type, country, date range | pushed type, country, date, center | kept
                {1, 1, 1, i485, "IN", "05/03/2019", eac, true},
                {1, 1, 1, i485, "IN", "05/10/2019", eac, false},
                {1, 1, 1, i485, "MX", "05/03/2019", eac, false},
                {1, 1, 1, i485, "IN", "05/03/2019", "Texas Service Center (SRC)", false},
                {1, 1, 1, i765, "IN", "05/03/2019", eac, false},
                {1, 0, 2, i485, "MX", "05/20/2019", eac, true},
                {1, 0, 2, i485, "MX", "07/01/2019", eac, false},
                {0, 1, 1, i765, "IN", "05/02/2019", eac, true},
                {0, 0, 0, i765, "MX", "01/01/2018", "Texas Service Center (SRC)", true},
        };
        // Stored notifications pile up across rows, so after each push the stored total must equal
        // the running count of rows expected to be kept.
        int kept = 0;
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            prefs.edit().putInt("uscis_notification_settings_type", (Integer) c[0]).putInt("uscis_notification_settings_country", (Integer) c[1])
                    .putInt("uscis_notification_settings_date_range_new", (Integer) c[2]).commit();
            // Each row gets its own suffix from 10 plus the row index, so every push is a distinct
            // case number.
            similarCasePush("similar_case", "EAC19909992" + (10 + i), (String) c[3], (String) c[4], (String) c[5], (String) c[6]);
            kept += (Boolean) c[7] ? 1 : 0;
            assertEquals("case " + i, kept, CaseNotificationData.getAllOrderedByDate(app).size());
        }
    }

    /** Case notifications: a similar case is saved and counted on the bell, listed when it opens; its settings filter the next one. */
    @Test
    public void similarCaseNotificationsAndTheirSettings() {
        AppDriver.storeCase("EAC1990123456");
        CaseData mine = CaseData.getCaseByCaseNumber("EAC1990123456", app);
        // The service center is set to the EAC center that similarCasePush uses, so the first push
        // matches.
        mine.setServiceCenter("Vermont Service Center (EAC)");
        mine.updateCaseData(app);
        USCISMainActivity main = AppDriver.startAndAcceptTerms();

        similarCasePush("similar_case", "EAC1990999100", "IN", "05/02/2019");
        // The notification text names the user's own case, not the pushed one.
        assertEquals("A Case similar to EAC1990123456 updated", Shadows.shadowOf(lastNotification()).getContentText().toString());
        assertEquals(1, CaseNotificationData.getAllUnseenOrderedByDate(app).size());

        Shadows.shadowOf(main).clickMenuItem(R.id.action_case_notifications);
        DialogOtherNotifications list = AppDriver.awaitFragment(main, DialogOtherNotifications.class);
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.case_notification_list_view);
        assertEquals("Case Was Approved", AppDriver.text(AppDriver.item(rows, 0), R.id.case_notification_row_current_status));
        // Opening the list marks the stored notifications as seen.
        assertEquals(0, CaseNotificationData.getAllUnseenOrderedByDate(app).size());

        // a case applied 60 days apart is filtered out, until the settings take any date
        similarCasePush("similar_case", "EAC1990999101", "IN", "07/01/2019");
        assertEquals(1, CaseNotificationData.getAllOrderedByDate(app).size());
        assertTrue(((android.support.v7.widget.Toolbar) list.getView().findViewById(R.id.dialog_toolbar)).getMenu()
                .performIdentifierAction(R.id.action_notification_settings, 0));
        DialogNotificationSettings settings = AppDriver.awaitFragment(main, DialogNotificationSettings.class);
        ((android.widget.RadioGroup) settings.getView().findViewById(R.id.fragment_settings_group_date_range)).check(R.id.notification_settings_date_range_any);
        assertEquals(0, prefs.getInt("uscis_notification_settings_date_range_new", 1));
        // This push goes out on the global topic yet is still stored as a case notification, so
        // the caseupdate action, not the topic, decides where it goes.
        similarCasePush("global", "EAC1990999102", "IN", "07/01/2019");
        assertEquals(2, CaseNotificationData.getAllOrderedByDate(app).size());
    }
}
