package sdk.bridge.api.common.core;

/**
 * The SDK as the background launcher hands it to its tasks.
 */
public interface SdkContext extends client.base.api.ast.sdk.AstSdk {
}
