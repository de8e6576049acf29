/*
 * Mutable holder of six update values. The full constructor and update both assign every field in
 * one call, so one object can be refilled in place. The no-arg constructor leaves the enum and
 * text fields null and the level zero.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;

/**
 * An update information of the native core, held until the login or activation that reported the
 * update status has been handed to the app.
 */
public class UpdateInfo {

    /**
     * The fields have package access, so other classes in app.activation can read and write them
     * directly, without getters.
     */
    AstDeviceType deviceType;
    AstStatus status;
    AstUpdateType updateType;
    String infoTitle;
    String infoSubtitle;
    int compatibilityLevel;

    public UpdateInfo() {
    }

    public UpdateInfo(AstDeviceType deviceType, AstStatus status, AstUpdateType updateType, String infoTitle,
            String infoSubtitle, int compatibilityLevel) {
        update(deviceType, status, updateType, infoTitle, infoSubtitle, compatibilityLevel);
    }

    public void update(AstDeviceType deviceType, AstStatus status, AstUpdateType updateType, String infoTitle,
            String infoSubtitle, int compatibilityLevel) {
        this.deviceType = deviceType;
        this.status = status;
        this.updateType = updateType;
        this.infoTitle = infoTitle;
        this.infoSubtitle = infoSubtitle;
        this.compatibilityLevel = compatibilityLevel;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as "null", so an object from the no-arg
        // constructor shows as UpdateInfo{null, null, null, null, null, 0}.
        return "UpdateInfo{" + deviceType + ", " + status + ", " + updateType + ", " + infoTitle + ", "
                + infoSubtitle + ", " + compatibilityLevel + "}";
    }
}
