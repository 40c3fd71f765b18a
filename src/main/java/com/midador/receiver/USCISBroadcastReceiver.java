/*
 * Defines the in-app event channel for case and visa bulletin downloads. Sending code calls the
 * static broadcast methods, which wrap an action string and extras in an Intent and send it
 * through LocalBroadcastManager, so it reaches only receivers registered in this process. Screens
 * extend this abstract class, implement onReceive, and pass themselves to registerReceiver and
 * later to unregisterReceiver. Extras are keyed by the names of USCISBundleTags constants, so
 * readers must look them up with the same constants.
 */
package com.midador.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.midador.data.model.CaseData;
import com.midador.data.model.VisaBulletinData;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISException;

public abstract class USCISBroadcastReceiver extends BroadcastReceiver {

    /**
     * Each case action carries the case number under CASE_NUMBER. Complete and alert-found also
     * carry the CaseData, and failed also carries the USCISException.
     */
    public static final String DOWNLOAD_STARTED_ACTION = "com.uscis.casestatus.service.download.case.started";
    public static final String DOWNLOAD_CANCELLED_ACTION = "com.uscis.casestatus.service.download.case.cancelled";
    public static final String DOWNLOAD_COMPLETE_ACTION = "com.uscis.casestatus.service.download.case.complete";
    public static final String CASE_ALERT_FOUND_ACTION = "com.uscis.casestatus.service.download.case.alertfound";
    public static final String DOWNLOAD_FAILED_ACTION = "com.uscis.casestatus.service.download.case.failed";

    /**
     * Visa bulletin actions carry no case number. Complete carries the VisaBulletinData and failed
     * carries the exception.
     */
    public static final String VB_DOWNLOAD_STARTED_ACTION = "com.uscis.casestatus.service.download.vb.started";
    public static final String VB_DOWNLOAD_FAILED_ACTION = "com.uscis.casestatus.service.download.vb.failed";
    public static final String VB_DOWNLOAD_COMPLETE_ACTION = "com.uscis.casestatus.service.download.vb.complete";

    public static final String UNKNOWN_CASE_NO = "-999";

    /**
     * One filter lists all eight actions, so a registered receiver gets every case and visa
     * bulletin event and must tell them apart by action. The LocalBroadcastManager singleton holds
     * the receiver until unregisterReceiver is called with the same instance.
     */
    public static void registerReceiver(Context context, USCISBroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_STARTED_ACTION);
        filter.addAction(DOWNLOAD_CANCELLED_ACTION);
        filter.addAction(DOWNLOAD_COMPLETE_ACTION);
        filter.addAction(DOWNLOAD_FAILED_ACTION);
        filter.addAction(CASE_ALERT_FOUND_ACTION);

        filter.addAction(VB_DOWNLOAD_STARTED_ACTION);
        filter.addAction(VB_DOWNLOAD_FAILED_ACTION);
        filter.addAction(VB_DOWNLOAD_COMPLETE_ACTION);

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, USCISBroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * The started and cancelled events send only the case number, because no result data goes with
     * them.
     */
    public static void broadcastDownloadStarted(String caseNumber, Context context) {
        Intent intent = new Intent(DOWNLOAD_STARTED_ACTION);
        intent.putExtra(USCISBundleTags.CASE_NUMBER.name(), caseNumber);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastDownloadCancelled(String caseNumber, Context context) {
        Intent intent = new Intent(DOWNLOAD_CANCELLED_ACTION);
        intent.putExtra(USCISBundleTags.CASE_NUMBER.name(), caseNumber);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * data must not be null, because its case number is read here. The whole CaseData is put as an
     * extra, which only compiles if it is a Parcelable or Serializable type.
     */
    public static void broadcastDownloadComplete(CaseData data, Context context) {
        Intent intent = new Intent(DOWNLOAD_COMPLETE_ACTION);
        intent.putExtra(USCISBundleTags.CASE_NUMBER.name(), data.getCaseNumber());
        intent.putExtra(USCISBundleTags.CASE_DATA.name(), data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastAlertFound(CaseData data, Context context) {
        Intent intent = new Intent(CASE_ALERT_FOUND_ACTION);
        intent.putExtra(USCISBundleTags.CASE_NUMBER.name(), data.getCaseNumber());
        intent.putExtra(USCISBundleTags.CASE_DATA.name(), data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The exception goes under DOWNLOAD_EXCEPTION. broadcastVBDownloadFailed uses the same key, so
     * a reader tells the two apart by action.
     */
    public static void broadcastDownloadFailed(String caseNumber, USCISException error, Context context) {
        Intent intent = new Intent(DOWNLOAD_FAILED_ACTION);
        intent.putExtra(USCISBundleTags.CASE_NUMBER.name(), caseNumber);
        intent.putExtra(USCISBundleTags.DOWNLOAD_EXCEPTION.name(), error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastVBDownloadStarted(Context context) {
        Intent intent = new Intent(VB_DOWNLOAD_STARTED_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastVBDownloadComplete(VisaBulletinData data, Context context) {
        Intent intent = new Intent(VB_DOWNLOAD_COMPLETE_ACTION);
        intent.putExtra(USCISBundleTags.VISA_BULLETIN_DATA.name(), data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastVBDownloadFailed(USCISException error, Context context) {
        Intent intent = new Intent(VB_DOWNLOAD_FAILED_ACTION);
        intent.putExtra(USCISBundleTags.DOWNLOAD_EXCEPTION.name(), error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
