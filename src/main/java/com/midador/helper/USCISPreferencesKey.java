/*
 * Holds the string keys under which the app saves and reads its settings and flags. These cover
 * the push token and device registration state, account and token upload flags, and first-run
 * markers. They also cover data and download status, alert-found and reset flags, news feed
 * choices and notification preferences. Only constants are declared, so code names a setting by
 * constant and the stored key is the string value.
 */
package com.midador.helper;

public class USCISPreferencesKey {

    public static final String PUSH_TOKEN = "pushToken";

    public static final String DEVICE_IDENTIFIER = "deviceIdentifier";

    public static final String REMOTE_DEVICE_ID = "remoteDeviceId";

    public static final String REMOTE_ACCOUNT_ID = "remoteAccountId";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String SENT_ACCOUNT_TO_SERVER = "sentAccountToServer";

    /**
     * Constant names and stored strings do not always match, as here and with the date-range key
     * below, so lookups must go through the constant. Changing a value makes data saved under the
     * old string unreachable through it.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToUSCISServer";

    public static final String NEWS_FIRST_TIME = "news_first_time";

    public static final String CASE_REFRESH_KEY = "caseRefreshKey";

    /**
     * Keys are matched exactly and mix camelCase and snake_case, so the string must be kept
     * character for character.
     */
    public static final String ANALYTIC_ATTEMPT_COUNT = "analyticattemptCount";

    public static final String ANALYTIC_ATTEMPT_TIMESTAMP = "analyticattemptTimestamp";
    
    public static final String NEWS_NOTIFICATION_KEY = "newsNotificationKey";
    
    public static final String VB_NOTIFICATION_KEY = "visaBulletinNotificationKey";
    
    public static final String CASE_NOTIFICATION_KEY = "caseNotificationKey";
    
    public static final String SIMILAR_CASE_NOTIFICATION_KEY = "similarCaseNotificationKey";
    
    public static final String APP_FIRST_TIME = "app_first_time";
    
    public static final String APP_DATA_STATUS = "appDataStatus";
    
    public static final String SERVER_DOWNLOAD_STATUS = "serverDownloadStatus";
    
    public static final String USCIS_NEWS = "uscis_news";
    
    public static final String USCIS_GOOGLE_NEWS = "uscis_google_news";
    
    public static final String VB_ALERT_RESET = "vbAlertReset";
    
    public static final String PD_ALERT_FOUND = "pdAlertFound";

    public static final String VB_ALERT_FOUND = "vbAlertFound";

    public static final String TERMS_AGREEMENT_ACCEPT = "termsAgreementAccept";
    
    public static final String NOTIFICATION_SETTINGS_DATE_RANGE = "uscis_notification_settings_date_range_new";
    
    public static final String NOTIFICATION_SETTINGS_TYPE = "uscis_notification_settings_type";
    
    public static final String NOTIFICATION_SETTINGS_COUNTRY = "uscis_notification_settings_country";
    
    public static final String CASE_UPDATE_NOTIFICATION = "caseUpdateNotification";
    
    public static final String USCIS_FORM_UPDATE_NEWS = "uscis_form_update_news";

    public static final String USCIS_TRAVEL_ALERT = "uscis_travel_alert";
    
    public static final String USCIS_TRAVEL_WARNING = "uscis_travel_warning";
}
