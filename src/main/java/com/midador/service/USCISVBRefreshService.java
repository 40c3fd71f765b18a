package com.midador.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class USCISVBRefreshService extends IntentService {
    public USCISVBRefreshService() {
        super("USCISVBRefreshService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only logs the start; no refresh work is done.
        Log.d("USCISVBRefreshService", "starting vb refresh service");
    }
}
