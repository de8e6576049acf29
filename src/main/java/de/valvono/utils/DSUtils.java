/*
 * Small static helpers for pixel density, the camera-flash feature and date formatting.
 */
package de.valvono.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import de.valvono.DSContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DSUtils {

    public static int convertDpToPixel(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: 16 dp at density 2.75 gives 44.
        return Math.round(dp * density);
    }

    public static boolean deviceHasFlash() {
        Context context = DSContext.getApplicationContext();
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static String getDateFromTimestampInSeconds(long timestampInSeconds, String pattern) {
        // Seconds are turned into milliseconds for Date and formatted in the device's default
        // locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestampInSeconds * 1000L));
    }
}
