/*
 * Checks PermissionUtils.verifyPermissions: an empty result array counts as not granted, and a
 * single denied entry among granted ones makes the whole check false.
 */
package com.midador.helper.permissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import org.junit.Test;

public class PermissionUtilsTest {

    @Test
    public void verifyPermissionsNeedsEveryResultGranted() {
        assertFalse(PermissionUtils.verifyPermissions(new int[0]));
        assertTrue(PermissionUtils.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtils.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
    }
}
