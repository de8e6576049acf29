/*
 * Shows web content for a signed-in session: when user data exists, loadUrl first writes the
 * user's session cookies into the global CookieManager and loads the URL after the cookie write
 * reports back. didHandleExternalUrl intercepts URLs that UrlUtils does not report as internal and
 * stores a delayed open-in-browser action in pendingUrlAction. For logged-in users it first shows
 * AppLeavingDialogActivity, and onActivityResult runs the stored action when the result carries
 * dialog code 260. userManager comes from the application in onCreate and must be set before any
 * URL is loaded or checked.
 */
package de.solsavia.meinesbk.ui.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.ValueCallback
import androidx.appcompat.app.AppCompatActivity
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.cookies.setOgsSessionCookies
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.UrlUtils
import de.solsavia.meinesbk.helper.webview.callback.JsBridgeCallback
import de.solsavia.meinesbk.helper.webview.callback.JsCommandFilter
import de.solsavia.meinesbk.helper.webview.callback.NavigationWebViewClient
import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.ui.custom.SBKWebView
import de.solsavia.meinesbk.ui.dialog.AppLeavingDialogActivity

/**
 * Web view fragment that sets the user's session cookies before loading a URL
 * and asks logged-in users before opening external URLs outside the app.
 */
abstract class OnlineWebViewFragment : BaseWebViewFragment2(), JsCommandFilter, JsBridgeCallback {

    /**
     * Stays uninitialized when the application has no user manager, and reading it then throws.
     */
    protected lateinit var userManager : SCUserManager

    private val isUserLoggedIn : Boolean
        get() {
            return userManager.isLoggedIn
        }

    override fun createWebViewCallbacks(): WebViewBridge? {
        return (activity as? AppCompatActivity)?.let { appCompatActivity ->
            NavigationWebViewClient(appCompatActivity, getEnvironment(), this, this)
        }
    }

    /**
     * Holds one deferred open at most; a newer external URL replaces the earlier one, and the
     * action clears itself after it runs.
     */
    private var pendingUrlAction: (() -> Unit)? = null

    override fun didHandleExternalUrl(url: String): Boolean {
        // Returns true for every non-internal URL, even when no activity is attached and nothing
        // is scheduled.
        return if (!UrlUtils.isInternalUrl(url, getEnvironment())) {
            activity?.let {
                pendingUrlAction = {
                    Handler(Looper.getMainLooper()).postDelayed({
                        // isAdded keeps requireActivity from throwing when the fragment was
                        // detached during the 200 ms delay.
                        if (isAdded) {
                            ActionUtils.openUrl(requireActivity(), url)
                        }
                        pendingUrlAction = null
                    }, 200)
                }

                if (isUserLoggedIn) {
                    // ask for confirmation before leaving the app
                    val intentLeavingApp = Intent(it, AppLeavingDialogActivity::class.java)
                    // onActivityResult matches 260 read from the result extras; the request code
                    // 256 itself is not checked there, and launchIntentOnce drops this launch if
                    // another started within 500 ms.
                    intentLeavingApp.putExtra("ARG_DIALOG_REQUEST_CODE", 260)
                    launchIntentOnce(intentLeavingApp, 256)
                } else {
                    // no sign of approval needed
                    pendingUrlAction?.invoke()
                }
            }
            true
        } else {
            false
        }
    }

    fun getCurrentUrl() : String  {
        // Returns an empty string when the view or web view is absent or no page is loaded.
        return view?.findViewById<SBKWebView>(ResourceIds.webView)?.url ?: ""
    }


    override fun loadUrl(url : String) {
        // Called before the cookie write, so the loading state also covers the asynchronous wait.
        onLoadingStarted()

        userManager.userData?.let { userData ->
            val cookieManager = CookieManager.getInstance()

            cookieManager.setOgsSessionCookies(getEnvironment(), userData, object : ValueCallback<Boolean?> {
                override fun onReceiveValue(value: Boolean?) {
                    // Flushes the cookies and loads the URL whether the value is true, false or
                    // null.
                    CookieManager.getInstance().flush()
                    super@OnlineWebViewFragment.loadUrl(url)
                }
            });

        } ?: run {
            // Without user data no cookies are set and the URL loads at once.
            super.loadUrl(url)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // An ARG_DIALOG_REQUEST_CODE extra in the result replaces the request code. Example:
        // request 256 with extra 260 resolves to 260 and runs the pending action, while a result
        // without data keeps 256 and does nothing.
        var check_requestCode = requestCode
        data?.extras?.let { extras ->
            check_requestCode = extras.getInt(
                "ARG_DIALOG_REQUEST_CODE",
                check_requestCode
            )
        }

        when (check_requestCode) {
            260 -> {
                pendingUrlAction?.invoke()
                pendingUrlAction = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sbkApplication()?.userManager?.let { userManager ->
            this.userManager = userManager
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
