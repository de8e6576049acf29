/*
 * Declares the lifecycle callbacks an SDK application class follows: onCreate and onTerminate take
 * the application context, and the activity methods have the same names and parameters as
 * Android's ActivityLifecycleCallbacks.
 */
package de.valvono.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The application lifecycle as the SDK follows it.
 */
public interface DSApplicationInterface {

    void onCreate(Context applicationContext);

    void onTerminate(Context applicationContext);

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);
}
