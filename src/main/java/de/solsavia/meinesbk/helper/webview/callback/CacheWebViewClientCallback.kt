/*
 * Bridge for cached pages that asks before leaving the app. It stores the base external-open step
 * as pendingAction. The step runs at once for guests; for logged-in users it waits while a
 * confirmation activity is started.
 */
package de.solsavia.meinesbk.helper.webview.callback

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.dialog.AppLeavingDialogActivity

class CacheWebViewClientCallback(
    private val fragment: Fragment,
    activity: AppCompatActivity,
    backendConfiguration: SCBackendConfiguration
) : BaseWebViewClientCallback(activity, backendConfiguration) {

    /**
     * The list is rebuilt on each read. A URL is exempt only when it is exactly equal to one of
     * these address values.
     */
    private val exemptUrls: List<String>
        get() = listOf(
            SCBackendAddress.ADDRESS_PRIVACY.value,
            SCBackendAddress.ADDRESS_IMPRINT.value,
            SCBackendAddress.ADDRESS_HELP.value
        )

    override fun onError(title: String?) {
        // leaves the action bar title untouched
    }

    override fun isAllowed(url: String): Boolean {
        // Every non-exempt URL returns true, even a backend URL, whose pending action then opens
        // nothing.
        return if (!exemptUrls.contains(url)) {

            // The action clears itself after running, so each stored step runs at most once.
            pendingAction = {
                super.isAllowed(url)
                pendingAction = null
            }

            if (hasLoggedInUser()) {
                val intent = Intent(fragment.context, AppLeavingDialogActivity::class.java)
                // Request code 260 identifies this dialog's result to the fragment.
                fragment.startActivityForResult(
                    intent,
                    260, null
                )
            } else {
                pendingAction?.invoke()
            }
            true
        } else {
            false
        }
    }

    var pendingAction: (() -> Unit)? = null

    /**
     * True only when the application is MeineSBKApplication and the user's username is non-empty.
     */
    private fun hasLoggedInUser(): Boolean {
        (activity.applicationContext as? MeineSBKApplication)?.userManager?.userData?.username?.let {
            return it.isNotEmpty()
        } ?: return false
    }
}
