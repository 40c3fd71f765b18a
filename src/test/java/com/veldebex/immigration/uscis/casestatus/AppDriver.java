package com.veldebex.immigration.uscis.casestatus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.midador.helper.USCISFragmentTags;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as a user does: starts it from SplashActivity, taps views and
 * lets the main looper and the app's background tasks run until a screen is there.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds; background tasks go on meanwhile. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts the stand-in servers, opens the app from its launcher activity, accepts the terms and returns the main screen. */
    public static USCISMainActivity startAndAcceptTerms() {
        StandIn.start();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        final FragmentActivity activity = splash.get();
        idleUntil("the terms dialog", () -> activity.getSupportFragmentManager()
                .findFragmentByTag(USCISFragmentTags.TERMS_AGREEMENT_FRAGMENT.name()) != null);
        Fragment terms = activity.getSupportFragmentManager().findFragmentByTag(USCISFragmentTags.TERMS_AGREEMENT_FRAGMENT.name());
        ((CheckBox) terms.getView().findViewById(R.id.dialog_terms_use_checkBox)).setChecked(true);
        click(terms.getView().findViewById(R.id.dialog_terms_use_button));
        idleUntil("the main screen to be started", () -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return (USCISMainActivity) follow(activity, USCISMainActivity.class);
    }

    /** Starts, as the system would, the activity that the given one started last. */
    public static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
        Activity started = Robolectric.buildActivity(expected, next).setup().get();
        ShadowLooper.idleMainLooper();
        return started;
    }

    public static void click(View view) {
        assertTrue("not clickable: " + view, view.performClick());
        ShadowLooper.idleMainLooper();
    }

    public static void click(Button button) {
        click((View) button);
    }
}
