/*
 * Default web view bridge. It declines support and request handling, sends non-backend URLs to
 * other apps, and resets the action bar title on errors. Subclasses override single hooks and can
 * fall back to these defaults through super.
 */
package de.solsavia.meinesbk.helper.webview.callback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.UrlUtils
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

open class BaseWebViewClientCallback(
    protected val activity: AppCompatActivity,
    protected val backendConfiguration: SCBackendConfiguration
) : WebViewBridge {

    override fun isSupported(requestedUrl: String): Boolean {
        return false
    }

    override fun onTitle(title: String?) {
        /** stub */
    }

    override fun onLoaded(newUrl: String?) {
        /** stub */
    }

    /**
     * Returns true when the URL is external, meaning it is kept out of the web view after being
     * offered to other apps. Backend URLs return false.
     */
    override fun isAllowed(url: String): Boolean {
        if (!UrlUtils.isInternalUrl(url, backendConfiguration)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No installed app handles this url; it stays out of the web view.
            }
            return true
        }
        return false
    }

    override fun handleRequest(currentUrl: String, url: String): Boolean {
        return false
    }

    override fun onError(title: String?) {
        // A null title falls back to the app name string.
        activity.supportActionBar?.title = title ?: activity.getString(R.string.common_app_name)
    }
}
