/*
 * Turns the routing of client.base.api.ast.sdk.UpdateListener around: onUpdateProgress,
 * onUpdateStep and onUpdateRequest become the abstract methods an implementer writes, and the base
 * names onUpdateBegin, onOpenInfoUrlEnd and onUpdateInformationAvailable forward to them.
 */
package astapi;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;

/**
 * The update listener under the names its implementations use.
 */
public interface UpdateListener extends client.base.api.ast.sdk.UpdateListener {

    /**
     * Redeclared abstract so that the base default, which calls onUpdateBegin, no longer applies.
     * Without this, onUpdateBegin and onUpdateProgress would call each other without end unless an
     * implementer overrode one of them.
     */
    @Override
    void onUpdateProgress(AstDeviceType deviceType, AstUpdateStatus updateStatus);

    @Override
    default void onUpdateBegin(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        onUpdateProgress(deviceType, updateStatus);
    }

    @Override
    void onUpdateStep(AstDeviceType deviceType, AstUpdateStatus updateStatus);

    @Override
    default void onOpenInfoUrlEnd(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        onUpdateStep(deviceType, updateStatus);
    }

    @Override
    void onUpdateRequest(AstDeviceType deviceType, AstStatus status, String infoTitle, String infoSubtitle, AstUpdateType updateType, int compatibilityLevel);

    @Override
    default void onUpdateInformationAvailable(AstDeviceType deviceType, AstStatus status, String infoTitle, String infoSubtitle, AstUpdateType updateType, int compatibilityLevel) {
        onUpdateRequest(deviceType, status, infoTitle, infoSubtitle, updateType, compatibilityLevel);
    }
}
