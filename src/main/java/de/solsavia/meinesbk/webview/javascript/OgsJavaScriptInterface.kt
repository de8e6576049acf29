/*
 * JavaScript bridge object whose showNativeForm can be called from page scripts to open a native
 * form by identifier.
 */
package de.solsavia.meinesbk.webview.javascript

import android.webkit.JavascriptInterface

import de.solsavia.meinesbk.helper.webview.callback.PageCallback
import de.solsavia.meinesbk.shared.logic.common.SCLog

class OgsJavaScriptInterface(private val callback: PageCallback) {
    @JavascriptInterface
    fun showNativeForm(id: String) {
        SCLog.d(TAG, "showNativeForm: for $id")
        // The id is trimmed before use, so " 42 " opens form "42"; blank ids are only logged as an
        // error.
        id.trim().takeIf { it.isNotBlank() }?.let {
            callback.startFormWithId(it)
        } ?: run {
            SCLog.e(TAG, "showNativeForm: empty identifier")
        }
    }

    companion object {
        private const val TAG = "OGSJavaScriptInterfaceImpl"
    }
}
