/*
 * Static helpers that read app and device facts through the application context kept by DSContext.
 * When that context is null, they return "", 0 or false instead of failing. The progress step
 * count is read from the document service instead.
 */
package de.valvono.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.valvono.DSContext;
import de.valvono.services.DSDocumentService;

public class DSConstants {
    /**
     * Day, month and four-digit year, then 24-hour time.
     */
    public static final String DATE_FORMAT_LONG = "dd.MM.yyyy HH:mm";

    /**
     * The version name of the hosting app, "" when it cannot be read.
     */
    public static String getAppVersion() {
        Context context = DSContext.getApplicationContext();
        if (context == null) {
            return "";
        }
        // Any failure of the package lookup, not only a missing package, yields an empty string.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getDisplayWidth() {
        Context context = DSContext.getApplicationContext();
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * One step per processing state a sent document can reach.
     */
    public static int getProgressBarSteps() {
        // The bar gets exactly as many steps as the document service's highest process step.
        return DSDocumentService.getMaxProcessStep();
    }

    public static boolean hasInternetConnection() {
        Context context = DSContext.getApplicationContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isLandscape() {
        Context context = DSContext.getApplicationContext();
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A screen of at least 600 dp on its shorter side counts as a tablet.
     */
    public static boolean isTablet() {
        Context context = DSContext.getApplicationContext();
        // Uses the smallest screen width, so the answer stays the same when the device rotates.
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
