package com.midador.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.USCISMainActivity;
import com.midador.data.model.AlertType;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;
import com.midador.news.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {
	/**
	 * Pattern is {delay, vibrate} in ms: wait 500 ms, then vibrate for 400 ms. The long pattern
	 * vibrates for 1000 ms.
	 */
	private static final long[] VIBRATE_PATTERN_SHORT = new long[]{500, 400};
	private static final long[] VIBRATE_PATTERN_LONG = new long[]{500, 1000};

	/**
	 * Sends the notification about the change in case status.
	 *
	 * @param context
	 * @param caseData
	 */
	public static void sendNotification(Context context, CaseData caseData) {
		// Case alerts and case updates share this switch. An unset switch counts as on.
		boolean notificationOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USCISPreferencesKey.CASE_NOTIFICATION_KEY, true);
		if (notificationOn == false) {
			return;
		}
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<CaseAlertData> alertDataList = caseData.getAlertDataList();
		//Now this can have multiple alerts as there has been many updates in the case status
		for (CaseAlertData caseAlertData : alertDataList) {
			if (caseAlertData.isSeen()) {
				continue;
			}
			String alertType = caseAlertData.getAlertType();
			// valueOf throws if alertType is not the exact name of an AlertType constant.
			AlertType alert = AlertType.valueOf(alertType);
			String displayedAlert = alert.getDisplayName();
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			//This is to take user to main UI when he presses on the notification
			Intent mainIntent = new Intent(context, USCISMainActivity.class);
			// The millisecond time cast to int gives each notification its own request code, so an
			// earlier PendingIntent is not reused.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mainIntent, 0);
			mBuilder.setAutoCancel(true);
			mBuilder.setSmallIcon(R.drawable.small_notification);
			int color = context.getResources().getColor(R.color.colorFlagBlue);
			mBuilder.setColor(color);
			mBuilder.setContentTitle(context.getString(R.string.case_alert_title));
			// Constructs the body of notification.
			mBuilder.setContentText(caseAlertData.getCaseNumber() + " " + displayedAlert);
			// decodeFile returns null for an unreadable path. getCircleBitmap then falls back to
			// the default icon.
			if (caseData.getPhotoURL() != null && caseData.getPhotoURL().length() > 0) {
				Bitmap myBitmap = BitmapFactory.decodeFile(caseData.getPhotoURL());
				mBuilder.setLargeIcon(getCircleBitmap(context, myBitmap));
			}else {
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.large_notification));
			}
			//Used to track this alert event in the analytics
			AnalyticsApplication.logCaseAlertEvent();
			//Tapping the notification launches the main activity
			mBuilder.setContentIntent(resultPendingIntent);
			mBuilder.setPriority(Notification.PRIORITY_HIGH);
			//Set the vibration pattern once the notification is shown
			mBuilder.setVibrate(VIBRATE_PATTERN_LONG);
			// Sets the unique value, in an app-specific namespace, to represent the notification;
			// each kind of alert of a case has its own, so one alert doesn't replace another.
			mNotificationManager.notify((caseData.getCaseNumber() + alertType).hashCode(), mBuilder.build());
		}
	}

	
	/**
     * Sends the notification that the case details have been updated.
     * 
     * @param context
     * @param caseData 
     */
    public static void sendCaseUpdateNotification(Context context, CaseData caseData) {
    	boolean notificationOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USCISPreferencesKey.CASE_NOTIFICATION_KEY, true);
		if (notificationOn == false) {
			return;
		}
        NotificationManager mNotificationManager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent mainIntent = new Intent(context, USCISMainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mainIntent, 0);

        mBuilder.setAutoCancel(true);
        int color = context.getResources().getColor(R.color.colorFlagBlue);
        mBuilder.setColor(color);
        mBuilder.setSmallIcon(R.drawable.small_notification);
        mBuilder.setContentTitle(context.getString(R.string.update_info_title));
        // Constructs the body of notification.
        mBuilder.setContentText(context.getString(R.string.update_info_msg) + " " + caseData.getCaseNumber());
        

        if (caseData.getPhotoURL() != null && caseData.getPhotoURL().length() > 0) {
            Bitmap myBitmap = BitmapFactory.decodeFile(caseData.getPhotoURL());
            mBuilder.setLargeIcon(getCircleBitmap(context, myBitmap));
        } else {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.large_notification));
        }
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setVibrate(VIBRATE_PATTERN_LONG);
        // Sets the unique value, in an app-specific namespace, to represent the notification.
        mNotificationManager.notify(caseData.getCaseNumber().hashCode(), mBuilder.build());
    }

    
    
	/**
	 * Gets the circular bitmap for the bitmap we have provided. Mainly used for the photo.
	 *
	 * @param context
	 * @param bitmap
	 * @return
	 */
	private static Bitmap getCircleBitmap(Context context, Bitmap bitmap) {
		// A null bitmap is replaced by the default large icon, so a missing photo still yields a
		// circle.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.large_notification);
		}
		// ARGB_8888 keeps an alpha channel, so pixels outside the oval stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// Only the oval's coverage matters. SRC_IN keeps the bitmap's pixels where the oval was
		// drawn, so this color never shows.
		paint.setColor(Color.RED);
		// The oval fills the bitmap's bounds, so a non-square image becomes an ellipse, not a
		// circle.
		canvas.drawOval(rectF, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// The input bitmap is recycled here. Callers must not use it after this call.
		bitmap.recycle();

		return output;
	}

	/**
	 * Send notification of new bulletin release
	 *
	 * @param context
	 * @param bulletinName
	 */
	public static void sendNotification(Context context, String bulletinName) {
		// All visa bulletin notifications use this switch instead of the case switch.
		boolean notificationOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USCISPreferencesKey.VB_NOTIFICATION_KEY, true);
		if (notificationOn == false) {
			return;
		}
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		Intent mainIntent = new Intent(context, USCISMainActivity.class);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mainIntent, 0);

		mBuilder.setAutoCancel(true);
		int color = context.getResources().getColor(R.color.colorFlagBlue);
		mBuilder.setColor(color);
		mBuilder.setSmallIcon(R.drawable.small_notification);
		mBuilder.setContentTitle("Visa Bulletin Change Alert!");
		// Constructs the body of notification.
		mBuilder.setContentText("New bulletin " + bulletinName + " available");
		mBuilder.setLargeIcon(getCircleBitmap(context, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.large_notification)));

		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setPriority(Notification.PRIORITY_HIGH);
		mBuilder.setVibrate(VIBRATE_PATTERN_LONG);
		// Sets the unique value, in an app-specific namespace, to represent the notification.
		mNotificationManager.notify(1, mBuilder.build());
	}

	/**
	 * Send notification on priority date status
	 *
	 * @param context
	 * @param priorityDate
	 * @param bulletinName
	 */
	public static void sendPriorityDateNotification(Context context, String priorityDate, String bulletinName,
													String changeType, long dayDif) {
		boolean notificationOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean
				(USCISPreferencesKey.VB_NOTIFICATION_KEY, true);
		if (notificationOn == false) {
			return;
		}
		// The sign of dayDif is dropped. The direction comes only from changeType.
		long difference=Math.abs(dayDif);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		Intent mainIntent = new Intent(context, USCISMainActivity.class);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mainIntent, 0);

		mBuilder.setAutoCancel(true);
		int color = context.getResources().getColor(R.color.colorFlagBlue);
		mBuilder.setColor(color);
		// Constructs the body of notification.

		if("retrograde".equalsIgnoreCase(changeType)){
			mBuilder.setSmallIcon(R.drawable.ic_action_trending_down_white);
			mBuilder.setContentTitle("Priority date Retrograded");
			mBuilder.setContentText(bulletinName + " bulletin has " + priorityDate +" retrograded "+difference+" days");

		}else if("upgrade".equalsIgnoreCase(changeType)){
			mBuilder.setSmallIcon(R.drawable.ic_action_trending_up_white);
			mBuilder.setContentTitle("Priority date Forwarded by "+difference+" days");
			mBuilder.setContentText(bulletinName + " bulletin has " + priorityDate +" forwarded "+difference+" days");

		}else {
			mBuilder.setSmallIcon(R.drawable.ic_action_trending_neutral_white);
			mBuilder.setContentTitle("No Change in Your Priority date!");
			mBuilder.setContentText(bulletinName + " bulletin has no change for you");

		}
		mBuilder.setLargeIcon(getCircleBitmap(context, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.large_notification)));

		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setPriority(Notification.PRIORITY_HIGH);
		mBuilder.setVibrate(VIBRATE_PATTERN_LONG);
		// Sets the unique value, in an app-specific namespace, to represent the notification.
		mNotificationManager.notify(1, mBuilder.build());
	}
	/**
	 * Send notification on priority date status
	 *
	 * @param context
	 * @param priorityDate
	 * @param bulletinName
	 */
	public static void sendPriorityDateNotification(Context context, String priorityDate, String bulletinName) {
		boolean notificationOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USCISPreferencesKey.VB_NOTIFICATION_KEY, true);
		if (notificationOn == false) {
			return;
		}
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		Intent mainIntent = new Intent(context, USCISMainActivity.class);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mainIntent, 0);

		mBuilder.setAutoCancel(true);
		int color = context.getResources().getColor(R.color.colorFlagBlue);
		mBuilder.setColor(color);
		mBuilder.setSmallIcon(R.drawable.small_notification);
		mBuilder.setContentTitle("Congratulations Priority date is CURRENT!");
		// Constructs the body of notification.
		mBuilder.setContentText(bulletinName + " bulletin has " + priorityDate + " as CURRENT");
		mBuilder.setLargeIcon(getCircleBitmap(context, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.large_notification)));

		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setPriority(Notification.PRIORITY_HIGH);
		mBuilder.setVibrate(VIBRATE_PATTERN_LONG);
		// Sets the unique value, in an app-specific namespace, to represent the notification.
		mNotificationManager.notify(1, mBuilder.build());
	}
	/**
     * Sends a notification about new news items.
     * 
     * @param context
     */
    public static void sendNewsNotification(Context context, String title,
            String description, ArrayList<FeedItem> rssFeed, String rssUrl) 
    {
    	boolean notificationOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USCISPreferencesKey.NEWS_NOTIFICATION_KEY, true);
		if (notificationOn == false) 
		{
			return;
		}
        NotificationManager mNotificationManager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent mainIntent = new Intent(context, USCISMainActivity.class);
        //Bundle for the news fragment
        mainIntent.putExtra("newsFragment", "FragmentNewsFeed");
        Bundle bundle = new Bundle();
        bundle.putString("feedurl", rssUrl);
        bundle.putString("newsheading", title);
        bundle.putParcelableArrayList("feedItemList", rssFeed);
        mainIntent.putExtra("newsFragmentBundle", bundle);
        // Used both as request code and as notification id. Each news notification stands alone,
        // and with flags 0 a unique code keeps an older PendingIntent's bundle from being reused.
        int requestId = (int) System.currentTimeMillis();
        
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, requestId, mainIntent, 0);

        mBuilder.setAutoCancel(true);
        int color = context.getResources().getColor(R.color.colorFlagBlue);
        mBuilder.setColor(color);
        mBuilder.setSmallIcon(R.drawable.small_notification);
        mBuilder.setContentTitle(title);
        // Constructs the body of notification.
        mBuilder.setContentText(description);
        

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.large_notification));
        
        mBuilder.setContentIntent(resultPendingIntent);
        //News alerts use default priority and a short vibration
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        // News uses the short pattern and default priority, unlike case and bulletin alerts.
        mBuilder.setVibrate(VIBRATE_PATTERN_SHORT);
        // Sets the unique value, in an app-specific namespace, to represent the notification.
        mNotificationManager.notify(requestId, mBuilder.build());
    }
}
