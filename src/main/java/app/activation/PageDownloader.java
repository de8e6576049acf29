package app.activation;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selrira.midapp.ast.sdk.sdkapi.SdkContextHolder;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

/**
 * Retrieves a webpage for use in a WebView
 */
public class PageDownloader {

    /**
     * The log tag of this class
     */
    private final String tag = Logger2.objectTag(this);

    /**
     * The {@link ErrorSource} of this model
     */
    private final ErrorSource model = ErrorSource.WEBVIEW_MODEL;

    /**
     * A {@link Set} of allowed URL patterns from the WebView
     */
    private Set<String> allowedPatterns;

    /**
     * The maximal number of redirects performed by {@link PageDownloader#openStream(URL)}
     */
    public static final int MAX_REDIRECTS = 50;

    /**
     * The current number of redirects performed by {@link PageDownloader#openStream(URL)}
     */
    private int redirectCount = 0;

    public PageDownloader(List<String> allowedPatterns) {
        this.allowedPatterns = new HashSet<String>(allowedPatterns);

        // add patterns required by the WebView
        this.allowedPatterns.add("data:.*");
    }

    /**
     * Checks for applicable cookies for the specified url from the CookieStorage.
     * Applicable cookies are attached as "Cookie" header to the {@link URLConnection}.
     *
     * @param urlConnection URLConnection to store cookies
     */
    private void attachCookies(URLConnection urlConnection) {

        // Get the current context for accessing the CookieManager
        Context context = SdkContextHolder.INSTANCE.getContext();

        CookieSyncManager csm = CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();

        csm.sync();

        String cookies = cm.getCookie(urlConnection.getURL().toExternalForm());

        if (cookies != null) {
            urlConnection.setRequestProperty("Cookie", cookies);
        }
    }

