package client.base.api.ast.sdk;

/**
 * Hears the events of the SDK's web view.
 */
public interface WebViewListener extends app.sdk.core.api.client.ProxyHandler {
}
