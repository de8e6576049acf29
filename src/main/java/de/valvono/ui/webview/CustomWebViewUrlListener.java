package de.valvono.ui.webview;

public interface CustomWebViewUrlListener {

    /**
     * Called for the SDK's own links (sc://...).
     *
     * @return true if the link was handled
     */
    boolean handleUrlLoading(String url);
}
