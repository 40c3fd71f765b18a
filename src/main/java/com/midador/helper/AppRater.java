/*
 * Counts app launches in the private "apprater" preferences, keeps the time of the first launch,
 * and shows the rate dialog once there have been six launches and three days have passed; a true
 * "dontshowagain" flag stops both counting and prompting.
 */
package com.midador.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 3;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 6;//Min number of launches

    public static void app_launched(Context mContext, FragmentManager manager) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) { return ; }
        
        SharedPreferences.Editor editor = prefs.edit();
        
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch is stored yet, so the current time becomes the first launch.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        editor.commit();
        
        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Three days is 3×24×60×60×1000 = 259,200,000 ms; every launch past both limits shows
            // the dialog again.
            if (System.currentTimeMillis() >= date_firstLaunch + 
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                DialogHelper.showRateAppDialog(manager);
            }
        }
    }
}
