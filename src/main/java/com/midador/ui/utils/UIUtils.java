/*
 * Sets the number shown by the badge layer of a layered icon, reusing the badge drawable already
 * in that layer when there is one.
 */
package com.midador.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.veldebex.immigration.uscis.casestatus.R;

public class UIUtils {
    public static void setBadgeCount(Context context, LayerDrawable icon, int alertUnreadCount) {
        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(alertUnreadCount);
        // mutate gives this icon its own drawable state, so replacing the layer does not change
        // other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }
}
