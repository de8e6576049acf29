/*
 * Eight of the nine methods take the same arguments as the WebViewClient callbacks of the same
 * names, with the WebView first. Only shouldOverrideUrlLoading gets just the URL string, and it is
 * the only method that returns a value.
 */
package client.shell.app.api.sdk;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Hears the events of the SDK's web view.
 */
public interface WebViewListener {

    /**
     * Both messages are handed over, and the listener chooses which one to send.
     */
    void onFormResubmission(WebView view, Message dontResend, Message resend);

    void onLoadResource(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    void onScaleChanged(WebView view, float oldScale, float newScale);

    void onUnhandledKeyEvent(WebView view, KeyEvent event);

    boolean shouldOverrideUrlLoading(String url);
}
