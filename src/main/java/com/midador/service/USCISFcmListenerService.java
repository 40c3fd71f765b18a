/*
 * Receives Firebase Cloud Messaging data messages and turns them into system notifications or
 * background work. onMessageReceived passes the sender and data map to handleMessageReceived,
 * which picks a handler by topic and, for the global topic, by the payload's action value. Most
 * handlers build a one-shot PendingIntent and wrap it in a NotificationCompat notification whose
 * title and text come from the payload. Each handler posts under ID 0, so each post replaces the
 * previous one. The similar-case path first filters the update against local case records and the
 * user's default SharedPreferences, then saves a CaseNotificationData record and sends a local
 * broadcast.
 */
package com.midador.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.USCISMainActivity;
import com.midador.data.model.CaseData;
import com.midador.data.model.CaseNotificationData;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISPreferencesKey;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class USCISFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "USCISFcmListenerService";
    /**
     * Keys read from each message's data map: ACTION selects the handler for global-topic
     * messages, and TITLE_MESSAGE and DETAIL_MESSAGE become a notification's title and text.
     */
    private static final String ACTION = "action";
    private static final String TITLE_MESSAGE = "title_message";
    private static final String DETAIL_MESSAGE = "detail_message";
    private static final String LATEST_VERSION = "app_version";
    /**
     * Values the action key may carry on the global topic; the switch compares them with
     * String.equals, so letter case must match exactly.
     */
    private static final String ACTION_UPDATE = "update";
    private static final String ACTION_URL = "action_url";
    private static final String ACTION_OPEN_URL = "openurl";
    private static final String ACTION_OPEN_APP = "openapp";
    private static final String ACTION_SHARE_APP = "shareapp";
    private static final String ACTION_CASE_UPDATE = "caseupdate";
    private static final String ACTION_VB_UPDATE = "vbupdate";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the sender and the data map are read from the message.
        super.onMessageReceived(message);

        Map<String, String> data = message.getData();
        handleMessageReceived(message.getFrom(), data);
    }

    /**
     * Routes by sender: Firebase reports a topic message's sender as "/topics/<name>", so each
     * branch tests that prefix against a NotificationTopics constant. Senders matching no branch
     * get no handling at all.
     */
    private void handleMessageReceived(String from, Map<String, String> data) {
        // A message without an action counts as an unknown action.
        String action = StringUtils.defaultString(data.get(ACTION));
        if (from.startsWith("/topics/" + USCISInstanceIDService.NotificationTopics.GLOBAL)) {
            // An unknown action shows nothing. Every notification below is posted with ID 0, so a
            // new one replaces whatever this service showed before.
            switch (action) {
                case ACTION_UPDATE:
                    sendUpdateNotification(data);
                    break;
                case ACTION_OPEN_URL:
                    sendNotificationToOpenURL(data);
                    break;
                case ACTION_SHARE_APP:
                    sendNotificationToShare(data);
                    break;
                case ACTION_OPEN_APP: //bring to foreground
                    sendNotificationToOpenApp(data);
                    break;
                case ACTION_CASE_UPDATE: //show similar case update
                    sendNotificationToShowCaseUpdate(data);
                    break;
                case ACTION_VB_UPDATE: //refresh the visa bulletin in the background
                    // The visa bulletin refresh runs in USCISVBRefreshService; this branch posts
                    // no notification itself.
                    startService(new Intent(this, USCISVBRefreshService.class));
                    break;
                default:
                    break;
            }
        } else if (from.startsWith("/topics/" + USCISInstanceIDService.NotificationTopics.TEST)) {
            // test topic messages show no notification
        } else if (from.startsWith("/topics/" + USCISInstanceIDService.NotificationTopics.NEWS)) {
            // news topic messages show no notification
        } else if (from.startsWith("/topics/" + USCISInstanceIDService.NotificationTopics.SIMILAR_CASE)) {
            // Similar-case topic messages skip the action check and go straight to the filter in
            // sendNotificationToShowCaseUpdate, the same handler the global caseupdate action
            // uses.
            sendNotificationToShowCaseUpdate(data);
        } else if (from.startsWith("/topics/" + USCISInstanceIDService.NotificationTopics.VISA_BULLETIN)) {
            // Unlike the global actions, this path honors the visa bulletin preference, checked
            // inside sendVBUpdateNotification.
            sendVBUpdateNotification(data);
        }
    }


    /**
     * Posts a notification whose tap opens the system share chooser with a fixed subject and text;
     * only the notification's own title and body come from the payload.
     */
    private void sendNotificationToShare(Map<String, String> data) {
        String messageBody = data.get(DETAIL_MESSAGE);

        String message = "Loving this immigration app.. http://www.caseapp.example";
        String subject = "USCIS APP for lightening-fast updates";


        // ACTION_SEND with type text/plain offers the share to any app that accepts plain text.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        // createChooser makes the system show the app picker rather than a remembered default, and
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, Intent.createChooser(shareIntent, "Share App with Friends.."),
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher))
                .setColor(getApplicationContext().getResources().getColor(R.color.colorFlagBlue))
                .setSmallIcon(R.drawable.small_notification)
                .setContentTitle(data.get(TITLE_MESSAGE))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID */, notificationBuilder.build());
    }

    /**
     * Posts a notification that opens this package's store details page, unless the payload's
     * app_version parses to exactly 47.
     */
    private void sendUpdateNotification(Map<String, String> data) {
        String messageBody = data.get(DETAIL_MESSAGE);
        // -1 remains when app_version is missing or not an integer, because parseInt's exception
        // is ignored; -1 is not 47, so such messages still notify. Example: "48" or "abc" both
        // notify, "47" shows nothing.
        int latestVersion = -1;
        try {
            latestVersion = Integer.parseInt(data.get(LATEST_VERSION));
        } catch (Throwable ignore) {}

        if (latestVersion != 47) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A market: details URI for this package, launched through ACTION_VIEW when the
            // notification is tapped.
            intent.setData(Uri.parse("market://details?id=com.veldebex.immigration.uscis.casestatus"));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher))
                    .setColor(getApplicationContext().getResources().getColor(R.color.colorFlagBlue))
                    .setSmallIcon(R.drawable.small_notification)
                    .setContentTitle(data.get(TITLE_MESSAGE))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0 /* ID */, notificationBuilder.build());
        }
    }


    /**
     * Posts a notification linking to a fixed visa bulletin web page, but only when the visa
     * bulletin preference is on.
     */
    private void sendVBUpdateNotification(Map<String, String> data) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to true, so a user who never changed the setting still gets
        // these notifications.
        boolean vbInterested = settings.getBoolean(USCISPreferencesKey.VB_NOTIFICATION_KEY, true);
        if (vbInterested) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://travel.state.gov/content/visas/en/law-and-policy/bulletin.html"));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher))
                    .setColor(getApplicationContext().getResources().getColor(R.color.colorFlagBlue))
                    .setSmallIcon(R.drawable.small_notification)
                    .setContentTitle(data.get(TITLE_MESSAGE))
                    .setContentText(data.get(DETAIL_MESSAGE))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0 /* ID */, notificationBuilder.build());
        }
    }

    /**
     * Opens the payload's action_url through ACTION_VIEW, in whatever app handles that URI.
     */
    private void sendNotificationToOpenURL(Map<String, String> data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(data.get(ACTION_URL)));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher))
                .setColor(getApplicationContext().getResources().getColor(R.color.colorFlagBlue))
                .setSmallIcon(R.drawable.small_notification)
                .setContentTitle(data.get(TITLE_MESSAGE))
                .setContentText(data.get(DETAIL_MESSAGE))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID */, notificationBuilder.build());
    }


    /**
     * Brings the main activity forward when tapped; the intent carries no payload data.
     */
    private void sendNotificationToOpenApp(Map<String, String> data) {
        Intent intent = new Intent(this, USCISMainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing USCISMainActivity in its
        // task so that it returns to the top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.ic_launcher))
                .setColor(getApplicationContext().getResources().getColor(R.color.colorFlagBlue))
                .setSmallIcon(R.drawable.small_notification)
                .setContentTitle(data.get(TITLE_MESSAGE))
                .setContentText(data.get(DETAIL_MESSAGE))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID */, notificationBuilder.build());
    }


    /**
     * Shows a notification about an updated fellow user case, filtered by the user's
     * type, country and date range preferences.
     */
    private void sendNotificationToShowCaseUpdate(Map<String, String> data) {
        Context context = getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to true; when off, the update is dropped before any payload field is read or
        // any database lookup is made.
        boolean interestedInSimilarCases = settings.getBoolean(USCISPreferencesKey.SIMILAR_CASE_NOTIFICATION_KEY, true);

        if (!interestedInSimilarCases) {
            return;
        }

        // All fields are read as strings straight from the payload; Map.get returns null for any
        // key the sender left out.
        String similarCaseNumber = data.get("case_number");
        String center = data.get("service_center");

        String caseTypeNew = data.get("case_type");
        String caseSubTypeNew = data.get("case_sub_type");
        String previousStatus = data.get("previous_status");
        String currentStatus = data.get("current_status");
        String countryName = data.get("country_name");
        String generatedTimeStamp = data.get("timestamp");

        String appliedDate = data.get("date_applied");

        //if the case is already in our database, don't show it
        CaseData caseAlreadyInOurDatabase = CaseData.getCaseByCaseNumber(similarCaseNumber, context);
        if (caseAlreadyInOurDatabase != null) {
            return;
        }

        //showing the case notification if preference set
        int dateRangeSettings = settings.getInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_DATE_RANGE, 1);
        // Each setting defaults to 1. sameTypesSettings and sameCountrySettings act as on/off
        // switches requiring a local case with matching type or country. dateRangeSettings picks
        // the date check: 0 none, 1 is3DayRange, 2 isThirtyDayRange. Values outside these match no
        // block below.
        int sameCountrySettings = settings.getInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_COUNTRY, 1);
        int sameTypesSettings = settings.getInt(USCISPreferencesKey.NOTIFICATION_SETTINGS_TYPE, 1);

        //Case All Received
        if (sameTypesSettings == 0 && sameCountrySettings == 0 && dateRangeSettings == 0) {
            // When neither type nor country matching is on, each of the date range values 0, 1 and
            // 2 lands in one of these three blocks. The notice is sent with "ALL" as its case
            // number, so no local case is looked up and no date or center check applies.
            sendCaseNotification("ALL", countryName,
                    previousStatus, currentStatus, generatedTimeStamp, appliedDate, center, caseTypeNew, caseSubTypeNew);
        }

        //Case All Received
        if (sameTypesSettings == 0 && sameCountrySettings == 0 && dateRangeSettings == 1) {
            sendCaseNotification("ALL", countryName,
                    previousStatus, currentStatus, generatedTimeStamp, appliedDate, center, caseTypeNew, caseSubTypeNew);
        }

        //Case All Received
        if (sameTypesSettings == 0 && sameCountrySettings == 0 && dateRangeSettings == 2) {
            sendCaseNotification("ALL", countryName,
                    previousStatus, currentStatus, generatedTimeStamp, appliedDate, center, caseTypeNew, caseSubTypeNew);
        }

        // Each block below handles one distinct settings combination, and none overlaps the "ALL"
        // blocks, so a message yields at most one notification. With type off, country on and
        // range 0, no block matches and nothing is shown.
        CaseData similarCase = null;

        if (sameTypesSettings == 1 && sameCountrySettings == 0 && dateRangeSettings == 0) {
            // Type only, no date range: any local case with the same type and subtype qualifies,
            // with no date or service center check.
            similarCase = CaseData.getSimilarCaseByType(caseTypeNew, caseSubTypeNew, context);
        }

        if (sameTypesSettings == 1 && sameCountrySettings == 0 && dateRangeSettings == 1) {
            similarCase = CaseData.getSimilarCaseByType(caseTypeNew, caseSubTypeNew, context);
            // A found case is discarded if its applied date fails is3DayRange against the
            // payload's date_applied, or if it has a service center that differs from the
            // payload's; a null local center never causes a discard.
            if ((similarCase != null && !(USCISDateUtil.is3DayRange(appliedDate, similarCase.getDateApplied())) ||
                    (similarCase != null && similarCase.getServiceCenter() != null && !similarCase.getServiceCenter().equals(center)))) {
                similarCase = null;
            }
        }

        if (sameTypesSettings == 1 && sameCountrySettings == 0 && dateRangeSettings == 2) {
            similarCase = CaseData.getSimilarCaseByType(caseTypeNew, caseSubTypeNew, context);
            // Type with range 2 checks only the date; the service center is not compared in this
            // block.
            if ((similarCase != null && !(USCISDateUtil.isThirtyDayRange(appliedDate, similarCase.getDateApplied())))) {
                similarCase = null;
            }
        }

        //Same country + same types check
        if (sameTypesSettings == 1 && sameCountrySettings == 1 && dateRangeSettings == 0) {
            similarCase = CaseData.getSimilarCaseByTypeAndCountry(caseTypeNew, caseSubTypeNew, countryName, context);
            // Type and country with no date range: only a differing non-null service center rules
            // the match out.
            if (similarCase != null && similarCase.getServiceCenter() != null && !similarCase.getServiceCenter().equals(center)) {
                similarCase = null;
            }
        }

        if (sameTypesSettings == 1 && sameCountrySettings == 1 && dateRangeSettings == 1) {
            // Example with all three settings at their default of 1:
            // getSimilarCaseByTypeAndCountry finds a local case, which survives only if
            // is3DayRange holds for both dates and its service center is null or equals the
            // payload's.
            similarCase = CaseData.getSimilarCaseByTypeAndCountry(caseTypeNew, caseSubTypeNew, countryName, context);
            if ((similarCase != null && !(USCISDateUtil.is3DayRange(appliedDate, similarCase.getDateApplied()))) ||
                    (similarCase != null && similarCase.getServiceCenter() != null && !similarCase.getServiceCenter().equals(center))) {
                similarCase = null;
            }
        }

        if (sameTypesSettings == 1 && sameCountrySettings == 1 && dateRangeSettings == 2) {
            similarCase = CaseData.getSimilarCaseByTypeAndCountry(caseTypeNew, caseSubTypeNew, countryName, context);
            if ((similarCase != null && !(USCISDateUtil.isThirtyDayRange(appliedDate, similarCase.getDateApplied()))) ||
                    (similarCase != null && similarCase.getServiceCenter() != null && !similarCase.getServiceCenter().equals(center))) {
                similarCase = null;
            }
        }

        if (sameTypesSettings == 0 && sameCountrySettings == 1 && dateRangeSettings == 2) {
            // Country only: the lookup ignores type and subtype, then applies the same date and
            // center checks as the blocks above.
            similarCase = CaseData.getSimilarCaseByCountry(countryName, context);
            if ((similarCase != null && !(USCISDateUtil.isThirtyDayRange(appliedDate, similarCase.getDateApplied()))) ||
                    (similarCase != null && similarCase.getServiceCenter() != null && !similarCase.getServiceCenter().equals(center))) {
                similarCase = null;
            }
        }

        if (sameTypesSettings == 0 && sameCountrySettings == 1 && dateRangeSettings == 1) {
            similarCase = CaseData.getSimilarCaseByCountry(countryName, context);
            if ((similarCase != null && !(USCISDateUtil.is3DayRange(appliedDate, similarCase.getDateApplied()))) ||
                    (similarCase != null && similarCase.getServiceCenter() != null && !similarCase.getServiceCenter().equals(center))) {
                similarCase = null;
            }
        }

        if (similarCase != null) {
            // The local case's number names the notice, while every other field still comes from
            // the payload and describes the other user's case.
            sendCaseNotification(similarCase.getCaseNumber(), countryName,
                    previousStatus, currentStatus, generatedTimeStamp, appliedDate, center, caseTypeNew, caseSubTypeNew);
        }
    }


    /**
     * Saves the update as a CaseNotificationData record, posts a high-priority notification that
     * opens the main activity, then broadcasts CASE_UPDATE_NOTIFICATION locally.
     */
    private void sendCaseNotification(String similarCaseNumber, String countryName, String previousStatus, String currentStatus,
                                      String generatedTimeStamp, String appliedDate, String center, String caseType, String caseSubType) {
        CaseNotificationData caseNotificationData = new CaseNotificationData();
        caseNotificationData.setSimilarCaseNumber(similarCaseNumber);
        caseNotificationData.setPassportCountry(countryName);
        caseNotificationData.setPreviousStatus(previousStatus);
        caseNotificationData.setCurrentStatus(currentStatus);
        caseNotificationData.setGeneratedTimeStamp(generatedTimeStamp);
        caseNotificationData.setDateApplied(appliedDate);
        caseNotificationData.setServiceCenter(center);
        caseNotificationData.setType(caseType);
        caseNotificationData.setSubType(caseSubType);

        caseNotificationData.save(getApplicationContext());

        Intent intent = new Intent(this, USCISMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String contentText = "A fellow user case received updates";

        // "ALL" in any letter case, or an empty or null number, keeps the generic text. Any other
        // value, such as a local case number, yields "A Case similar to <number> updated".
        if (StringUtils.isNotEmpty(similarCaseNumber) && !"ALL".equalsIgnoreCase(similarCaseNumber)) {
            contentText = "A Case similar to " + similarCaseNumber + " updated";
        }

        // PRIORITY_HIGH and the vibration pattern (wait 500 ms, then vibrate 400 ms) make this
        // notice more prominent than the payload-driven notifications above.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.large_notification))
                .setColor(getApplicationContext().getResources().getColor(R.color.colorFlagBlue))
                .setSmallIcon(R.drawable.small_notification)
                .setContentTitle("Cases are moving forward!")
                .setContentText(contentText)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[] { 500, 400 })
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID */, notificationBuilder.build());

        Intent caseNotificationStatusIntent = new Intent(USCISPreferencesKey.CASE_UPDATE_NOTIFICATION);
        // Only receivers registered with LocalBroadcastManager in this process for the
        // CASE_UPDATE_NOTIFICATION action get this intent, and it carries no extras.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(caseNotificationStatusIntent);
    }
}
