/*
 * Passes update events, which arrive as raw ints and strings, to one static UpdateListener after
 * turning the numbers into enums. Information-available events are paired per device type, using
 * one slot for MIDENTITY and one shared by all other types. Whichever of flushPending or
 * onInformationAvailable comes first fills the slot; the second one dispatches the info and clears
 * the slot. Each handler catches any Throwable, logs it and raises an alert through SdkInterface.
 * dispatchEvents fetches one argument set from the native side and feeds it to all three handlers.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.ArrayList;
import java.util.List;

import client.base.api.ast.sdk.UpdateListener;

public class DeviceEventDispatcher {
    /**
     * Static and overwritten by each constructor call, so the most recently built dispatcher's
     * listener serves every handler.
     */
    static UpdateListener updateListener;
    private static final String logTag = Log2.classTag(DeviceEventDispatcher.class);
    /**
     * Holds either a blank placeholder left by flushPending or info received before the flush. It
     * is null once the pair has been dispatched.
     */
    static UpdateInfo midentityPending;
    static UpdateInfo otherPending;

    public DeviceEventDispatcher(UpdateListener updateListener_1) {
        updateListener = updateListener_1;
    }

    /**
     * Example: flushPending(MIDENTITY) with an empty slot stores a blank UpdateInfo. A later
     * onInformationAvailable for MIDENTITY then fills it and dispatches at once. If the info came
     * first, this call dispatches it instead.
     */
    public static void flushPending(AstDeviceType deviceType) {
        Log2.LOG.tag(logTag).message(10664).value(deviceType).flush();
        if (deviceType == AstDeviceType.MIDENTITY) {
            if (midentityPending != null) {
                dispatchInfo(midentityPending);
                midentityPending = null;
            } else {
                midentityPending = new UpdateInfo();
            }
        } else {
            if (otherPending != null) {
                dispatchInfo(otherPending);
                otherPending = null;
            } else {
                otherPending = new UpdateInfo();
            }
        }
    }

    public static class UpdateBeginHandler {
        public static void onUpdateBegin(int deviceTypeNb, int updateStatusNb) {
            try {
                AstDeviceType deviceType = AstDeviceType.fromValue(deviceTypeNb);
                AstUpdateStatus updateStatus = AstUpdateStatus.fromValue(updateStatusNb);

                Log2.LOG.tag(logTag).message(10651).value(deviceType).message(10652).value(updateStatus).message(10653).flush();
                // If no listener has been set, the NullPointerException is caught below and turned
                // into an alert.
                updateListener.onUpdateBegin(deviceType, updateStatus);
            } catch (Throwable t) {
                Log2.LOG.tag(logTag).message(10654).exception(t).message(10655).flush();
                alertError(UpdateEvent.UNCHECKED_EXCEPTION_ON_UPDATE_BEGIN.getCode());
            }

        }
    }

    public static class UpdateEndHandler {
        public static void onUpdateEnd(int deviceTypeNb, int updateStatusNb) {
            try {                AstDeviceType deviceType = AstDeviceType.fromValue(deviceTypeNb);
                AstUpdateStatus updateStatus = AstUpdateStatus.fromValue(updateStatusNb);

                Log2.LOG.tag(logTag).message(10656).value(deviceType).message(10657).value(updateStatus).message(10658).flush();
                // The end event is forwarded to onOpenInfoUrlEnd, and a failure is reported under
                // the OPEN_INFO_URL_END code.
                updateListener.onOpenInfoUrlEnd(deviceType, updateStatus);
            } catch (Throwable t) {
                Log2.LOG.tag(logTag).message(10659).exception(t).message(10660).flush();
                alertError(UpdateEvent.UNCHECKED_EXCEPTION_ON_OPEN_INFO_URL_END.getCode());
            }
        }
    }

    public static class InformationAvailableHandler {
        public static void onInformationAvailable(int deviceTypeNb, int updateStatusNb,
                                                  String infoTitle, String infoSubtitle,
                                                  int updateTypeNb, int compatibilityLevel) {
            try {
                AstDeviceType deviceType = AstDeviceType.fromValue(deviceTypeNb);

                Log2.LOG.tag(logTag).message(10661).value(deviceType).flush();
                if (deviceType == AstDeviceType.MIDENTITY) {
                    if (midentityPending != null) {
                        // Fills the blank placeholder left by flushPending, then dispatches it
                        // immediately.
                        midentityPending.update(AstDeviceType.fromValue(deviceTypeNb), AstStatus.fromValue(updateStatusNb), AstUpdateType.fromValue(updateTypeNb), infoTitle, infoSubtitle, compatibilityLevel);
                        dispatchInfo(midentityPending);
                        midentityPending = null;
                    } else {
                        // No flush has happened yet for this type, so the info is stored until
                        // flushPending is called for it.
                        midentityPending = new UpdateInfo(AstDeviceType.fromValue(deviceTypeNb), AstStatus.fromValue(updateStatusNb), AstUpdateType.fromValue(updateTypeNb), infoTitle, infoSubtitle, compatibilityLevel);
                    }
                } else {
                    if (otherPending != null) {
                        otherPending.update( AstDeviceType.fromValue(deviceTypeNb), AstStatus.fromValue(updateStatusNb), AstUpdateType.fromValue(updateTypeNb), infoTitle, infoSubtitle, compatibilityLevel);
                        dispatchInfo(otherPending);
                        otherPending = null;
                    } else {
                        otherPending = new UpdateInfo(AstDeviceType.fromValue(deviceTypeNb), AstStatus.fromValue(updateStatusNb), AstUpdateType.fromValue(updateTypeNb), infoTitle, infoSubtitle, compatibilityLevel);
                    }
                }
            } catch (Throwable t) {
                Log2.LOG.tag(logTag).message(10662).exception(t).message(10663).flush();
                alertError(UpdateEvent.UNCHECKED_EXCEPTION_ON_UPDATE_INFORMATION_AVAILABLE.getCode());
            }
        }
    }

    /**
     * Alerts are raised against the virtual device, using the update-listener source code and the
     * given internal code.
     */
    private static void alertError(int internalError) {
        new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getValue(), ErrorSource.JNI_UPDATE_LISTENER.getCode(), internalError);
    }

    /**
     * With no listener the info is only logged. The callers still clear the slot, so that info is
     * dropped.
     */
    private static void dispatchInfo(UpdateInfo info) {
        if (updateListener != null) {
            Log2.LOG.tag(logTag).message(10665).text(info.toString()).message(10666).flush();
            updateListener.onUpdateInformationAvailable(info.deviceType, info.status, info.infoTitle, info.infoSubtitle, info.updateType, info.compatibilityLevel);
        } else {
            Log2.LOG.tag(logTag).message(10667).flush();
        }
    }

    // hands the values fetched from the native side to every handler
    public static void dispatchEvents() {
        // Does nothing unless nb_15 returns -1, then fetches arguments with a 0 ms timeout.
        // Elements 0 and 1 go to all three handlers as device type and status. The array needs at
        // least six elements, with elements 0, 1, 4 and 5 parseable as ints; a
        // NumberFormatException here escapes, because parsing happens outside the handlers' catch
        // blocks.
        SdkInterface sdk = new SdkInterface();
        int timeoutMs = 0;
        int ret = sdk.nb_15();
        if (ret != -1) return;

        String[] nb_args = sdk.nb_12(timeoutMs);
        UpdateBeginHandler.onUpdateBegin(Integer.parseInt(nb_args[0]), Integer.parseInt(nb_args[1]));
        UpdateEndHandler.onUpdateEnd(Integer.parseInt(nb_args[0]), Integer.parseInt(nb_args[1]));
        InformationAvailableHandler.onInformationAvailable(Integer.parseInt(nb_args[0]), Integer.parseInt(nb_args[1]), nb_args[2], nb_args[3], Integer.parseInt(nb_args[4]), Integer.parseInt(nb_args[5]));
    }

    /**
     * Returns one row per handler class, in the order begin, end, information, each built by
     * ClassEntryFactory.describeMethods.
     */
    public Object[][] getHandlers() {
        List<Object> c = new ArrayList<>();
        c.add(ClassEntryFactory.describeMethods(UpdateBeginHandler.class));
        c.add(ClassEntryFactory.describeMethods(UpdateEndHandler.class));
        c.add(ClassEntryFactory.describeMethods(InformationAvailableHandler.class));
        Object[][] rows = new Object[c.size()][];
        c.toArray(rows);
        return rows;
    }

}
