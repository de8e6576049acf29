/*
 * Implements the shared store-rating hook on Android with ACTION_VIEW intents started from the
 * given activity. It tries a market details URI first, and falls back to the https details page
 * only when no activity handles the first. Both are keyed by the activity's own package name.
 */
package de.solsavia.meinesbk.platform.store

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.rating.SCAppStoreManager

/**
 * Opens the app's entry in the store app, or in the browser when no store app is installed.
 */
class RatingLauncher(private val activity: Activity) : SCAppStoreManager {

    override fun startStoreRating() {
        val packageName = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (exception: ActivityNotFoundException) {
            SCLog.d(TAG, "startStoreRating: no store app, opening the web page")
            try {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                )
            } catch (e: ActivityNotFoundException) {
                // If nothing can open the web page either, the failure is only logged and not
                // passed on to the caller.
                SCLog.e(TAG, "startStoreRating: the store page can not be opened", e)
            }
        }
    }

    companion object {
        private const val TAG = "RatingLauncher"
    }
}
