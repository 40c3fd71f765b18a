/*
 * Holds one process-wide Firebase Analytics handle and exposes static helpers that record user
 * actions and screen names through it. initializeFirebaseAnalytics creates the handle lazily, and
 * every helper reaches it only behind a null check, so calls made before that method has run are
 * silently dropped. Most helpers write a user property, so each call replaces the last value
 * stored under that property name. logEvent alone sends a discrete event with a bundle.
 * USCISScreenNames supplies the strings passed to trackScreenView.
 */
package com.veldebex.immigration.uscis.casestatus;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsApplication extends Application {
    /**
     * Static so the helpers can reach it without an Application reference; only
     * initializeFirebaseAnalytics assigns it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Synchronized so two callers racing on the first call do not both fetch an instance; later
     * calls return the stored handle unchanged.
     */
    public synchronized FirebaseAnalytics initializeFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    public static void logShareApp() {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserProperty("button_click", "Share App");
    }

    /**
     * Joins both parts with a comma and a space, so button "Save" and subType "Case" store "Save,
     * Case"; a null part becomes the text "null".
     */
    public static void logButtonClick(String button, String subType) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserProperty("button_click", button + ", " + subType);
    }

    /**
     * Writes the same property as logCaseSearchListClickOtherProb, so the stored value alone does
     * not show which of the two recorded it.
     */
    public static void logCaseSearchButtonClickOtherProb(String actionDescription) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserProperty("problem_case_search", actionDescription);
    }

    public static void logCaseSearchListClickOtherProb(String actionDescription) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserProperty("problem_case_search", actionDescription);
    }

    public static void logAgreementRejectFromApp() {
        if (mFirebaseAnalytics!=null)
        mFirebaseAnalytics.setUserProperty("reject_agreement", "From within app");
    }

    /**
     * Shares the reject_agreement property with logAgreementRejectFromApp; only the value text
     * tells the two sources apart.
     */
    public static void logAgreementRejectFromLogin() {
        if (mFirebaseAnalytics != null) mFirebaseAnalytics.setUserProperty("reject_agreement", "From the login screen");
    }

    public static void logCaseAlertEvent() {
        if (mFirebaseAnalytics != null) mFirebaseAnalytics.setUserProperty("alert_generated", "case_status alert found");
    }

    /**
     * Routes through trackScreenView, so screen_name becomes "Add Case Screen".
     */
    public static void logAddCaseShown() {
        trackScreenView(USCISScreenNames.ADD_SCREEN);
    }

    public static void trackScreenView(String screenName) {
        if (mFirebaseAnalytics!=null)
            mFirebaseAnalytics.setUserProperty("screen_name", screenName);
    }

    /**
     * Prefixes the news name under the same screen_name property that trackScreenView writes, e.g.
     * "Visa" gives "News Screen, Visa".
     */
    public static void trackNewsScreenView(String newsName) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserProperty("screen_name", "News Screen, " + newsName);
    }

    /**
     * Unlike the helpers above, this records a separate event on each call rather than overwriting
     * a property. Being protected, it can be called only from this package or from subclasses.
     */
    protected static void logEvent(String event, Bundle bundle) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Inner class holding only string constants; callers read them statically, e.g.
     * USCISScreenNames.ADD_SCREEN, without needing an instance.
     */
    public class USCISScreenNames {
        public static final String LOGIN_SCREEN = "Login Screen";
        public static final String SETTING_SCREEN = "Settings Screen";
        public static final String ADD_SCREEN = "Add Case Screen";
        public static final String EDIT_SCREEN = "Edit Case Screen";
        public static final String ADD_PD_SCREEN = "Add PD Screen";
        public static final String EDIT_PD_SCREEN = "Edit PD Screen";
        public static final String LANDING_ADD_SCREEN = "Landing Add Screen";
        public static final String SEARCH_SCREEN = "Search/Home Screen";
        public static final String VB_SCREEN = "VB Screen";
        public static final String OLDER_VB_SCREEN = "Older VB Screen";
        public static final String ALERT_SCREEN = "Alert Screen";
        public static final String CASE_RESULT_SCREEN = "Case Result Screen";
        public static final String PD_RESULT_SCREEN = "PD Result Screen";
        public static final String RATE_SCREEN = "RATE DIALOG Screen";
        public static final String TOOLS_SCREEN = "Tools Screen";
        public static final String VP_SCREEN = "View/Pager Screen";
        public static final String NEWS_SCREEN = "News Screen";
        public static final String NEW_NEWS_SCREEN = "New News Screen";

    }

    private class Event {
        private static final String REJECT_AGREEMENT = "Reject Agreement";
        private static final String ALERT_GENERATED = "Alert Generated";
        private static final String REFRESH_ALL_CASE = "Pull Down Refresh Cases";
        private static final String LOOK_UP_CASE_LIST_CLICK = "Lookup Case List Click";
        private static final String LOOK_UP_CASE_BUTTON_CLICK = "Lookup Case Button Click";
        private static final String REFRESH_ALL_PD = "Pull Down Refresh PD";
    }

    private class Property {
        private static final String ACTION = "Action";
        private static final String CASE_ALERT = "Case Alert";
        private static final String SWIPE = "Swipe Down";
        private static final String BUTTON_CLICK = "Button Click";
        private static final String LIST_CLICK = "List Click";
        private static final String FROM_APP = "from inside app";
        private static final String FROM_LOGIN_SCREEN = "from login screen";
    }

    private class Label {
        private static final String SUCCESS = "Success";
    }

    private class Value {
        private static final String SHARE_ALL_CASES = "Share All Cases";
    }
}
