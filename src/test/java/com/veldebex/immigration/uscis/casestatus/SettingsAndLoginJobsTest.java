/*
 * Drives the whole app under Robolectric through AppDriver, the way a user would, and checks the
 * results in shared preferences, FirebaseMessaging topics, AlarmHelper, started intents, toasts
 * and stored data. Most tests start with AppDriver.startAndAcceptTerms and reach Settings through
 * openSettings. The exit test swaps in a SecurityManager that counts System.exit calls and puts
 * the previous one back in a finally block. The sign-in test takes the mailed code from the last
 * "Code: " line of the outbox file. It then reaches the dialog's TempEmailData by reflection so
 * that it can age the code's timestamp and restore it.
 */
package com.veldebex.immigration.uscis.casestatus;

import static com.veldebex.immigration.uscis.casestatus.AppDriver.awaitFragment;
import static com.veldebex.immigration.uscis.casestatus.AppDriver.click;
import static com.veldebex.immigration.uscis.casestatus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;
import com.midador.data.model.CaseData;
import com.midador.data.model.TempEmailData;
import com.midador.data.model.UploadStatus;
import com.midador.data.model.UserProfileData;
import com.midador.helper.AlarmHelper;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISFragmentTags;
import com.midador.ui.dialog.DialogEmailRegistration;
import com.midador.ui.dialog.DialogRateFragment;
import com.midador.ui.dialog.DialogTermsAgreement;
import com.midador.ui.dialog.DialogTermsAgreementPlain;
import com.midador.ui.fragments.FragmentLogin;
import com.midador.ui.fragments.FragmentSettings;
import com.midador.ui.fragments.NotificationDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Settings, rating, the terms, signing in after a sign-out, and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndLoginJobsTest {

    /**
     * Relies on page 5 of the pager holding FragmentSettings. awaitFragment returns only once that
     * fragment is resumed, so its view exists when the caller reads it.
     */
    private static FragmentSettings openSettings(USCISMainActivity main) {
        ((ViewPager) main.findViewById(R.id.fragment_view_pager_viewpager)).setCurrentItem(5);
        return awaitFragment(main, FragmentSettings.class);
    }

    /** Settings: the switches keep their prefs and topics, the refresh choice sets the interval, the links open. */
    @Test
    public void settingsTab() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        View settings = openSettings(main).getView();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Compares the shown version text exactly, so a change to the app's version name breaks
        // this assertion.
        assertEquals("1.0.7", text(settings, R.id.fragment_settings_app_version));

        ((Switch) settings.findViewById(R.id.fragment_settings_vb_switch)).setChecked(false);
        // Each switch writes its preference as soon as setChecked runs. The default passed here is
        // true, so a key that was never written would fail the check; only a stored false passes.
        assertFalse(prefs.getBoolean("visaBulletinNotificationKey", true));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("vb"));
        ((Switch) settings.findViewById(R.id.fragment_settings_news_switch)).setChecked(false);
        assertFalse(prefs.getBoolean("newsNotificationKey", true));
        ((Switch) settings.findViewById(R.id.fragment_settings_similar_switch)).setChecked(false);
        ((Switch) settings.findViewById(R.id.fragment_settings_similar_switch)).setChecked(true);
        // Turning the switch off and then on again checks that the topic is subscribed again, not
        // only unsubscribed.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("similar_case"));

        ((RadioGroup) settings.findViewById(R.id.fragment_settings_radio_group_case)).check(R.id.fragment_settings_2_times);
        // Twice a day gives 12 × 3,600,000 = 43,200,000 ms; four times a day, checked next, gives
        // 21,600,000 ms.
        assertEquals(12 * 3600000L, AlarmHelper.getIntervalInMillisec(main));
        ((RadioGroup) settings.findViewById(R.id.fragment_settings_radio_group_case)).check(R.id.fragment_settings_4_times);
        assertEquals(6 * 3600000L, AlarmHelper.getIntervalInMillisec(main));
        ((Switch) settings.findViewById(R.id.fragment_settings_case_notifications_switch)).setChecked(false);
        // With case notifications off, the interval reads -1 whichever refresh choice is still
        // checked.
        assertEquals(-1L, AlarmHelper.getIntervalInMillisec(main));

        click(settings.findViewById(R.id.fragment_settings_share));
        // The share action starts a chooser, and EXTRA_INTENT carries the inner intent.
        // getNextStartedActivity consumes that entry, so the next call sees the mail intent.
        Intent share = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        click(settings.findViewById(R.id.fragment_settings_email));
        Intent mail = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The scheme-specific part of the mail intent's URI is the address alone, without its
        // scheme.
        assertEquals("team@support.example", mail.getData().getSchemeSpecificPart());
        click(settings.findViewById(R.id.fragment_settings_rate));
        assertNotNull(awaitFragment(main, DialogRateFragment.class));
    }

    /** Rate: later closes, never stops the prompts, now without a store says so; AppRater asks after 6 launches over 3 days. */
    @Test
    public void rateDialog() {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        View settings = openSettings(main).getView();
        click(settings.findViewById(R.id.fragment_settings_rate));
        DialogRateFragment rate = awaitFragment(main, DialogRateFragment.class);
        click(rate.getDialog().findViewById(R.id.rate_notification_later_button));
        // "Later" dismisses the dialog and sets no flag.
        assertFalse(rate.isAdded());

        click(settings.findViewById(R.id.fragment_settings_rate));
        rate = awaitFragment(main, DialogRateFragment.class);
        click(rate.getDialog().findViewById(R.id.rate_notification_now_button));
        // No store app is installed under Robolectric, so "now" can only show this toast.
        assertEquals("Google Play Store is not Installed", ShadowToast.getTextOfLatestToast());

        SharedPreferences rater = main.getSharedPreferences("apprater", 0);
        // Five earlier launches, with the first one 4 × 24 × 3,600,000 = 345,600,000 ms ago. The
        // launch below makes the count six, past both thresholds, so the dialog appears without
        // any tap.
        rater.edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 3600000).commit();
        // launchMain first closes every activity still open, so the earlier main screen receives
        // nothing from this launch.
        USCISMainActivity again = AppDriver.launchMain(new Intent());
        rate = awaitFragment(again, DialogRateFragment.class);
        click(rate.getDialog().findViewById(R.id.rate_notification_never_button));
        assertTrue(rater.getBoolean("dontshowagain", false));
    }

    /** Revoking the terms from Settings signs out: the account flags are reset and the login screen follows. */
    @Test
    public void revokingTheTermsSignsOut() {
        // Stored before the app starts, so that its upload status can be checked after the
        // sign-out.
        AppDriver.storeCase("EAC1990123456");
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Sets the account flags to the signed-in values that the sign-out must reset.
        prefs.edit().putBoolean("sentAccountToServer", true).putInt("remoteAccountId", 6).commit();
        click(openSettings(main).getView().findViewById(R.id.fragment_settings_agreement));
        DialogTermsAgreement terms = awaitFragment(main, DialogTermsAgreement.class);
        ((CheckBox) terms.getView().findViewById(R.id.dialog_terms_use_checkBox)).setChecked(false);
        // Unticking the box alone starts the sign-out; no button is tapped. The wait ends when the
        // main activity finishes.
        AppDriver.idleUntil("the sign-out", main::isFinishing);

        assertFalse(prefs.getBoolean("sentAccountToServer", true));
        // -1 is the reset value. The default here is 0, so a removed key would fail rather than
        // pass.
        assertEquals(-1, prefs.getInt("remoteAccountId", 0));
        // The stored case is set back to not uploaded.
        assertEquals(UploadStatus.NOT_UPLOADED.name(), CaseData.getCaseByCaseNumber("EAC1990123456", main).getUploadStatus());
        // follow asserts that the next started activity is SplashActivity, and it closes the main
        // activity because that one is finishing.
        SplashActivity splash = (SplashActivity) AppDriver.follow(main, SplashActivity.class);
        assertNotNull(awaitFragment(splash, FragmentLogin.class));
    }

    /** Terms at the start: rejecting them signs out and exits the app. */
    @Test
    public void rejectingTheTermsAtTheStartExits() {
        // Uses openSplash directly instead of startAndAcceptTerms, so the terms dialog stays
        // unanswered.
        StandIn.start();
        SplashActivity splash = AppDriver.openSplash();
        DialogTermsAgreement terms = awaitFragment(splash, DialogTermsAgreement.class);
        CheckBox agree = (CheckBox) terms.getView().findViewById(R.id.dialog_terms_use_checkBox);
        assertFalse("nothing is agreed before the user ticks the box", agree.isChecked());
        agree.setChecked(true);
        // Ticking the box and then unticking it leaves it unchecked after a real change.
        agree.setChecked(false);
        // The unchecked box turns the button into "Signout USCISApp"; its one reject asks the app to exit once.
        final int[] exits = new int[1];
        // Kept so that the finally block can restore it; otherwise later tests would run under the
        // counting manager.
        SecurityManager before = System.getSecurityManager();
        // checkExit counts each exit and throws, which keeps the JVM alive. The empty
        // checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exits[0]++;
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // The tap's messages run in the loop below, which also takes an exit that comes among them.
            // It runs on for two seconds after the first exit, time for a second reject's exit to follow.
            assertTrue(terms.getView().findViewById(R.id.dialog_terms_use_button).performClick());
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                try {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                } catch (SecurityException exit) {
                    assertEquals("exit 0", exit.getMessage());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // After the first exit, the deadline is cut to two seconds from now, and this
                // happens only once. For example, an exit at second 1 ends the loop at about
                // second 3, while the condition stays false from then on.
                if (exits[0] >= 1 && end - System.currentTimeMillis() > 2000) {
                    end = System.currentTimeMillis() + 2000;
                }
            }
            // Exactly one exit: no exit at all fails, and so does a second exit inside the
            // two-second window.
            assertEquals(1, exits[0]);
        } finally {
            System.setSecurityManager(before);
        }
        // The default is true, so only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("termsAgreementAccept", true));
        assertNull(UserProfileData.getCurrentActiveUserProfile(splash));
    }

    /**
     * Scans the outbox from its last line backwards, so the most recent code wins. "Code: " is 6
     * characters long, which is why the code starts at index 6. If there are no such lines, it
     * fails with an AssertionError.
     */
    private static String lastMailedCode() throws Exception {
        List<String> outbox = Files.readAllLines(Paths.get("target/standin-outbox.txt"));
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).startsWith("Code: ")) {
                return outbox.get(i).substring(6);
            }
        }
        throw new AssertionError("no mail in the stand-in's outbox");
    }

    /** Login after a sign-out: e-mail sign-in with the mailed code (a wrong or expired code refused); Facebook up to its sign-in; privacy text. */
    @Test
    public void signInAfterSignOut() throws Exception {
        USCISMainActivity main = AppDriver.startAndAcceptTerms();
        main.openDrawer();
        ListView logout = (ListView) main.findViewById(R.id.main_drawer_logout_list);
        // Taps row 0 of the logout list, passing that row's view as the adapter builds it.
        logout.performItemClick(logout.getAdapter().getView(0, null, logout), 0, 0);
        AppDriver.idleUntil("the sign-out", main::isFinishing);
        SplashActivity splash = (SplashActivity) AppDriver.follow(main, SplashActivity.class);
        View login = awaitFragment(splash, FragmentLogin.class).getView();

        click(login.findViewById(R.id.login_fragment_privacy));
        awaitFragment(splash, DialogTermsAgreementPlain.class).dismiss();
        click(login.findViewById(R.id.google_sign_in_button));
        // The Google button starts no activity in this environment.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        click(login.findViewById(R.id.facebook_login_button));
        // The login button hands off to an external login activity; the test checks only that
        // activity's class name.
        AppDriver.idleUntil("the hand-off to Facebook", () -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("com.facebook.FacebookActivity", Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        click(login.findViewById(R.id.login_fragment_sign_with_email));
        DialogEmailRegistration email = awaitFragment(splash, DialogEmailRegistration.class);
        View form = email.getView();
        ((EditText) form.findViewById(R.id.email_registration_email_text)).setText("someone@example.com");
        click(form.findViewById(R.id.email_registration_sign_in));
        // Waits until the dialog holds the TempEmailData it created for the request, while no
        // verified e-mail exists yet.
        AppDriver.idleUntil("the code", () -> TempEmailData.getVerifiedEmail(splash) == null && emailData(email) != null);
        String code = lastMailedCode();

        EditText codeField = (EditText) form.findViewById(R.id.email_registration_verify_text);
        // Picks whichever of the two fixed values differs from the mailed code, so the entered
        // code is always wrong.
        codeField.setText(code.equals("12345") ? "54321" : "12345");
        click(form.findViewById(R.id.email_registration_verify));
        assertTrue("a wrong code is refused", email.isAdded());

        TempEmailData sent = emailData(email);
        String mailedAt = sent.getmAddTimeStamp();
        // Backdating the send time by three minutes makes the correct code count as expired.
        sent.setmAddTimeStamp(USCISDateUtil.longToTimestamp(System.currentTimeMillis() - 3 * 60000));
        codeField.setText(code);
        click(form.findViewById(R.id.email_registration_verify));
        assertEquals("Verification code expired.", ShadowToast.getTextOfLatestToast());

        // Restoring the original timestamp makes the same code valid again, so verification
        // succeeds.
        sent.setmAddTimeStamp(mailedAt);
        click(form.findViewById(R.id.email_registration_verify));
        assertEquals("Code Verified successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("someone@example.com", UserProfileData.getCurrentActiveUserProfile(splash).getmUserEmail());

        // After the code is verified, the terms must be accepted again before the main screen
        // opens.
        DialogTermsAgreement terms = awaitFragment(splash, DialogTermsAgreement.class);
        ((CheckBox) terms.getView().findViewById(R.id.dialog_terms_use_checkBox)).setChecked(true);
        click(terms.getView().findViewById(R.id.dialog_terms_use_button));
        AppDriver.idleUntil("the main screen", () -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        USCISMainActivity signedIn = (USCISMainActivity) AppDriver.follow(splash, USCISMainActivity.class);
        assertEquals("someone@example.com", signedIn.getUserProfileData().getmUserEmail());
    }

    /**
     * Returns the dialog's own TempEmailData object. Changing its timestamp therefore changes what
     * the dialog checks against.
     */
    private static TempEmailData emailData(DialogEmailRegistration dialog) {
        try {
            java.lang.reflect.Field field = DialogEmailRegistration.class.getDeclaredField("mTempEmailData");
            field.setAccessible(true);
            return (TempEmailData) field.get(dialog);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The in-app web page loads its URL; offline it shows the network error instead. */
    @Test
    public void webPageOnlineAndOffline() {
        // The page's address is passed under the key named USCISBundleTags.URL.
        Intent page = new Intent().putExtra(USCISBundleTags.URL.name(), "https://www.uscis.gov/news");
        WebViewActivity online = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("https://www.uscis.gov/news", Shadows.shadowOf((WebView) online.findViewById(R.id.uscis_webview)).getLastLoadedUrl());

        // A page whose certificate can't be verified is not shown: the dialog's button cancels the load.
        final boolean[] proceededCancelled = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceededCancelled[0] = true;
            }

            @Override
            public void cancel() {
                proceededCancelled[1] = true;
            }
        };
        WebView webView = (WebView) online.findViewById(R.id.uscis_webview);
        // Calls the activity's WebViewClient directly, which shows the certificate dialog.
        Shadows.shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        click(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        assertFalse(proceededCancelled[0]);
        assertTrue(proceededCancelled[1]);

        ConnectivityManager connectivity = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the device counts as offline. The change is made on the system
        // service, so the activity built next sees it too.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        WebViewActivity offline = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        NotificationDialogFragment error = awaitFragment(offline, NotificationDialogFragment.class);
        assertEquals("Network problem", text(error.getDialog().getWindow().getDecorView(), R.id.dialog_header_text));
        // Offline, the error dialog is shown and no URL is loaded.
        assertNull(Shadows.shadowOf((WebView) offline.findViewById(R.id.uscis_webview)).getLastLoadedUrl());
    }
}
