/*
 * Dialog that shows a form field hint passed as JSON in the intent extras: a title, an HTML
 * message in a web view, an optional image and two close controls. The activity also serves as the
 * web view's bridge. handleRequest returns the requested URL as the dialog result, while both
 * buttons and every parse failure finish with a null URL. finishWithResult chooses the result code
 * from that URL. The app manager and backend configuration must be set before showHint runs,
 * because the web view client is built from them.
 */
package de.solsavia.meinesbk.ui.forms.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.extension.view.setImage
import de.solsavia.meinesbk.forms.android.AndroidCssProvider
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.helper.SCHTMLWrapperImpl
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.base.BaseDialogActivity
import de.solsavia.meinesbk.ui.custom.SBKWebView
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.webview.client.CallbackWebViewClient

class FormHintDialogActivity : BaseDialogActivity(), WebViewBridge {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_hint_dialog)

        (sbkApplication())?.let {
            appManager = it.appManager
            backendConfiguration = it.backendConfiguration
        }

        intent.extras?.getString(ARGS_KEY_HINT)?.let {
            try {
                // The try covers both decoding and showHint. Any exception there logs the error
                // and closes the dialog with a null URL, which means canceled.
                val hint: SCAPIFormInputElementHint =
                    SCJson.decodeFromString(SCAPIFormInputElementHint.serializer(), it)
                showHint(hint)
            } catch (e: Exception) {
                SCLog.e(TAG, "onCreate: can't parse hint", e)
                finishWithResult(null)
            }
        } ?: run {
            // Without a hint extra there is nothing to show, so the dialog closes as canceled at
            // once.
            finishWithResult(null)
        }
    }

    private fun finishWithResult(url: String?) {
        // The URL, null included, is stored under ARGS_KEY_URL. The extras are then copied onto
        // this activity's own intent, which goes back as the result data.
        resultExtras.putString(ARGS_KEY_URL, url)
        intent.putExtras(resultExtras)
        // A null, empty or whitespace-only URL gives CANCELED, and any non-blank URL gives
        // POSITIVE. Both close buttons and the error paths pass null, so only handleRequest can
        // produce POSITIVE.
        if (url.isNullOrBlank()) {
            setResult(DialogResult.CANCELED.value, intent)
        } else {
            setResult(DialogResult.POSITIVE.value, intent)
        }
        finishWithTransition()
    }

    private lateinit var appManager: SCAppManager
    private lateinit var backendConfiguration: SCBackendConfiguration

    /**
     * Bild verstecken
     */
    private fun hideImage() {
        findViewById<ImageView>(R.id.form_hint_dialog_image)?.visibility = View.GONE
    }

    /*
     * Hinweis laden
     */
    private fun showHint(hint: SCAPIFormInputElementHint) {
        // Titel
        findViewById<TextView>(R.id.sbk_global_title)?.text = hint.title
        // Text
        showHtmlMessage(hint.message)
        // Bild
        loadImage(hint.imageUrl)
        // Buttons
        findViewById<Button>(R.id.sbk_global_popup_button)?.setOnClickListener {
            finishWithResult(null)
        }
        findViewById<FrameLayout>(R.id.sbk_global_popup_close)?.setOnClickListener {
            finishWithResult(null)
        }
    }

    private fun loadImage(imageUrl: String) {
        if (!imageUrl.isBlank()) {
            val imageView: ImageView = findViewById(R.id.form_hint_dialog_image)
            // The callback reports whether loading worked. On failure the image view is hidden
            // instead of being left empty.
            imageView.setImage(imageUrl) { wasLoaded ->
                // Bild verstecken, wenn es nicht geladen wurde
                findViewById<ImageView>(R.id.form_hint_dialog_image)?.visibility = if (wasLoaded) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        } else {
            // A blank URL hides the image view without trying to load anything.
            hideImage()
        }
    }

    private fun showHtmlMessage(html: String) {
        // Webview initialisieren
        findViewById<SBKWebView>(R.id.sbk_global_message)?.isHorizontalScrollBarEnabled = false
        findViewById<SBKWebView>(R.id.sbk_global_message)?.isVerticalScrollBarEnabled = true
        // This activity, which implements WebViewBridge, is handed to the client together with the
        // configuration and app manager assigned in onCreate.
        findViewById<SBKWebView>(R.id.sbk_global_message)?.webViewClient =
            CallbackWebViewClient(this@FormHintDialogActivity, backendConfiguration, appManager)

        findViewById<SBKWebView>(R.id.sbk_global_message)?.setBackgroundColor(ContextCompat.getColor(
            this@FormHintDialogActivity,
            R.color.white))

        if (!html.isBlank()) {
            // Webview anzeigen
            findViewById<SBKWebView>(R.id.sbk_global_message)?.visibility = View.VISIBLE

            // Webview mit Inhalt füllen
            val cssProvider = AndroidCssProvider(this)
            // The wrapper embeds the message fragment in a full HTML page styled by the CSS from
            // AndroidCssProvider.
            val wrapper = SCHTMLWrapperImpl(cssProvider)
            val htmlData = wrapper.addContentToHtml(html)
            // Loaded as UTF-8 text/html with no base URL and no history URL.
            findViewById<SBKWebView>(R.id.sbk_global_message)?.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null)
        } else {
            // Webview verstecken
            findViewById<SBKWebView>(R.id.sbk_global_message)?.visibility = View.GONE
        }
    }

    /**
     * Arguments
     */
    companion object {
        const val ARGS_KEY_HINT = "ARGS_KEY_HINT"
        const val ARGS_KEY_URL = "ARGS_KEY_URL"

        private const val TAG = "FormHintDialogActivity"
    }

    /**
     * Every URL is reported as unsupported.
     */
    override fun isSupported(requestedUrl: String): Boolean {
        return false
    }

    /**
     * Every URL is reported as not allowed.
     */
    override fun isAllowed(url: String): Boolean {
        return false
    }

    /**
     * Load, title and error events are ignored.
     */
    override fun onLoaded(url: String?) {
    }

    override fun onTitle(url: String?) {
    }

    override fun onError(url: String?) {
    }

    override fun handleRequest(currentUrl: String, url: String): Boolean {
        // Any request closes the dialog and returns its URL, which is POSITIVE when non-blank.
        // Returning true marks the request as handled.
        finishWithResult(url)
        return true
    }
}
