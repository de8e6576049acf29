package client.base.api.ast.core;

import com.selrira.midapp.ast.api.enums.AstDeviceType;

/**
 * Takes the errors of an SDK module; the SDK listener implements it.
 */
public interface ConfigSource {

    void reportError(AstDeviceType deviceType, int errorCode);
}
