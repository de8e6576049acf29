/*
 * Renames three update events. Each default forwards its SDK event, with every argument in order,
 * to an abstract method that implementations supply: onUpdateBegin reaches onUpdateStatusChanged,
 * onOpenInfoUrlEnd reaches onUpdateStatusReported, and onUpdateInformationAvailable reaches
 * onUpdateInfo.
 */
package sdk.bridge.api.core.listener;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;

/**
 * The update listener under the names its implementations use.
 */
public interface UpdateListener extends client.base.api.ast.sdk.UpdateListener {

    @Override
    void onUpdateStatusChanged(AstDeviceType deviceType, AstUpdateStatus updateStatus);

    @Override
    default void onUpdateBegin(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        onUpdateStatusChanged(deviceType, updateStatus);
    }

    @Override
    void onUpdateStatusReported(AstDeviceType deviceType, AstUpdateStatus updateStatus);

    @Override
    default void onOpenInfoUrlEnd(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        onUpdateStatusReported(deviceType, updateStatus);
    }

    @Override
    void onUpdateInfo(AstDeviceType deviceType, AstStatus status, String infoTitle, String infoSubtitle, AstUpdateType updateType, int compatibilityLevel);

    /**
     * compatibilityLevel is a plain int passed on unchecked; infoTitle and infoSubtitle arrive
     * exactly as the SDK sent them.
     */
    @Override
    default void onUpdateInformationAvailable(AstDeviceType deviceType, AstStatus status, String infoTitle, String infoSubtitle, AstUpdateType updateType, int compatibilityLevel) {
        onUpdateInfo(deviceType, status, infoTitle, infoSubtitle, updateType, compatibilityLevel);
    }
}
