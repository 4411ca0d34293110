// Stand-in for the GCM client library's GCMRegistrar, which no registry serves: only the members
// that the push SDK calls, written from its callers. The flags live in the app's own preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    /** GCM needs API level 8 or higher. */
    public static void checkDevice(Context context) {
        // Only the API level is checked here. The GCM library's checkDevice also throws when the
        // Google Services Framework package is missing.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8");
        }
    }

    /** The manifest must declare the app's C2D_MESSAGE permission and a receiver for REGISTRATION. */
    public static void checkManifest(Context context) {
        final String packageName = context.getPackageName();
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + e.getMessage());
        }
        final Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        registration.setPackage(packageName);
        if (pm.queryBroadcastReceivers(registration, 0).isEmpty()) {
            throw new IllegalStateException("No receiver for com.google.android.c2dm.intent.REGISTRATION");
        }
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        // Only the flag is stored. The library's version also records an expiry time from the
        // lifespan.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("onServer", flag).commit();
    }

    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("onServerLifeSpan", lifespan).commit();
    }
}
