package app.sdk.core.api.client;

/**
 * Hears the events of the SDK's web view.
 */
public interface ProxyHandler extends client.shell.app.api.sdk.WebViewListener {
}
