package com.midador.helper;

import android.content.Context;

import com.midador.data.model.VBAlertData;

import org.apache.commons.collections4.CollectionUtils;

public class VisaBulletinAlertUtil {

    /**
     * Check if there is an unseen Visa Bulletin Alert present.
     *
     * @param context application context
     * @return true if there is an alert message to
     *         be shown to user, false otherwise.
     */
    public static boolean isVisaBulletinAlertPresent(Context context) {
        // True only when at least one unseen alert exists; a null or empty result counts as none.
        return CollectionUtils.isNotEmpty(VBAlertData.getAllUnseenAlerts(context));
    }
}
