/*
 * Drives the app under Robolectric along one path: start with the terms accepted, check the main
 * screen's title and tab strip, then log out from the drawer, which finishes the main activity and
 * leads to the splash activity showing the login fragment.
 */
package com.veldebex.immigration.uscis.casestatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midador.helper.USCISFragmentTags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class USCISMainActivityTest {

    /** From the start, accepting the terms leads to the six tabs; the drawer's logout leads to the login screen. */
    @Test
    public void startShowsTabsAndLogoutShowsLogin() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();

        assertEquals("USCIS Case Status", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        // The tab layout is read only after this wait finds it; each tab's custom view holds the
        // title and badge text views read below.
        AppDriver.idleUntil("the tabs", () -> main.findViewById(R.id.fragment_view_pager_tab_layout) != null);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.fragment_view_pager_tab_layout);
        assertEquals(6, tabs.getTabCount());
        TextView firstTab = (TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.viewpager_tab_item_textview);
        assertEquals("LOOKUP", firstTab.getText().toString());
        // Only tabs 2 to 5 are checked for a hidden badge; tabs 0 and 1 are left unchecked.
        for (int tab = 2; tab < 6; tab++) {
            assertEquals("no badge on tab " + tab, View.GONE, tabs.getTabAt(tab).getCustomView().findViewById(R.id.viewpager_tab_item_count_text).getVisibility());
        }

        main.openDrawer();
        ListView logout = (ListView) main.findViewById(R.id.main_drawer_logout_list);
        // The logout row is the adapter's first view, built with no recycled view and then clicked
        // at position 0.
        View row = logout.getAdapter().getView(0, null, logout);
        logout.performItemClick(row, 0, 0);
        AppDriver.idleUntil("the sign-out", main::isFinishing);

        SplashActivity splash = (SplashActivity) AppDriver.follow(main, SplashActivity.class);
        AppDriver.idleUntil("the login screen", () -> splash.getSupportFragmentManager()
                .findFragmentByTag(USCISFragmentTags.FRAGMENT_LOGIN_TAG.name()) != null);
        assertNotNull(splash.findViewById(R.id.login_fragment_sign_with_email));
    }
}
