/*
 * Handles two broadcasts for the news check. After device boot it asks AlarmHelper to schedule the
 * news alarm again, because Android clears alarms on reboot. When that alarm fires with
 * START_ALARM_ACTION, it starts USCISNewsService. Any other action only writes the debug log line.
 */
package com.midador.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midador.helper.AlarmHelper;
import com.midador.service.USCISNewsService;

public class USCISNewsAlarmReceiver extends BroadcastReceiver {

    public static final int REQUEST_CODE = 123456;
    public static final String START_ALARM_ACTION = "com.veldebex.immigration.uscis.start.news";
    public static final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("USCISAPP", "USCISNewsAlarmReceiver.onReceive() " + intent.getAction());

        if (BOOT_COMPLETED_ACTION.equals(intent.getAction())) {
            AlarmHelper.scheduleNewsAlarm(context);
        }
        if (START_ALARM_ACTION.equals(intent.getAction())) {
            context.startService(new Intent(context, USCISNewsService.class));
        }
    }
}
