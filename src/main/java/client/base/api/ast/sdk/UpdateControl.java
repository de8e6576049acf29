package client.base.api.ast.sdk;

import com.selrira.midapp.ast.api.enums.AstDeviceType;

/**
 * Starts an update or opens its information page.
 */
public interface UpdateControl {

    void openInfoUrl(AstDeviceType deviceType);

    void startUpdate(AstDeviceType deviceType);
}
