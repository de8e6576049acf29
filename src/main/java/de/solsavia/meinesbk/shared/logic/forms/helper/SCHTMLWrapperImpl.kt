package de.solsavia.meinesbk.shared.logic.forms.helper

/**
 * Wraps an html fragment in a complete page with a mobile viewport and the stylesheet of the
 * given provider.
 */
class SCHTMLWrapperImpl(private val cssProvider: SCCSSProvider) : SCHTMLWrapper {

    override fun addContentToHtml(html: String): String {
        val css = cssProvider.provideCSS()
        return "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "<meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">" +
                "<style>$css</style>" +
                "</head>" +
                "<body>$html</body>" +
                "</html>"
    }
}
