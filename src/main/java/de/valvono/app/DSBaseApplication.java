/*
 * Tracks the running activities through lifecycle callbacks to detect when the app enters or
 * leaves the foreground. Every callback except onActivitySaveInstanceState first clears all three
 * transition flags, and then may set one. So a flag holds only until the next lifecycle callback
 * and must be read straight after the event that set it. Whether the app counts as in the
 * foreground is judged only by whether any activity is in the list.
 */
package de.valvono.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class DSBaseApplication implements DSApplicationInterface {

    /**
     * Activities between created or started and stopped or destroyed; the contains checks keep
     * each activity in the list at most once.
     */
    private List<Activity> mRunningActivities = new ArrayList<>();
    /**
     * The activity most recently stopped; each resume compares against it and then clears it.
     */
    private Activity mLastActivity;
    private boolean mIsAppComingForeground = false;
    private boolean mIsAppGoingToBackground = false;
    private boolean mIsAppDestroyed = false;

    private void resetValues(){
        mIsAppComingForeground = false;
        mIsAppGoingToBackground = false;
        mIsAppDestroyed = false;
    }

    public boolean isAppComingForeground() {
        return mIsAppComingForeground;
    }

    public boolean isAppDestroyed() {
        return mIsAppDestroyed;
    }

    public boolean isAppGoingToBackground() {
        return mIsAppGoingToBackground;
    }

    public boolean isAppInBackground() {
        return !isAppInForeground();
    }

    public boolean isAppInForeground() {
        // Stopping removes an activity, so an activity that is paused but not yet stopped still
        // counts as foreground.
        return mRunningActivities.size() > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        resetValues();
        if (!mRunningActivities.contains(activity)) {
            mRunningActivities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        resetValues();
        if (mRunningActivities.contains(activity)) {
            mRunningActivities.remove(activity);
        }
        // The going-to-background flag was cleared above, so destroying the last activity reports
        // only the destroyed flag.
        if (mRunningActivities.size() == 0) {
            mIsAppDestroyed = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resetValues();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resetValues();
        if (!mRunningActivities.contains(activity)) {
            mRunningActivities.add(activity);
        }
        // Example: only A is running, A stops (list empty, last is A), then A starts and resumes;
        // the size is 1 and the last activity is A, so the flag is set. If B resumes instead, no
        // flag is set.
        if (mRunningActivities.size() == 1 && mLastActivity == activity) {
            mIsAppComingForeground = true;
        }
        // Cleared so that a later resume without a new stop cannot report the foreground
        // transition again.
        mLastActivity = null;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // do nothing here
    }

    @Override
    public void onActivityStarted(Activity activity) {
        resetValues();
        if (!mRunningActivities.contains(activity)) {
            mRunningActivities.add(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        resetValues();
        // Recorded before removal so the next resume can recognise the return of this same
        // activity.
        mLastActivity = activity;
        if (mRunningActivities.contains(activity)) {
            mRunningActivities.remove(activity);
        }
        if (mRunningActivities.size() == 0) {
            // Set only when the stopped activity was the last one in the list.
            mIsAppGoingToBackground = true;
        }
    }

    @Override
    public void onCreate(Context applicationContext) {

    }

    @Override
    public void onTerminate(Context applicationContext) {
        // do nothing here

    }
}
