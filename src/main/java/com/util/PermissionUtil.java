/*
 * Gives static permission helpers to the rest of the program. One asks the package manager whether
 * the app's manifest declares a permission, and the other opens this app's page in the system
 * settings so the user can change permissions there.
 */
package com.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.Arrays;

public class PermissionUtil {
    /** True when the app's manifest requests the permission. */
    public static boolean checkPermissionDefined(Context context, String permission) {
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest requests nothing, which gives false
            // rather than an exception.
            return requested != null && Arrays.asList(requested).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Opens the system's settings screen of this app. */
    public static void openPermissionSetting(Context context) {
        // The package: URI selects which app's details page opens, here always this app's.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }
}
