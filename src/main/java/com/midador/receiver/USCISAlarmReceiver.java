package com.midador.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midador.helper.AlarmHelper;
import com.midador.service.USCISCaseRefreshService;

/**
 * Handles two independent checks, so an intent carrying neither action does nothing.
 */
public class USCISAlarmReceiver extends BroadcastReceiver {

    /**
     * Request code identifying this receiver's alarm intent; the other alarm receivers use
     * different values here.
     */
    public static final int REQUEST_CODE = 12345;
    public static final String START_ALARM_ACTION = "com.veldebex.immigration.uscis.casestatus.start.alarm";
    public static final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms are cleared when the device restarts, so the schedule is set up again on boot.
        if (BOOT_COMPLETED_ACTION.equals(intent.getAction())) {
            AlarmHelper.scheduleAlarm(context);
        }

        if (START_ALARM_ACTION.equals(intent.getAction())) {
            /*
            Now that the alarm has gone off, we need to start the refresh service.  This will
            pass the context off of the receiver to the service so that we can proceed to refresh
            the cases.
             */
            context.startService(new Intent(context, USCISCaseRefreshService.class));
        }
    }
}
