/*
 * Keeps one process-wide HTTP proxy that points at a local port opened by the native SDK, and
 * links WebViews to it. attachWebView first sets up the proxy from the stored trusted certificates
 * and then hands the WebView to the SDK, so getProxy returns null until the first attach. Every
 * method is synchronized on the class, so the shared proxy and SDK object are used by one thread
 * at a time.
 */
package app.activation;

import static app.activation.Logger2.LOG;

import android.webkit.WebView;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class ProxyManager {
  private static final String LOG_TAG  = Logger2.classTag(ProxyManager.class);

  private static final SdkInterface           sdk = new SdkInterface();
  private static Proxy       proxy;

  public static synchronized Proxy getProxy() {
    return proxy;
  }

  public static synchronized void attachWebView(WebView webview) {
    initProxy();
    sdk.nb_19(webview);
  }

  private static synchronized void initProxy() {
    byte[] certs;
    try{
      certs = CryptoUtils.toByteArray(ConfigStorage.INSTANCE.readTrustedCerts());     
    }catch(IOException e){
      // When the certificates cannot be read, a one-byte array is passed instead so the SDK call
      // still runs.
      certs = new byte[1];
      LOG.beginEntry(LOG_TAG)
        .appendMarkedInt(10321)
        .newLine();
    }
    int port = sdk.nb_17(certs);
    // Each attach replaces the earlier proxy with one at the loopback address and the port that
    // nb_17 returned.
    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
  }

  public static synchronized boolean isHostBlocked(String url) {
    try {
      URL u = new URL(url);
      String host = u.getHost();
      LOG.beginEntry(LOG_TAG)
      .appendMarkedInt(10322)
      .appendText(host)
      .newLine();
      return sdk.nb_18(host);
    } catch (MalformedURLException e) {
      LOG.beginEntry(LOG_TAG)
        .appendMarkedInt(10323)
        .appendText(url)
        .appendThrowable(e)
        .appendMarkedInt(10324)
        .newLine();
    }
    // A URL that cannot be parsed is treated as blocked.
    return true;
  }

  public static synchronized void detachWebView(WebView webview) {
    sdk.nb_20(webview);
  }
  
  public static synchronized byte[] getPublicKey(){
	  return sdk.getProxyPublicKey();
  }
}
