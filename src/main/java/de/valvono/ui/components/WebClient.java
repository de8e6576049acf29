/*
 * A WebViewClient that tracks whether a page is loading and forwards events to two optional
 * listeners. Page start and finish go to the WebViewListener, given at construction. Link
 * decisions and HTTP errors go to the WebViewClientListener, which is set later and may stay null.
 */
package de.valvono.ui.components;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.valvono.listener.WebViewClientListener;
import de.valvono.listener.WebViewListener;

/**
 * Reports page loads to the web screen and hands link and error handling to its listener.
 */
public class WebClient extends WebViewClient {
    private final WebViewListener mWebViewListener;
    private WebViewClientListener mWebViewClientListener;
    /**
     * Set by notifyStartLoading or onPageStarted, and cleared only by onPageFinished.
     */
    private boolean mIsLoading = false;

    public WebClient(WebViewListener webViewListener) {
        mWebViewListener = webViewListener;
    }

    public void setWebViewClientListener(WebViewClientListener webViewClientListener) {
        mWebViewClientListener = webViewClientListener;
    }

    /**
     * Marks a load as started before the web view reports it.
     */
    public void notifyStartLoading() {
        mIsLoading = true;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the web view load the URL itself. That always happens while no
        // client listener is set.
        return mWebViewClientListener != null && mWebViewClientListener.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Set again here, so a load started by the web view itself also counts, even without
        // notifyStartLoading.
        mIsLoading = true;
        if (mWebViewListener != null) {
            mWebViewListener.didStartLoadingURL(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Cleared for any finished page, whichever call set it.
        mIsLoading = false;
        if (mWebViewListener != null) {
            mWebViewListener.didFinishedLoadingURL(url);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // The default handling runs first. The error then goes to the client listener, if one is
        // set.
        super.onReceivedHttpError(view, request, errorResponse);
        if (mWebViewClientListener != null) {
            mWebViewClientListener.onReceivedHttpError(view, request, errorResponse);
        }
    }
}
