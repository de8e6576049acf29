package core.bridge.api.app.services;

import com.selrira.midapp.ast.api.enums.AstDeviceType;

/**
 * Takes the errors of the offline functions; the SDK listener implements it.
 */
public interface ErrorListener {

    void onError(AstDeviceType deviceType, int errorCode);
}
