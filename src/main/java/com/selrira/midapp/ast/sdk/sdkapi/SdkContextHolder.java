package com.selrira.midapp.ast.sdk.sdkapi;

import android.content.Context;

import java.util.Objects;

/**
 * Holds a reference to the application context obtained from the context passed to
 * {@link #setContext(Context)}.
 */
public enum SdkContextHolder {

  /**
   * the singleton instance of this enum
   */
  INSTANCE;

  /**
   * Stores only the application context derived from the argument, so the activity passed in is
   * not retained.
   */
  private android.content.Context context = null;

  /**
   * @return the Application context held by the enum; never null.
   * @throws RuntimeException if setContext() has not been called previously.
   */
  public Context getContext() {
    if (context == null) {
      throw new RuntimeException("No context was set.");
    }
    return context;
  }


  /**
   * Used to set the context. Keeps a reference to the Application context, that has been obtained
   * from the parameter.
   *
   * @param activityContext pass a non-null activity here
   * @throws NullPointerException if the parameter is null
   */
  public void setContext(Context activityContext) {
    // Rejects null before it is dereferenced. A later call replaces the stored context.
    Objects.requireNonNull(activityContext, "Activity is null");
    context = activityContext.getApplicationContext();
  }
}
