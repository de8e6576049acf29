package app.sdk.core.api.client;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

/**
 * The SDK listener as the config and web view modules see it: besides the events, it takes their
 * errors and blocked URLs.
 */
public interface ConfigSource extends client.sdk.api.app.callback.ConfigSource {

    void reportDeviceError(AstDeviceType deviceType, int errorCode);

    void reportBlockedUrl(String url, AstUrlBlockedReason reason);
}
