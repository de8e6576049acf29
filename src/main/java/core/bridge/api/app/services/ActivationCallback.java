package core.bridge.api.app.services;

import com.selrira.midapp.ast.api.enums.AstStatus;

import client.base.api.ast.sdk.modules.AstModules;

/**
 * The SDK as the anonymous activation uses it: it restarts the SDK with the stored app info.
 */
public interface ActivationCallback extends client.base.api.ast.sdk.AstSdk {

    default AstModules getConfiguration() {
        return getModules();
    }

    default void setState(int status) {
        exit(status);
    }

    default AstStatus submitAppInfo(String configurationFile, byte[] firmwareId, String appInfo) {
        return init(configurationFile, firmwareId, appInfo);
    }
}
