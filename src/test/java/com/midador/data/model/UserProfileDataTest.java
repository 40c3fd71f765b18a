/*
 * Runs under Robolectric with the application Context. It saves a guest UserProfileData through
 * saveUserProfileData and checks that getCurrentActiveUserProfile returns it with the same login
 * type, name, email and active flag.
 */
package com.midador.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserProfileDataTest {

    /** The guest profile that SplashActivity saves on first launch is read back as the active one. */
    @Test
    public void guestProfileIsSavedAndReadBackAsActive() {
        Context context = RuntimeEnvironment.getApplication();
        // The fresh application starts with no stored profile, so this lookup is null; the later
        // read therefore cannot pass on leftover data.
        assertNull(UserProfileData.getCurrentActiveUserProfile(context));

        UserProfileData guest = new UserProfileData();
        // The guest gets an empty id, and the login type is stored as the enum constant's name,
        // which is why it reads back as the plain string guest.
        guest.setmId("");
        guest.setmLoginType(UserProfileData.LoginTypeEnum.guest.name());
        guest.setmUserName("Guest User");
        guest.setmUserEmail("Guest@email.com");
        guest.setCurrentlyActive(true);
        guest.saveUserProfileData(context);

        UserProfileData active = UserProfileData.getCurrentActiveUserProfile(context);
        assertNotNull(active);
        assertEquals("guest", active.getmLoginType());
        assertEquals("Guest User", active.getmUserName());
        assertEquals("Guest@email.com", active.getmUserEmail());
        assertTrue(active.isCurrentlyActive());
    }
}
