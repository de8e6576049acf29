package de.valvono.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import de.valvono.DSContext;

public class DSToastHelper {

    /**
     * Shown from the main looper, so worker threads may call it. Toasts know only two lengths:
     * more than two seconds gives the long one.
     */
    public static void showToast(final String message, final int durationInSeconds) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (DSContext.getApplicationContext() != null && message != null) {
                Toast.makeText(DSContext.getApplicationContext(), message,
                        durationInSeconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
