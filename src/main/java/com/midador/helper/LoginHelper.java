/*
 * Holds a login check that takes a Google API client, plus a callback interface that is handed
 * user profile data.
 */
package com.midador.helper;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.midador.data.model.UserProfileData;

public class LoginHelper {
	public static void isUserLoggedIn(Context context, GoogleApiClient googleApiClient, USCISLoginResult loginResult){
	}

	public interface USCISLoginResult{
		void setUserProfileData(UserProfileData profileData);
	}
}
