/*
 * Keeps the application context in a static field and derives the package name from it, while the
 * current activity comes from DSLogic. Until setApplicationContext runs, both context getters
 * return null.
 */
package de.valvono;

import android.app.Activity;
import android.content.Context;

import de.valvono.singleton.DSLogic;

/**
 * The SDK's access to the hosting application. DSManager.onCreate hands the context in.
 */
public class DSContext {
    private static Context sApplicationContext;

    static void setApplicationContext(Context context) {
        // Only the application-level context is kept, so an activity passed in is never held by
        // this static field; null clears it.
        sApplicationContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static Activity getCurrentActivity() {
        return DSLogic.getInstance().getCurrentActivity();
    }

    public static String getApplicationPackageName() {
        return sApplicationContext == null ? null : sApplicationContext.getPackageName();
    }
}
