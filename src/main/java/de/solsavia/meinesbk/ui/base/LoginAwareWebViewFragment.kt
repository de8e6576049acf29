/*
 * Adds URL checks to a web view fragment and passes itself to the ExternalUrlWebViewClient built
 * in createWebViewCallbacks. Both check methods navigate up to the login destination when a URL
 * matches the environment's login or start page, returning true after navigating and false
 * otherwise. The fragment also turns on its options menu and inflates the service menu into it.
 */
package de.solsavia.meinesbk.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.navigateUpTo
import de.solsavia.meinesbk.helper.webview.callback.ExternalUrlWebViewClient
import de.solsavia.meinesbk.helper.webview.callback.UrlPolicy
import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge

/**
 * Web view fragment that navigates to the login screen when the web content
 * reaches the login or start page URL.
 */
abstract class LoginAwareWebViewFragment : BaseWebViewFragment2(), UrlPolicy {

    private fun navigateToLogin() {
        navigateUpTo(R.id.loginFragment)
    }

    override fun isTrustedUrl(url: String): Boolean {
        // Exact string match against the environment base URL joined with the login path, so a
        // query string or trailing slash makes it miss and return false.
        if (url == getEnvironment().meineSbkUrlForEnvironment() + urlManager.loginUrl) {
            navigateToLogin()
            return true
        }
        return false
    }

    /**
     * Returns null when the host is not an AppCompatActivity, including when no activity is
     * attached.
     */
    override fun createWebViewCallbacks(): WebViewBridge? {
        return (activity as? AppCompatActivity)?.let { appCompatActivity ->
            ExternalUrlWebViewClient(appCompatActivity, getEnvironment(), this)
        }
    }

    override fun isExternalUrl(url: String): Boolean {
        return when {
            // Prefix match, unlike isTrustedUrl, so any URL that begins with the start page URL,
            // query variants included, also leads to the login screen.
            url.startsWith(getEnvironment().meineSbkUrlForEnvironment() + urlManager.getStartPageUrl()) -> {
                navigateToLogin()
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_service, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this flag, onCreateOptionsMenu is not called and the service menu never appears.
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
