package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.StyleableIds

class SBKWebView : WebView {
    /**
     * Only attribute constructors exist, so this view can only be created from XML layouts.
     */
    constructor(context: Context, attrs: AttributeSet) :
            super(context, attrs) {

        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {

        init(context, attrs, defStyleAttr)
    }

    /**
     * Ein zentraler Ort um alle Aktivitäten, bei denen ein SBKWebView zum Einsatz kommt,
     * für diese spezielle WebView-Instanz zu initialisieren, wie z.B.
     * - ThirdParty Cookies erlauben
     * - JavaScript aktivieren
     * - UserAgent mitschicken.
     */
    private fun init(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        // Third-party cookies are enabled for this WebView instance only, not globally.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        settings.javaScriptEnabled = true
        // This replaces the whole default user agent string rather than appending to it.
        settings.userAgentString = "OGSMobileAppRequest Android"
        // Every load bypasses the cache. WebCacheContentView overrides this setting after
        // inflation.
        settings.cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
        settings.loadsImagesAutomatically = true

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY)

        applyBackgroundColor(context, attrs, defStyleAttr)
    }

    private fun applyBackgroundColor(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        context.theme.obtainStyledAttributes(
            attrs,
            StyleableIds.styleableSet114,
            defStyleAttr, 0
        ).apply {
            try {
                // getResourceId falls back to the default unless the attribute is a resource
                // reference, so a literal color gives webViewBackground, the same as a missing
                // attribute.
                setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        if (hasValue(0)) getResourceId(0, R.color.webViewBackground)
                        else R.color.webViewBackground
                    )
                )
            } finally {
                recycle()
            }
        }
    }

    /**
     * Verwendet das gegebene `WebViewClient`, um zur gegebenen Url zu navigieren. Lädt KEINEN Inhalt, wenn die Url leer ist.
     * @param webViewClient der zu verwendende `WebViewClient`
     * @param urlToLoad die zu ladende URL
     */
    fun loadUrlIfNotBlank(webViewClient: WebViewClient?, urlToLoad: String) {
        // A null client keeps the one already set.
        webViewClient?.let {
            this.webViewClient = webViewClient
        }
        // Empty or whitespace-only URLs leave the current content untouched.
        if (!urlToLoad.isBlank()) {
            loadUrl(urlToLoad)
        }
    }
}
