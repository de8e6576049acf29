/*
 * Renders a static text form element that can embed one link. When the element has link text, the
 * link is built as HTML, inserted into the text through String.format, parsed as HTML and extended
 * with auto-linked web addresses. Short and long taps on any link hide the keyboard and pass the
 * URL to the callback's setLabel. Without link text the text is shown unchanged.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.text.SpannableString
import android.text.util.Linkify
import android.util.Patterns
import android.view.View
import androidx.core.text.util.LinkifyCompat

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.HtmlTextFormatter
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementText
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataText
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormTextView
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.custom.TextView

import java.util.UnknownFormatConversionException

import me.saket.bettermovementmethod.BetterLinkMovementMethod

internal class FormTextViewHolder(
    itemView: View,
    callback: FormElementListener
) : FormElementViewHolder(itemView, callback), SCFormTextView {
    private var textData: SCFormViewDataText? = null
    private val textView: TextView

    companion object {
        private const val TAG = "FormTextViewHolder"
    }

    private fun notifyLinkSelected(url: String) {
        hideKeyboard()
        getCallback().setLabel(this, url)
    }

    override fun configureTextView(data: SCFormViewDataText) {
        textData = data

        val element = data.element as SCAPIFormElementText

        if (element.linkText != null) {
            // E.g. link text "here" and reference "/terms" give <b><a href="/terms">here</a></b>;
            // both parts are inserted without escaping.
            val formattedLink = "<b><a href=\"" + element.linkReference + "\">" + element.linkText + "</a></b>"
            val tag = element.text
            var formattedText: String
            try {
                // The link fills the text's first %s, so "Read %s." becomes "Read <b>…</b>."; text
                // without a placeholder ignores the extra argument and shows no link. An unknown
                // conversion such as "%q" falls back to the raw text.
                formattedText = String.format(element.text, formattedLink)
            } catch (ex: UnknownFormatConversionException) {
                SCLog.e(TAG, "configureView: can't format string: (" + tag + ") ", ex)
                formattedText = tag
            }

            // Links
            val movementMethod: BetterLinkMovementMethod = BetterLinkMovementMethod.newInstance()
            // Returning true marks the click as handled, so the movement method does not open the
            // URL itself; the long-click listener below does the same.
            movementMethod.setOnLinkClickListener(object : BetterLinkMovementMethod.OnLinkClickListener {
                override fun onClick(textView: android.widget.TextView?, url: String): Boolean {
                    notifyLinkSelected(url)
                    return true
                }
            })
            movementMethod.setOnLinkLongClickListener(object : BetterLinkMovementMethod.OnLinkLongClickListener {
                override fun onLongClick(textview: android.widget.TextView?, url: String): Boolean {
                    notifyLinkSelected(url)
                    return true
                }
            })
            textView.setMovementMethod(movementMethod)

            val spanned = SpannableString(HtmlTextFormatter.fromHtml(formattedText))
            // Auto-link web addresses in the new text, keeping the anchor span from the HTML.
            LinkifyCompat.addLinks(spanned, Patterns.WEB_URL, "http://", arrayOf("https://", "rtsp://"), Linkify.sUrlMatchFilter, null)
            textView.text = spanned
            textView.contentDescription = spanned
        } else {

            // Without link text the text is shown as is, with no HTML parsing or formatting.
            val tag = element.text
            textView.text = tag
            textView.contentDescription = tag
        }
    }

    init {
        textView = itemView.findViewById(R.id.form_text) as TextView
    }
}
