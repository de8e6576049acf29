package de.solsavia.meinesbk.f.lifecycle

import android.app.ActivityManager
import android.content.Context
import android.os.AsyncTask

/**
 * Checks whether the app's process is in the foreground, off the main thread. [onResult], when
 * given, receives the answer on the main thread.
 */
class ForegroundChecker(private val onResult: ((Boolean) -> Unit)? = null) : AsyncTask<Context, Void, Boolean>() {
    private fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager or a null process list yields false.
        val appProcesses = activityManager?.runningAppProcesses ?: return false
        val packageName = context.packageName
        for (appProcess in appProcesses) {
            // Only a process whose name equals the package name counts, so processes named like
            // "pkg:suffix" never match.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && appProcess.processName == packageName
            ) {
                return true
            }
        }
        return false
    }

    override fun doInBackground(vararg params: Context): Boolean? {
        // Uses only the first Context. Calling with no arguments throws an index error.
        return isAppInForeground(params[0])
    }

    override fun onPostExecute(result: Boolean) {
        onResult?.invoke(result)
    }
}
