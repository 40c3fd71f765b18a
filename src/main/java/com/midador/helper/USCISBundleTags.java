package com.midador.helper;

/**
 * Utility helper for bundle tags used in this application for transferring data between classes.
 * Simply use valueOf() to get enum value for string value used.
 */

public enum USCISBundleTags {
    /**
     * The constant names are the keys, and valueOf() on a name that no longer exists throws
     * IllegalArgumentException.
     */
    CASE_DATA,
    CASE_DATA_LIST,
    CASE_NUMBER,
    DOWNLOAD_EXCEPTION,
    DIALOG_MESSAGE_TEXT,
    BUILD_17_TO_18_UPDATED,
    VISA_BULLETIN_DATA,
    PRIORITY_DATE_DATA,
    OLDER_BULLETIN_DATA,
    ALERT_DATA_LIST,
    CASE_NOTIFICATION_DATA_LIST,
    NEWS_FEED_DATA,
    NEWS_NAVIGATION_DATA,
    APP_DATA_STATUS,
    URL,
    USER_PROFILE_DATA,
    SERVER_DOWNLOAD_DATA
}
