package com.veldebex.immigration.uscis.casestatus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.midador.data.model.CaseData;
import com.midador.data.model.UploadStatus;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISFragmentTags;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as a user does: starts it from SplashActivity, taps views and
 * lets the main looper and the app's background tasks run until a screen is there.
 */
public final class AppDriver {

    /** The activities started here that are not yet destroyed, as the system holds them. */
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    private AppDriver() {
    }

    private static <T extends Activity> T open(ActivityController<T> controller) {
        OPEN.add(controller);
        return controller.setup().get();
    }

    /** Ends the activity as the system does once it has finished: paused, stopped, destroyed. */
    public static void close(Activity activity) {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(OPEN)) {
            if (controller.get() == activity) {
                OPEN.remove(controller);
                controller.pause().stop().destroy();
            }
        }
    }

    /** Ends what an earlier run left open, so that its receivers hear nothing of this one. */
    private static void closeAll() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(OPEN)) {
            try {
                close(controller.get());
            } catch (RuntimeException ignored) {
                // an activity of an earlier test whose state that test ended
            }
        }
        OPEN.clear();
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
        return launchAndAcceptTerms();
    }

    /** Opens the app from its launcher activity, accepts the terms and returns the main screen. */
    public static USCISMainActivity launchAndAcceptTerms() {
        final FragmentActivity activity = openSplash();
        idleUntil("the terms dialog", () -> activity.getSupportFragmentManager()
                .findFragmentByTag(USCISFragmentTags.TERMS_AGREEMENT_FRAGMENT.name()) != null);
        Fragment terms = activity.getSupportFragmentManager().findFragmentByTag(USCISFragmentTags.TERMS_AGREEMENT_FRAGMENT.name());
        ((CheckBox) terms.getView().findViewById(R.id.dialog_terms_use_checkBox)).setChecked(true);
        click(terms.getView().findViewById(R.id.dialog_terms_use_button));
        idleUntil("the main screen to be started", () -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return (USCISMainActivity) follow(activity, USCISMainActivity.class);
    }

    /** A complete I-485 case as the add screen saves it (India, 5/1/2019), stored before the app starts. */
    public static void storeCase(String number) {
        CaseData caseData = new CaseData(number);
        caseData.setCaseName("Mine");
        caseData.setCaseType("I-485 Application to Register Permanent Residence or Adjust Status");
        caseData.setCaseSubType("Employment Based");
        caseData.setServiceCenter("Vermont Service Center (EAC)");
        caseData.setPassportCountry("IN");
        caseData.setDateApplied("5/1/2019");
        caseData.setAddTimeStamp(USCISDateUtil.getCurrentTimestamp());
        caseData.setUploadStatus(UploadStatus.NOT_UPLOADED.name());
        caseData.saveCaseData(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs, as the system would, the services the app has started, and the ones they start in
     * turn; returns their class names in order.
     */
    @SuppressWarnings("unchecked")
    public static List<String> runStartedServices() {
        List<String> ran = new ArrayList<>();
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Intent service = Shadows.shadowOf(app).getNextStartedService(); service != null;
             service = Shadows.shadowOf(app).getNextStartedService()) {
            try {
                Class<?> type = Class.forName(service.getComponent().getClassName());
                if (android.app.IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends android.app.IntentService>) type, service).create().startCommand(0, ran.size() + 1);
                } else {
                    Robolectric.buildService((Class<? extends android.app.Service>) type, service).create().startCommand(0, ran.size() + 1);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ran.add(service.getComponent().getClassName());
        }
        return ran;
    }

    /** A push message on a topic, as Google's push service delivers it to the app: data keys and values in turn. */
    public static List<String> push(String topic, String... keysAndValues) {
        java.util.Map<String, String> data = new java.util.HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.startService(com.google.firebase.messaging.RemoteMessage.forTopic(topic, data)
                .toIntent(new Intent(app, com.midador.service.USCISFcmListenerService.class)));
        List<String> ran = runStartedServices();
        ShadowLooper.idleMainLooper();
        return ran;
    }

    /** Opens the app from its launcher activity, as a user does, after closing what earlier runs left open. */
    public static SplashActivity openSplash() {
        closeAll();
        return open(Robolectric.buildActivity(SplashActivity.class));
    }

    /** Opens the main screen as a notification's intent does. */
    public static USCISMainActivity launchMain(Intent intent) {
        closeAll();
        return open(Robolectric.buildActivity(USCISMainActivity.class, intent));
    }

    /** Starts, as the system would, the activity that the given one started last. */
    public static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
        Activity started = open(Robolectric.buildActivity(expected, next));
        if (from.isFinishing()) {
            close(from);
        }
        ShadowLooper.idleMainLooper();
        return started;
    }

    /** The first fragment of that class anywhere in the activity, dialogs and nested fragments included. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            T nested = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    /** Waits until a fragment of that class is shown and returns it. */
    public static <T extends Fragment> T awaitFragment(FragmentActivity activity, Class<T> type) {
        idleUntil(type.getSimpleName(), () -> fragment(activity, type) != null && fragment(activity, type).isResumed());
        return fragment(activity, type);
    }

    /** The view of a list row, laid out as the user sees it. */
    public static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** A pull-down on the list: the layout's refresh listener is told, as the gesture tells it. */
    public static void pullDown(SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves the activity while the tasks that the action starts still run, then lets them finish. */
    public static void leaveWhileRunning(Activity activity, Runnable action) {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            action.run();
            close(activity);
            background.runAll();
            ShadowLooper.idleMainLooper();
        } finally {
            ShadowPausedAsyncTask.reset();
            background.shutdown();
        }
    }

    /** Lets the screen draw its next frames, where views lay out and report their selections. */
    public static void layOut() {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the country of that display name in the open country picker. */
    public static void pickCountry(String name) {
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(name)) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no country " + name);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View view) {
        assertTrue("not clickable: " + view, view.performClick());
        ShadowLooper.idleMainLooper();
    }
}