    /**
     * Stores cookies to the CookieStorage if the URLConnection contains some.
     * The cookies will be stored for the url of the URLConnection.
     *
     * @param urlConnection URLConnection to read the cookies from
     */
    private void storeCookies(URLConnection urlConnection) {

        // Get the current context for accessing the CookieManager
        Context context = SdkContextHolder.INSTANCE.getContext();

        CookieSyncManager csm = CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();

        Map<String, List<String>> map = urlConnection.getHeaderFields();

        if (map != null) {
            Iterator<Entry<String, List<String>>> it = map.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>) it.next();

                if (entry != null && entry.getKey() != null && entry.getKey().equalsIgnoreCase("Set-Cookie")) {
                    Iterator<String> itCookie = entry.getValue().iterator();
                    while (itCookie.hasNext()) {
                        cm.setCookie(urlConnection.getURL().toExternalForm(), (String) itCookie.next());
                    }

                    csm.sync();
                }
            }
        }
    }

    /**
     * Checks if the given URL is allowed, i.e. matches one of the regex-patterns in
     * {@link PageDownloader#allowedPatterns}.
     *
     * @param url the URL to check
     * @return <code>true</code> if the URL is valid as defined by the allowed patterns,
     * <code>false</code> otherwise.
     */
    private boolean isUrlAllowed(URL url) {

        boolean result = false;

        try {
            String externalForm = url.toExternalForm();
            Logger2.LOG.beginEntry(tag)
                    .appendMarkedInt(10690)
                    .appendEncoded(externalForm)
                    .newLine();

            for (String allowedPattern : allowedPatterns) {
                if (externalForm.matches(allowedPattern)) {
                    Logger2.LOG.beginEntry(tag)
                            .appendMarkedInt(10691)
                            .appendEncoded(externalForm)
                            .newLine();
                    result = true;
                    break;
                }
            }

            if (!result) {
                Logger2.LOG.beginEntry(tag)
                        .appendMarkedInt(10692)
                        .appendEncoded(externalForm)
                        .newLine();
            }
        } catch (Exception e) {
            // in case of any exception we will reject the URL
            Logger2.LOG.beginEntry(tag)
                    .appendThrowable(e)
                    .newLine();
            result = false;
        }
        return result;
    }

    /**
     * Opens the stream for the given webpage
     *
     * @param url the URL pointing to the webpage
     * @return an input stream for the page
     */
    public InputStream openStream(URL url) throws SdkException {

        // check the redirect limit first
        if (this.redirectCount++ >= MAX_REDIRECTS) {
            Logger2.LOG.beginEntry(tag)
                    .appendEnum(ErrorCode2.DOWNLOADER_MAX_REDIRECTS_REACHED_EXCEPTION)
                    .newLine();
            throw new SdkException(model, ErrorCode2.DOWNLOADER_MAX_REDIRECTS_REACHED_EXCEPTION.code);
        }

        Logger2.LOG.beginEntry(tag)
                .appendMarkedInt(10693)
                .appendEncoded(url.toExternalForm())
                .appendMarkedInt(10694)
                .newLine();

        if (!isUrlAllowed(url)) {
            Logger2.LOG.beginEntry(tag)
                    .appendEnum(ErrorCode2.DOWNLOADER_URL_BLOCKED)
                    .newLine();
            throw new SdkException(model, ErrorCode2.DOWNLOADER_URL_BLOCKED.code);
        }

        // Do a URL connection to obtain the input stream from the connection
        URLConnection urlConnection;
        try {
            urlConnection = url.openConnection(ProxyManager.getProxy());
        } catch (IOException e) {
            Logger2.LOG.beginEntry(tag)
                    .appendEnum(ErrorCode2.DOWNLOADER_OPEN_CONNECTION_EXCEPTION)
                    .appendMarkedInt(10695)
                    .appendThrowable(e)
                    .newLine();
            throw new SdkException(model, ErrorCode2.DOWNLOADER_OPEN_CONNECTION_EXCEPTION.code);
        }

        if (urlConnection instanceof HttpURLConnection) {
            // we will do redirects ourselves by re-executing openStream()
            ((HttpURLConnection) urlConnection).setInstanceFollowRedirects(false);
        }

        // Use the SDK's own socket factory and the platform's hostname verifier for SSL-connections
        if (url.getProtocol().equals("https")) {
            try {
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(CertificateTrustManager.createSocketFactory());
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            } catch (NoSuchAlgorithmException e) {
                Logger2.LOG.beginEntry(tag)
                        .appendEnum(ErrorCode2.DOWNLOADER_NO_SUCH_ALGORITHM_EXCEPTION)
                        .appendMarkedInt(10696)
                        .appendThrowable(e)
                        .newLine();
                throw new SdkException(model, ErrorCode2.DOWNLOADER_NO_SUCH_ALGORITHM_EXCEPTION.code);
            } catch (KeyManagementException e) {
                Logger2.LOG.beginEntry(tag)
                        .appendEnum(ErrorCode2.DOWNLOADER_KEY_MANAGEMENT_EXCEPTION)
                        .appendMarkedInt(10697)
                        .appendThrowable(e)
                        .newLine();
                throw new SdkException(model, ErrorCode2.DOWNLOADER_KEY_MANAGEMENT_EXCEPTION.code);
            }
        }

        attachCookies(urlConnection);

        int responseCode = 0;
        try {
            responseCode = urlConnection instanceof HttpURLConnection ?
                    ((HttpURLConnection) urlConnection).getResponseCode() :
                    0;
        } catch (IOException e) {
            Logger2.LOG.beginEntry(tag)
                    .appendEnum(ErrorCode2.DOWNLOADER_OPEN_CONNECTION_EXCEPTION)
                    .appendMarkedInt(10698)
                    .appendThrowable(e)
                    .newLine();
            throw new SdkException(model, ErrorCode2.DOWNLOADER_OPEN_CONNECTION_EXCEPTION.code);
        }

        InputStream inputStream = null;
        if (responseCode != HttpURLConnection.HTTP_OK) {
            boolean isRedirect = responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER;
            if (isRedirect) {
                String newLocation = urlConnection.getHeaderField("Location");
                ((HttpURLConnection) urlConnection).disconnect();
                Logger2.LOG.beginEntry(tag)
                        .appendText("new Location detected")
                        .appendEncoded(newLocation)
                        .newLine();
                URL newUrl;
                try {
                    newUrl = new URL(url, newLocation);
                } catch (MalformedURLException mue) {
                    throw new SdkException(model, ErrorCode2.DOWNLOADER_MALFORMED_REDIRECT_URL_EXCEPTION.code);
                }

                // the recursive call will redo all necessary checks for the redirected
                // URL, like allowed resources etc
                return openStream(newUrl);
            }
        }

        this.redirectCount = 0;

        try {
            // Make the input stream to be available
            inputStream = urlConnection.getInputStream();
        } catch (SSLHandshakeException sshlEx) {
            Logger2.LOG.beginEntry(tag)
                    .appendEnum(ErrorCode2.DOWNLOADER_SSL_UNTRUSTED)
                    .appendMarkedInt(10699)
                    .appendThrowable(sshlEx)
                    .newLine();
            throw new SdkException(model, ErrorCode2.DOWNLOADER_SSL_UNTRUSTED.code);
        } catch (IOException ioe) {
            Logger2.LOG.beginEntry(tag)
                    .appendEnum(ErrorCode2.DOWNLOADER_GET_INPUT_STREAM_EXCEPTION)
                    .appendMarkedInt(10700)
                    .appendThrowable(ioe)
                    .newLine();
            throw new SdkException(model, ErrorCode2.DOWNLOADER_GET_INPUT_STREAM_EXCEPTION.code);
        }

        storeCookies(urlConnection);

        return inputStream;
    }
}
