package com.midador.helper;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.ui.dialog.DialogRateFragment;
import com.midador.ui.fragments.NotificationDialogFragment;
import com.midador.ui.fragments.USCISProgressFragment;

public class DialogHelper {
	/**
	 * Shows a progres dialog with a message seen on the screen.
	 * @param message
	 */
	public static USCISProgressFragment showProgressDialog(String message, FragmentManager manager) 
	{
		// The tag is how the dismissProgressDialog overloads find this dialog, so it must stay the
		// same.
		USCISProgressFragment progressFragment = USCISProgressFragment.newInstance(message);
		progressFragment.show(manager, USCISFragmentTags.PROGRESS_DIALOG_TAG.name());
		return progressFragment;
	}
	
	/**
	 * Dismiss the progres dialog, if present
	 * @param manager
	 * @param activity
	 */
	public static void dismissProgressDialog(FragmentManager manager, AppCompatActivity activity) 
	{
		// Nothing is touched when the activity is null or finishing.
		boolean activityStillRunning = (activity != null && !activity.isFinishing());
		if(activityStillRunning)
		{
			Fragment fragmentProgressDialog = manager.findFragmentByTag(USCISFragmentTags.PROGRESS_DIALOG_TAG.name());
			if (fragmentProgressDialog != null && fragmentProgressDialog instanceof DialogFragment) 
			{
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.remove(fragmentProgressDialog);
				// Allowing state loss avoids IllegalStateException after onSaveInstanceState. The
				// removal can be lost if that state is restored.
				transaction.commitAllowingStateLoss();
			}
		}
	}
	
	/**
	 * Dismiss the progres dialog, if present
	 * @param fragment
	 */
	public static void dismissProgressDialog(Fragment fragment) 
	{
		// Only the child fragment manager is searched, so this finds dialogs shown with this
		// fragment's child manager, not the activity's.
		FragmentManager manager = fragment.getChildFragmentManager();
		Fragment fragmentProgressDialog = manager.findFragmentByTag(USCISFragmentTags.PROGRESS_DIALOG_TAG.name());
		if (fragmentProgressDialog != null && fragmentProgressDialog instanceof DialogFragment) 
		{
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.remove(fragmentProgressDialog);
			transaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Dismiss the progres dialog, if present
	 * @param activity
	 */
	public static void dismissProgressDialog(AppCompatActivity activity) 
	{
		// This overload uses the activity's support manager and applies the same finishing check.
		boolean activityStillRunning = (activity != null && !activity.isFinishing());
		if(activityStillRunning)
		{
			FragmentManager manager = activity.getSupportFragmentManager();
			Fragment fragmentProgressDialog = manager.findFragmentByTag(USCISFragmentTags.PROGRESS_DIALOG_TAG.name());
			if (fragmentProgressDialog != null && fragmentProgressDialog instanceof DialogFragment) 
			{
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.remove(fragmentProgressDialog);
				transaction.commitAllowingStateLoss();
			}
		}
	}
	
	/**
	 * Shows an error message dialog
	 * @param title
	 * @param message
	 * @param manager
	 */
	public static void showErrorMessageDialog(String title, String message, FragmentManager manager)
	{
		NotificationDialogFragment dialog = NotificationDialogFragment.newInstance(title, message);
		dialog.show(manager, USCISFragmentTags.NOTIFICATION_DIALOG_TAG.name());
	}

	public static void showRateAppDialog(FragmentManager manager)
	{
		DialogRateFragment dialog = new DialogRateFragment();
		dialog.show(manager, USCISFragmentTags.RATE_APP_DIALOG_TAG.name());
		return;
	}

	/**
	*This functions displays the toast message and set's the background of the toast as transparent red.
	*
	* @param context
	* @param toastMessage
	* @param duration
	*/
	public static void showToastMessage(Context context, String toastMessage, int duration)
	{
		Toast t = Toast.makeText(context, toastMessage, duration);
		View view = t.getView();
		// "#90E0162B" is ARGB with alpha 0x90 (144/255, about 56% opaque) over a red color. A
		// toast built by the system (from SDK 30) has no view to colour.
		if (view != null)
			view.setBackgroundColor(Color.parseColor("#90E0162B"));
		t.show();
	}


	//Show dialog as message
	public static void showSweetDialogError(Context context, String msgTitle, String msgContent)
	{
		// The confirm button only dismisses the dialog and takes no other action.
		new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(msgTitle)
				.setContentText(msgContent)
				.setConfirmText("Try Later")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
					}
				})
				.show();

	}

	public static void showSweetDialogNormal(Context context, String msgTitle, String msgContent, String btnText)
	{
		new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
				.setTitleText(msgTitle)
				.setContentText(msgContent)
				.setConfirmText(btnText)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
					}
				})
				.show();

	}

	public static void showSweetDialogCustom(Context context, String msgTitle, String msgContent)
	{
		// No confirm text or click listener is set here.
		new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
				.setTitleText(msgTitle)
				.setContentText(msgContent)
				.setCustomImage(R.drawable.custom_dialog_icon)
				.show()
		;

	}
}
