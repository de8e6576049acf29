/*
 * Displays an HTML form element in a non-scrolling web view and turns requested URLs into label
 * updates for the form. The constructor takes the backend configuration and app manager from the
 * application object. configureHtmlView needs both to build the CallbackWebViewClient, which calls
 * back into this holder's WebViewBridge methods. handleRequest passes each requested URL to the
 * listener's setLabel with this holder.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View

import androidx.core.content.ContextCompat

import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHtml
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataHtml
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormHtmlView
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.custom.SBKWebView
import de.solsavia.meinesbk.webview.client.CallbackWebViewClient

/*
View to show Html
 */
class HtmlViewHolder(itemView: View, callback: FormElementListener) :
        FormElementViewHolder(itemView, callback), SCFormHtmlView, WebViewBridge {

    private var htmlData: SCFormViewDataHtml? = null
    private val webView: SBKWebView = itemView.findViewById(R.id.form_web_view_html)
    private lateinit var backendConfiguration: SCBackendConfiguration
    private lateinit var appManager: SCAppManager


    init {
        // configureHtmlView reads both lateinit fields, so it requires the application context to
        // be a MeineSBKApplication, the only case that sets them.
        itemView.context.applicationContext?.let {
            val application = it as? MeineSBKApplication

            application?.run {
                this@HtmlViewHolder.backendConfiguration = this.backendConfiguration

                this@HtmlViewHolder.appManager = this.appManager
            }
        }
    }

    override fun configureHtmlView(data: SCFormViewDataHtml) {
        htmlData = data
        val context = itemView.context

        webView.isScrollContainer = false
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.webViewClient = CallbackWebViewClient(this, backendConfiguration, appManager)
        webView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        val htmlContent = data.element as SCAPIFormElementHtml
        // Null base and history URLs load the markup string directly, decoded as UTF-8.
        webView.loadDataWithBaseURL(null, htmlContent.html, "text/html", "utf-8", null)
    }

    override fun onTitle(title: String?) {}

    override fun onError(error: String?) {}

    override fun onLoaded(url: String?) {}

    override fun isSupported(url: String): Boolean {
        return false
    }

    override fun isAllowed(requestedUrl: String): Boolean {
        return false
    }

    /**
     * Always reports the request as handled to the web view client after handing the URL to the
     * form listener.
     */
    override fun handleRequest(currentUrl: String, url: String): Boolean {
        callback.setLabel(this, url)
        return true
    }
}
