/*
 * Implementers write the three abstract events, and the eight default methods route the other
 * update names onto them: three to onUpdateBegin, three to onOpenInfoUrlEnd and two to
 * onUpdateInformationAvailable, each passing every argument unchanged.
 */
package client.base.api.ast.sdk;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;

/**
 * Hears the results of the update commands and the update information. The names the update
 * modules use for the same three events are default methods that lead to them.
 */
public interface UpdateListener {

    void onUpdateBegin(AstDeviceType deviceType, AstUpdateStatus updateStatus);

    void onOpenInfoUrlEnd(AstDeviceType deviceType, AstUpdateStatus updateStatus);

    void onUpdateInformationAvailable(AstDeviceType deviceType, AstStatus status, String infoTitle, String infoSubtitle, AstUpdateType updateType, int compatibilityLevel);

    /**
     * Overriding a default takes its name out of this routing. astapi.UpdateListener redeclares
     * this method abstract and makes onUpdateBegin call it, so in that interface a call to
     * onStartUpdateResult goes from onStartUpdateResult to onUpdateBegin to onUpdateProgress.
     */
    default void onUpdateProgress(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        onUpdateBegin(deviceType, updateStatus);
    }

    default void onUpdateStatusChanged(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        onUpdateBegin(deviceType, updateStatus);
    }

    default void onStartUpdateResult(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        onUpdateBegin(deviceType, updateStatus);
    }

    /**
     * Leads to onOpenInfoUrlEnd, like onUpdateStatusReported and onOpenInfoUrlResult;
     * astapi.UpdateListener reverses this pair the same way as onUpdateProgress.
     */
    default void onUpdateStep(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        onOpenInfoUrlEnd(deviceType, updateStatus);
    }

    default void onUpdateStatusReported(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        onOpenInfoUrlEnd(deviceType, updateStatus);
    }

    default void onOpenInfoUrlResult(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        onOpenInfoUrlEnd(deviceType, updateStatus);
    }

    /**
     * The six information arguments reach onUpdateInformationAvailable in the same order.
     */
    default void onUpdateRequest(AstDeviceType deviceType, AstStatus status, String infoTitle, String infoSubtitle, AstUpdateType updateType, int compatibilityLevel) {
        onUpdateInformationAvailable(deviceType, status, infoTitle, infoSubtitle, updateType, compatibilityLevel);
    }

    default void onUpdateInfo(AstDeviceType deviceType, AstStatus status, String infoTitle, String infoSubtitle, AstUpdateType updateType, int compatibilityLevel) {
        onUpdateInformationAvailable(deviceType, status, infoTitle, infoSubtitle, updateType, compatibilityLevel);
    }
}
