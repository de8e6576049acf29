/*
 * Converts an HTML string to a Spanned, using legacy mode on API 24 and above and the deprecated
 * one-argument fromHtml on older versions.
 */
package de.solsavia.meinesbk.helper.common

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlTextFormatter {
    fun fromHtml(text: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }
    }
}
