package app.activation;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

import app.sdk.core.api.client.ConfigSource;
import app.sdk.core.api.client.ProxyHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Owns a WebView whose SecureWebViewClient is built with the whitelist. Blocked URLs are passed on
 * to the ConfigSource callback.
 */
public class UrlBlocker {
	private static final int SUCCESS = 0;
	private final String TAG = Logger2.objectTag(this);

	WebView webView;
	SecureWebViewClient client;
	private ConfigSource callback;

	public UrlBlocker(Activity initialContext, Set<String> whitelist, ConfigSource clientCallback, ProxyHandler proxyHandler)
			throws java.security.UnrecoverableKeyException, java.security.KeyManagementException,
			java.security.KeyStoreException, java.security.NoSuchAlgorithmException, ClassNotFoundException,
			IllegalAccessException {
		this.callback = clientCallback;

		// Add some hard-coded special values to the whitelist
		whitelist.add("data:.*");
		whitelist.add("file:///android_asset/webkit/android-weberror.png");
		whitelist.add("about:blank");

		this.webView = new WebView(initialContext);
		this.client = new SecureWebViewClient(this, whitelist);
		this.client.setListener(proxyHandler);
		WebSettings webViewSettings = webView.getSettings();
		// File access stays off. Local content is admitted only through the whitelist entries
		// added above.
		webViewSettings.setAllowFileAccess(false);
		webViewSettings.setSavePassword(false);


 		// always append the SDK protocol version to the user agent
 		String userAgent = webViewSettings.getUserAgentString();
 		// Appended to the WebView's default user agent for this instance.
 		userAgent += " KOBILAST/2";
 		webViewSettings.setUserAgentString(userAgent);

		this.webView.setWebViewClient(client);
		ProxyManager.attachWebView(webView);
	}

	/**
	 * @param url   Allowed url to load into webView.
	 * @return result: success or failure code.
	 */
	public int loadUrl(String url) {
		// A null language means no Accept-Language header is sent.
		return loadUrlWithLanguage(url, null);
	}

	/**
	 * @param url      Allowed url to load into webView; If null, webView is reloaded.
	 * @param language Value of the Accept-Language header sent with the request.
	 * @return result: success or failure code.
	 */
	public int loadUrlWithLanguage(String url, String language) {
		int result;

		try {
			Logger2.LOG.beginEntry(TAG).appendMarkedInt(10701).appendEncoded(url)
					.appendMarkedInt(10702).appendText(language).newLine();

			if (url != null) {
				if (language != null) {
					Map<String, String> extraHeaders = new HashMap<>();
					extraHeaders.put("Accept-Language", language);
					webView.loadUrl(url, extraHeaders);
				} else {
					webView.loadUrl(url);
				}
			} else {
                // if url is null, reload. webview will reload last called url.
            	webView.reload();
			}

			// enable event processing of webView
			boolean requestFocusResult;
			// Focus is needed for the WebView to receive input. Which call is used depends on
			// touch-mode focusability.
			if(webView.isFocusableInTouchMode())
			 requestFocusResult = webView.requestFocus();
			else
			 requestFocusResult = webView.requestFocusFromTouch();

			Logger2.LOG.beginEntry(TAG).appendMarkedInt(10703).appendBoolean(requestFocusResult).newLine();

			result = SUCCESS;
		} catch (Exception e) {
			result = ErrorCode2.LOAD_URL_EXCEPTION.code;
			Logger2.LOG.beginEntry(TAG).appendText("LOAD_URL_EXCEPTION").appendThrowable(e).newLine();
		}

		return result;
	}

	public void clearCache() {
		if (this.webView != null){
			// Detaches from ProxyManager before clearing. Passing true also removes disk-cached
			// files.
			ProxyManager.detachWebView(this.webView);
			this.webView.clearCache(true);
		}
	}

	public void setContext(Context context){
		this.client.goBackAfterError(context);
	}

	public void reportBlockedUrl(String url, AstUrlBlockedReason reason){
			callback.reportBlockedUrl(url, reason);
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Only hands html to the client as its error page content.
	 */
	public void applyUrlFilter(String html) {
		client.setErrorHtml(html);
	}


	/**
	 * The web view calls under the names the SDK facade and the web view client use.
	 */
	public void setErrorMessage(String errorMessage) {
		applyUrlFilter(errorMessage);
	}

	public int openUrl(String url, String language) {
		return loadUrlWithLanguage(url, language);
	}

	public int navigateTo(String url) {
		return loadUrl(url);
	}

	public void destroy() {
		clearCache();
		if (webView != null) {
			webView.destroy();
		}
	}

	public void onUrlBlocked(String url, AstUrlBlockedReason reason) {
		reportBlockedUrl(url, reason);
	}
}
