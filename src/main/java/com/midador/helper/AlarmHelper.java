package com.midador.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.midador.receiver.USCISAlarmReceiver;
import com.midador.receiver.USCISNewsAlarmReceiver;
import com.midador.receiver.USCISUploadAlarmReceiver;

public class AlarmHelper {
	/**
	 * Gets the user interval in millisec based on the preference.
	 * Preference 0 (twice a day) gives twelve hours, 1 (four times a day) six hours, and -1 (case
	 * notifications off) gives -1, for which scheduleAlarm cancels the alarm.
	 * 
	 * @param context
	 * @return
	 */
	public static long getIntervalInMillisec(Context context) 
	{
		// 21600000 ms is 6 h (6 × 3,600,000).
		long intervalInMillisec = 21600000L;
		int hours = getUserPreference(context);		
		switch (hours) 
		{
		case 0:
		{
			intervalInMillisec = AlarmManager.INTERVAL_HALF_DAY;
			break;
		}
		case -1:
		{
			intervalInMillisec = -1;
			break;
		}
		}
		return intervalInMillisec;
	}
	
	/**
	 * Get the user preference from shared preference.
	 * @param context
	 * @return
	 */
	public static int getUserPreference(Context context)
	{
		// An unset switch counts as on. When it is on, an unset refresh key reads as 1.
		boolean notificationOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USCISPreferencesKey.CASE_NOTIFICATION_KEY, true);
		if(notificationOn)
		{
			return PreferenceManager.getDefaultSharedPreferences(context).getInt(USCISPreferencesKey.CASE_REFRESH_KEY, 1);
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 *Schedules a repeating alarm that first goes off 3 minutes from now and then repeats at the 
	 *interval taken from the user preference.
	 * 
	 * @param context
	 */
	public static void scheduleAlarm(Context context) 
	{
		Intent startIntent = new Intent(context, USCISAlarmReceiver.class);
		startIntent.setAction(USCISAlarmReceiver.START_ALARM_ACTION);
		// The receiver, action and request code must stay identical to those in
		// stopAlarmManager, or cancel will not match this PendingIntent.
		PendingIntent scheduleIntent = PendingIntent.getBroadcast(context, USCISAlarmReceiver.REQUEST_CODE, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long intervalInMilliSec = getIntervalInMillisec(context);
		//An interval of -1 means the alarm should not run, so cancel it instead
		if(intervalInMilliSec != -1)
		{
			// From API 19 the system may batch repeating alarms to save power, so delivery times
			// can drift from the exact interval.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
			{
				// ELAPSED_REALTIME_WAKEUP counts from boot, ignores wall-clock changes and wakes
				// the device. 180000 ms is a 3 minute first delay.
				alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180000L, 
						intervalInMilliSec, scheduleIntent);
			} 
			else 
			{
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180000L, 
						intervalInMilliSec, scheduleIntent);
			}
		}
		else
		{
			stopAlarmManager(context);
		}
	}

	/**
	 * Schedule the daily alarm that triggers the upload receiver.
	 * @param context
	 */
	public static void scheduleUploadAlarm(Context context)
	{
		// Open a pending intent to our receiver for later use
        Intent input = new Intent(context, USCISUploadAlarmReceiver.class);
        input.setAction(USCISUploadAlarmReceiver.START_ALARM_ACTION);
        
        // The news alarm uses the same request code. The two stay distinct PendingIntents
        // because their actions and receivers differ.
        PendingIntent pendingInput = PendingIntent.getBroadcast(context,
                USCISUploadAlarmReceiver.REQUEST_CODE, input, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Use an AlarmManager to start an alarm that will
        // check at a fixed period from now
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180000L, 
					AlarmManager.INTERVAL_DAY, pendingInput);
		} 
		else 
		{
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180000L, 
					AlarmManager.INTERVAL_DAY, pendingInput);
		}
	}
	
	
	/**
	 * Sets the alarm that triggers the news receiver at the interval of a day.
	 * @param context
	 */
	public static void scheduleNewsAlarm(Context context){
	
	// Open a pending intent to our receiver for later use
    Intent input = new Intent(context, USCISNewsAlarmReceiver.class);
    input.setAction(USCISNewsAlarmReceiver.START_ALARM_ACTION);
    
    PendingIntent pendingInput = PendingIntent.getBroadcast(context,
            USCISNewsAlarmReceiver.REQUEST_CODE, input, PendingIntent.FLAG_UPDATE_CURRENT);
    
    // Use an AlarmManager to start an alarm that will
    // check at a fixed period from now
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	// Same first delay and 24 h period as the upload alarm.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
	{
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180000L, 
				AlarmManager.INTERVAL_DAY, pendingInput);
	} 
	else 
	{
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180000L, 
				AlarmManager.INTERVAL_DAY, pendingInput);
	}
}
	
	/**
	 * Stops the case status alarm
	 * @param context
	 */
	public static void stopAlarmManager(Context context)
	{
		// This rebuilds the exact intent from scheduleAlarm (same receiver, action and request
		// code) so that cancel finds the scheduled PendingIntent.
		Intent startIntent = new Intent(context, USCISAlarmReceiver.class);
		startIntent.setAction(USCISAlarmReceiver.START_ALARM_ACTION);
		PendingIntent scheduleIntent = PendingIntent.getBroadcast(context, USCISAlarmReceiver.REQUEST_CODE, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(scheduleIntent);
	}
}
