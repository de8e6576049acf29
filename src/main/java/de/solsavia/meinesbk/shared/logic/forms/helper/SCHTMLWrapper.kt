package de.solsavia.meinesbk.shared.logic.forms.helper

/**
 * Turns an html fragment of a form into a page that can be shown on its own.
 */
interface SCHTMLWrapper {
    fun addContentToHtml(html: String): String
}
