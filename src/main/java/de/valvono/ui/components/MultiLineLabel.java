/*
 * A Label without a single-line limit that can render HTML text with tappable links.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

/**
 * A label that wraps over several lines and can show simple HTML.
 */
public class MultiLineLabel extends Label {

    public MultiLineLabel(Context context) {
        super(context);
    }

    public MultiLineLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupLabel() {
        // This runs from the Label constructors, so the secondary font is applied before the line
        // limits are lifted.
        super.setupLabel();
        setSingleLine(false);
        // Integer.MAX_VALUE removes any practical cap on the line count.
        setMaxLines(Integer.MAX_VALUE);
    }

    public void setHTMLText(String html) {
        // Null shows as empty text instead of failing. The legacy mode renders paragraphs with
        // blank lines between them.
        setText(html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        // Without LinkMovementMethod, the links in the rendered HTML would not respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
