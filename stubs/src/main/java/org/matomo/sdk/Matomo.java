/*
 * Stands in for the Matomo Android tracker library (org.matomo.sdk, not served by Maven Central):
 * the process-wide entry point that the trackers are built with. Only the members the app calls.
 */
package org.matomo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class Matomo {

    private static Matomo sInstance;

    private final Context context;
    private final SharedPreferences preferences;

    private Matomo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences("org.matomo.sdk", Context.MODE_PRIVATE);
    }

    public static synchronized Matomo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Matomo(context);
        }
        return sInstance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Keeps the values that outlive the process, such as the visitor id.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }
}
