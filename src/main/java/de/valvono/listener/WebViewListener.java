/*
 * Callbacks for when a WebView starts and finishes loading a URL.
 */
package de.valvono.listener;

public interface WebViewListener {

    void didStartLoadingURL(String url);

    void didFinishedLoadingURL(String url);
}
