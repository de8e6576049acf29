package app.activation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import client.shell.app.api.sdk.WebViewListener;

import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Set;

/**
 * WebViewClient that blocks URLs not matching the allowed patterns and reports them to the UrlBlocker.
 */
class SecureWebViewClient extends WebViewClient { 
	
	private final String TAG = Logger2.objectTag(this);
	/** HTML template used to generate error message*/
	private final static String ERROR_PAGE_TEMPLATE =
	    "<html><body style=\"background-color: FBFCFD\">" +
	    "<div align=\"center\">" +
	    "<br /><br />" +
	    "<p><h2> %s (%s)</h2></p>" +
	    "</div></body></html>";
	private WebViewListener listener = null;
	private boolean reloadPending = false;
	private String errorUrl = null;
	private WebView webView = null;
	private String errorHtml = null;
	
	/** Used to report blocked URLs */
	private UrlBlocker urlBlocker;

	SecureWebViewClient(UrlBlocker urlBlocker, Set<String> allowedUrlSet) {
		this.urlBlocker = urlBlocker;
		allowedUrlPatterns = allowedUrlSet;
	}
	
	
	private static Set<String> allowedUrlPatterns;
	private X509Certificate parseCertificate(byte[] certData) throws CertificateException {
		CertificateFactory x509CertificateFactory = CertificateFactory.getInstance("X.509");
		InputStream x509InputStream = new ByteArrayInputStream(certData);
		X509Certificate x509Certificate = (X509Certificate)x509CertificateFactory.generateCertificate(x509InputStream);
		
		return x509Certificate;
	}
	/**
	 * Shows an HTML page on given the web view with the status code and description
	 * @param view web browser view 
	 * @param errorCode numerical error code to appear in descriptive message
	 * @param description short message to display to the user
	 */
	private void showErrorPage(WebView view, int errorCode, String description) {
		// Show error page
		if (errorHtml==null) {
			String errorMessage = String.format(ERROR_PAGE_TEMPLATE, description, errorCode);
			view.loadDataWithBaseURL(null, errorMessage, "text/html", "utf-8", null);
		} else {
			view.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);
		}
	}
	
	/**
	 * Gets the X509Certificate of the SSL error and compares it with the pinned proxy certificate.
	 * The certificate is held in a private field of the SslCertificate, so it is read by reflection.
	 * 
	 * @param sslError
	 * 			an ssl error
	 * @return true if peer certificate matches the trusted one	
	 */
	private boolean checkSslCertificate(SslError sslError) {
		try {
			Field x509CertField = sslError.getCertificate().getClass().getDeclaredField("mX509Certificate");
			x509CertField.setAccessible(true);
			return matchesTrustedCertificate((X509Certificate) x509CertField.get(sslError.getCertificate()));
		} catch (Exception e) {
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10712).appendText(e.getLocalizedMessage()).newLine();
		}
		return false;
	}
	/** TRUE iff peerCertificate has the issuer and serial number of the trusted certificate */
	private boolean matchesTrustedCertificate(X509Certificate peerCertificate) {
			try {
				X509Certificate trustedCertificate = parseCertificate(ProxyManager.getPublicKey());
				
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10713).appendText(peerCertificate.toString()).newLine();
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10714).appendText(trustedCertificate.toString()).newLine();
				{
					if (peerCertificate.getIssuerX500Principal() == null || Arrays.equals(peerCertificate.getIssuerX500Principal().getEncoded(),
							trustedCertificate.getIssuerX500Principal().getEncoded())) {
						if (peerCertificate.getIssuerUniqueID() == null || Arrays.equals(peerCertificate.getIssuerUniqueID(),
								trustedCertificate.getIssuerUniqueID())) {
							if (peerCertificate.getSerialNumber().equals(trustedCertificate.getSerialNumber())) {
								return true;
							}
						}
					}
				}
			} catch (Exception e) {
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10715).appendText(e.getLocalizedMessage()).newLine();
			}
		return false;
	}
	
	/**
	 * Checks a given URL against the allowed URL patterns
	 * @param url href of the link to check
	 * @return true if the url is allowed to be navigated to, else false
	 */
	private boolean isUrlAllowed(String url) {
		try {
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10735).appendEncoded(url).newLine();
			for (String allowedPattern : allowedUrlPatterns) {
				if (url.matches(allowedPattern)) {
					// Match it, good to go
					Logger2.LOG.beginEntry(TAG)
					.appendMarkedInt(10736).appendEncoded(url).newLine();
					return true;					
				}
			}
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10737).appendEncoded(url).newLine();
			return false;
		} catch (Exception e) {
			Logger2.LOG.beginEntry(TAG)
			.appendThrowable(e)
			.newLine();
			// Failed to check it, blocked url then
			return false;
		}			
	}
	 /** Navigates back from the error page shown after a failed load */
    void goBackAfterError(final Context context){
    	Logger2.LOG.beginEntry(TAG)
    	.appendMarkedInt(10716).appendBoolean(reloadPending).appendMarkedInt(10717).appendEncoded(errorUrl).newLine();
    	if (reloadPending) {
	    	try {
	    		Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10718).newLine();
		    	try{
		    		((Activity)context).runOnUiThread(new Runnable() {
		    			@Override
					    public void run() {
					        webView.goBack();
					    	webView.clearFormData();
					    }
					});
		    	} catch (Exception e){
		    		Logger2.LOG.beginEntry(TAG)
					.appendThrowable(e)
					.newLine();
		    		webView.goBack();
		    	}
	    	} catch (Exception e) {
	    		Logger2.LOG.beginEntry(TAG)
				.appendThrowable(e)
				.newLine();
	    	}
	    	reloadPending = false;
    	}
    }
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10719).newLine();
	}
	
	void setListener(WebViewListener listener) {
		this.listener = listener;
	}


	void setErrorHtml(String errorHtml) {
		this.errorHtml = errorHtml;
	}
	
	/** 
	 * Notifies the host application that a request to submit form data is about to be sent and
	 * passes it on to the listener */
	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		super.onFormResubmission(view, dontResend, resend);
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10720).newLine();
		if (listener != null) {
			listener.onFormResubmission(view, dontResend, resend);
		}
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10721).appendEncoded(url).newLine();
		if (!isUrlAllowed(url)) {
			urlBlocker.onUrlBlocked(url, AstUrlBlockedReason.WHITE_LIST_ERROR);
	    	showErrorPage(view, 0, "Resource blocked " + url);
		}
		if (listener != null) {
			listener.onLoadResource(view, url);
		}			
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10722).appendEncoded(url).newLine();
		if (url.startsWith("https")) {
			if (!ProxyManager.isHostBlocked(url)) {
				  Logger2.LOG.beginEntry(TAG)
				  .appendMarkedInt(10723).appendText(url).newLine();
			}
		}
		if (listener != null) {
			listener.onPageFinished(view, url);
		}
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10724).appendEncoded(url).newLine();
		if (listener != null) {
			listener.onPageStarted(view, url, favicon);
		}	
	    
	}
	@Override
	public void onReceivedError(WebView view, int errorCode, final String description,final String failingUrl) {
		try {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10725).appendInteger(errorCode).appendMarkedInt(10726).appendText(description).appendMarkedInt(10727).appendText(failingUrl).newLine();
			// use a boolean flag to mark that goBackAfterError() has to leave the error page
			reloadPending = true;
			errorUrl = failingUrl;
			webView = view;
			showErrorPage(view, errorCode, description);
		} catch (Exception e) {
			Logger2.LOG.beginEntry(TAG)
			.appendThrowable(e).newLine();
		}
		if (listener != null) {
			listener.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
		
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
			String host, String realm) {
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10728).appendText(host).appendMarkedInt(10729).appendText(realm).appendMarkedInt(10730).newLine();
		String credentials[] = urlBlocker.webView.getHttpAuthUsernamePassword(host, realm);
		if ((credentials == null) || (credentials[0] == null) || (credentials[1] == null)) {
			// no credentials available
			handler.cancel();
		} else {
			// proceed with given credentials
			handler.proceed(credentials[0], credentials[1]);
		}
	}
	
	/**
	 * Notifies the host application that an HTTP error has been received from the server while loading a resource. 
	 * HTTP errors have status codes >= 400. This callback will be called for any resource (iframe, image, etc), not 
	 * just for the main page. Thus, it is recommended to perform minimum required work in this callback. Note that 
	 * the content of the server response may not be provided within the errorResponse parameter.
	 */
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request,
			WebResourceResponse errorResponse) {
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10705).newLine();
		super.onReceivedHttpError(view, request, errorResponse);
		if (listener != null) {
			listener.onReceivedHttpError(view, request, errorResponse);
		}	
	}

		
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10708).appendSslError(error).newLine();
		if (checkSslCertificate(error)==true) {
			// accepted
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10709).newLine();			
			handler.proceed();
		} else {
			// Not the expected certificate -> check the URL before deciding
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10710).appendText(error.getUrl()).newLine();
			if (!isUrlAllowed(error.getUrl())) {
				urlBlocker.onUrlBlocked(error.getUrl(), AstUrlBlockedReason.CERTIFICATE_ERROR);
				handler.cancel();
			} else {
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10711).newLine();
				handler.proceed();
			}
		}
	}

	
	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10731).newLine();
		if (listener != null) {
			listener.onScaleChanged(view, oldScale, newScale);
		}				
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg,
			Message continueMsg) {
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10732).newLine();
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		super.onUnhandledKeyEvent(view, event);
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10733).newLine();
		if (listener != null) {
			listener.onUnhandledKeyEvent(view, event);
		}			
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10734).newLine();
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10706).appendEncoded(url).newLine();
		// we can cancel the load by returning true
		if (listener != null) {
			if (listener.shouldOverrideUrlLoading(url)==true) {
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10707).appendText(url).newLine();
				return true;
			}
		}
		reloadPending = false;
		errorUrl = null;
		webView = null;
		// Check whether we should redirect or not, return false to allow retargeting, true to cancel
		if (isUrlAllowed(url)) {
			return false;
		} else {
			urlBlocker.onUrlBlocked(url, AstUrlBlockedReason.WHITE_LIST_ERROR);
			return true;
		}
	}			

}
