package com.midador.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.midador.data.model.VisaBulletinData;
import com.midador.helper.PDAlertUtil;
import com.midador.helper.USCISException;
import com.midador.helper.VBConnector;
import com.midador.receiver.USCISBroadcastReceiver;

public class USCISVBRefreshService extends IntentService {
    public USCISVBRefreshService() {
        super("USCISVBRefreshService");
    }

    /**
     * Refreshes the visa bulletin and checks the priority dates against it, as a pull-down on the
     * Visa Bulletin tab does, and tells listeners that the download started, completed or failed.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("USCISVBRefreshService", "starting vb refresh service");
        USCISBroadcastReceiver.broadcastVBDownloadStarted(this);
        try {
            VisaBulletinData visaBulletinData = new VBConnector().parseVisaBulletin(this);
            PDAlertUtil.checkForPDAlertsAndSendNotification(visaBulletinData, this);
            USCISBroadcastReceiver.broadcastVBDownloadComplete(visaBulletinData, this);
        } catch (Throwable t) {
            USCISBroadcastReceiver.broadcastVBDownloadFailed(new USCISException(t.getMessage()), this);
        }
    }
}
