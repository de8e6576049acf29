/*
 * Declares the events the app implements as abstract methods, and second names for them as default
 * methods. Each default makes exactly one call, to an abstract method declared here, passing its
 * arguments unchanged and in the same order. Because no default calls another default, a call
 * under any name reaches the app's implementation in one step and cannot loop. Two defaults,
 * getValue and getConfigValue, return what getAppConfigParameter returns; all other defaults are
 * void. Only getValue is marked as overriding the parent interface.
 */
package client.sdk.api.app.callback;

import com.selrira.midapp.ast.api.enums.AstCheckPinReason;
import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstConfirmationType;
import com.selrira.midapp.ast.api.enums.AstConnectionState;
import com.selrira.midapp.ast.api.enums.AstContextType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstInformationKey;
import com.selrira.midapp.ast.api.enums.AstMessageType;
import com.selrira.midapp.ast.api.enums.AstPinReason;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstPropertySynchronizationDirection;
import com.selrira.midapp.ast.api.enums.AstPropertyType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

import java.util.List;

/**
 * The SDK listener: every event of the native core reaches the app through these methods, and the
 * SDK asks the app for its configuration through {@link #getAppConfigParameter}.
 * <p>
 * The adapter names of the activation macro (BaseActivationTask) are kept as default methods that
 * lead to the same event, so a listener called under either name hears it once.
 */
public interface ConfigSource extends sdk.core.app.api.service.ConfigSource {

    /**
     * The activation macro reaches this method under onDeviceEvent, and reaches onActivationEnd
     * under onDeviceRequestEnd.
     */
    void onActivationBegin(AstDeviceType deviceType);

    /**
     * onDeviceRequestEnd hands its device and status here unchanged.
     */
    void onActivationEnd(AstDeviceType deviceType, AstStatus status);

    /**
     * The user names pass through onDeviceNames as the same List object; the default makes no copy
     * on the way.
     */
    void onLoginBegin(AstDeviceType deviceType, List<String> users);

    /**
     * onDeviceInfo forwards all six arguments here in this order, including the OTP and both time
     * values.
     */
    void onLoginEnd(AstDeviceType deviceType, AstStatus status, String otp, String userMsg, int timeFrom, int timeTo);

    void onReActivationEnd(AstStatus status);

    /**
     * Reached by onDeviceCommandEnd; onPinChangeEnd is reached by onDeviceStatusValue.
     */
    void onPinChangeBegin(AstDeviceType deviceType, AstStatus status);

    void onPinChangeEnd(AstDeviceType deviceType, AstStatus status, int retryCounter);

    /**
     * Two distinct names feed the two connection events: onConnectionStateReported leads here and
     * onConnectionStateChanged leads to onDeviceConnection, so swapping them would mix up server
     * and device states.
     */
    void onServerConnection(AstDeviceType deviceType, AstConnectionState state);

    void onDeviceConnection(AstDeviceType deviceType, AstConnectionState state);

    /**
     * blockReason is the int that onDeviceCode was given.
     */
    void onTransactionBlockBegin(AstDeviceType deviceType, int blockReason);

    void onTransactionBlockEnd(AstDeviceType deviceType);

    /**
     * onConfirmationRequest forwards the message and the confirmation type here.
     */
    void onTransactionBegin(AstDeviceType deviceType, String message, AstConfirmationType confirmationType);

    /**
     * onDeviceTaskEnd leads here with its device and status.
     */
    void onTransactionEnd(AstDeviceType deviceType, AstStatus status);

    /**
     * onDeviceMessage forwards the text and the message type here.
     */
    void onDisplayMessage(AstDeviceType deviceType, String message, AstMessageType messageType);

    /**
     * These four argument-less events are reached by onReset, onReady, onFinished and onStarted
     * respectively.
     */
    void onInfoHardwareDisplayMessageBegin();

    void onInfoHardwareDisplayMessageEnd();

    void onInfoHardwareTransactionBegin();

    void onInfoHardwareTransactionEnd();

    /**
     * onPinRequest leads here, and onDeviceProgress leads to onPinRequiredEnd.
     */
    void onPinRequiredBegin(AstDeviceType deviceType, AstPinReason reason);

    void onPinRequiredEnd(AstDeviceType deviceType, AstStatus status, int retryCounter);

    /**
     * onDeviceTransferProgress passes its two ints here as errorSubsystem, then errorCode.
     */
    void onAlert(AstDeviceType deviceType, int errorSubsystem, int errorCode);

    /**
     * The only method the SDK reads a value from; getValue and getConfigValue both return its
     * result unchanged, including null.
     */
    Object getAppConfigParameter(AstConfigParameter parameter);

    /**
     * onDeviceData forwards the certificate bytes as the same array.
     */
    void onCertificateDataAvailable(AstDeviceType deviceType, byte[] certificateData);

    /**
     * onCheckPin and onProcessEnd feed the transport PIN pair.
     */
    void onTransportPinBegin(AstCheckPinReason reason);

    void onTransportPinEnd(AstStatus status);

    /**
     * Reached through onCancelled; onPinUnblockEnd is reached through onStatusWithValue.
     */
    void onPinUnblockBegin();

    void onPinUnblockEnd(AstStatus status, int retryCounter);

    /**
     * onDeviceOperationEnd and onDeviceProgressStatus feed the set-property pair, and
     * onDeviceStatus and onPropertyRead feed the get-property pair.
     */
    void onSetPropertyBegin(AstDeviceType deviceType, AstStatus status);

    /**
     * maxAllowed and actualCount come from onDeviceProgressStatus in that order.
     */
    void onSetPropertyEnd(AstDeviceType deviceType, AstStatus status, int maxAllowed, int actualCount);

    void onGetPropertyBegin(AstDeviceType deviceType, AstStatus status);

    /**
     * The offset and totalLength from onPropertyRead arrive unchanged along with the property
     * bytes.
     */
    void onGetPropertyEnd(AstDeviceType deviceType, AstStatus status, byte[] property, AstPropertyType type, int offset, int totalLength);

    /**
     * Reached by onInformation; the information object is passed on untyped.
     */
    void onInformationAvailable(AstContextType contextType, AstInformationKey informationKey, Object information);

    /**
     * onDeviceValue passes its int on as reportId.
     */
    void onReport(AstDeviceType deviceType, int reportId);

    /**
     * onNamesResult leads here, and onListResult leads to onDetectHwDevicesEnd.
     */
    void onDeactivateEnd(AstStatus status, List<String> remainingUsers);

    void onDetectHwDevicesEnd(AstStatus status, List<String> devices);

    /**
     * Reached by onTaskEnd, while onCommandEnd leads to onDisconnectHwDeviceEnd and onResult leads
     * to onRegisterOfflineFunctionsEnd; all three carry only a status.
     */
    void onConnectHwDeviceEnd(AstStatus status);

    void onDisconnectHwDeviceEnd(AstStatus status);

    void onRegisterOfflineFunctionsEnd(AstStatus status);

    /**
     * onPropertySynchronized forwards all four arguments here.
     */
    void onPropertySynchronization(String propertyName, AstPropertyOwner owner, AstPropertySynchronizationDirection direction, AstStatus status);

    /**
     * Reached by onTimedOut; onBusyEnd is reached by onStopped.
     */
    void onBusyBegin();

    void onBusyEnd();

    /**
     * onRequestEnd leads here, and onStatusReported leads to onRegisterMessagingEnd.
     */
    void onSetUserIdEnd(AstStatus status);

    /**
     * Unlike every other event here, no default method leads to this one, so it is heard only
     * under this name.
     */
    void onUrlBlocked(String url, AstUrlBlockedReason reason);

    void onRegisterMessagingEnd(AstStatus status);

    /**
     * Reached by onValue with the same exit code.
     */
    void appExit(int exitCode);

    /**
     * Config lookup under the name the config reader uses.
     */
    @Override
    default Object getValue(AstConfigParameter parameter) {
        // Forwarding to getAppConfigParameter rather than to getConfigValue keeps each lookup one
        // step from the app's answer.
        return getAppConfigParameter(parameter);
    }

    /**
     * Each default below is a single call; overriding one in an implementer cuts that name off
     * from its event.
     */
    default void onDeviceEvent(AstDeviceType deviceType) {
        onActivationBegin(deviceType);
    }

    default void onDeviceRequestEnd(AstDeviceType deviceType, AstStatus status) {
        onActivationEnd(deviceType, status);
    }

    default void onDeviceNames(AstDeviceType deviceType, List<String> users) {
        onLoginBegin(deviceType, users);
    }

    default void onDeviceInfo(AstDeviceType deviceType, AstStatus status, String otp, String userMsg, int timeFrom, int timeTo) {
        onLoginEnd(deviceType, status, otp, userMsg, timeFrom, timeTo);
    }

    default void onOperationEnd(AstStatus status) {
        onReActivationEnd(status);
    }

    default void onDeviceCommandEnd(AstDeviceType deviceType, AstStatus status) {
        onPinChangeBegin(deviceType, status);
    }

    default void onDeviceStatusValue(AstDeviceType deviceType, AstStatus status, int retryCounter) {
        onPinChangeEnd(deviceType, status, retryCounter);
    }

    default void onConnectionStateReported(AstDeviceType deviceType, AstConnectionState state) {
        onServerConnection(deviceType, state);
    }

    default void onConnectionStateChanged(AstDeviceType deviceType, AstConnectionState state) {
        onDeviceConnection(deviceType, state);
    }

    default void onDeviceCode(AstDeviceType deviceType, int blockReason) {
        onTransactionBlockBegin(deviceType, blockReason);
    }

    default void onDeviceNotice(AstDeviceType deviceType) {
        onTransactionBlockEnd(deviceType);
    }

    default void onConfirmationRequest(AstDeviceType deviceType, String message, AstConfirmationType confirmationType) {
        onTransactionBegin(deviceType, message, confirmationType);
    }

    default void onDeviceTaskEnd(AstDeviceType deviceType, AstStatus status) {
        onTransactionEnd(deviceType, status);
    }

    default void onDeviceMessage(AstDeviceType deviceType, String message, AstMessageType messageType) {
        onDisplayMessage(deviceType, message, messageType);
    }

    default void onReset() {
        onInfoHardwareDisplayMessageBegin();
    }

    default void onReady() {
        onInfoHardwareDisplayMessageEnd();
    }

    default void onFinished() {
        onInfoHardwareTransactionBegin();
    }

    default void onStarted() {
        onInfoHardwareTransactionEnd();
    }

    default void onPinRequest(AstDeviceType deviceType, AstPinReason reason) {
        onPinRequiredBegin(deviceType, reason);
    }

    default void onDeviceProgress(AstDeviceType deviceType, AstStatus status, int retryCounter) {
        onPinRequiredEnd(deviceType, status, retryCounter);
    }

    default void onDeviceTransferProgress(AstDeviceType deviceType, int errorSubsystem, int errorCode) {
        onAlert(deviceType, errorSubsystem, errorCode);
    }

    default Object getConfigValue(AstConfigParameter parameter) {
        return getAppConfigParameter(parameter);
    }

    default void onDeviceData(AstDeviceType deviceType, byte[] certificateData) {
        onCertificateDataAvailable(deviceType, certificateData);
    }

    default void onCheckPin(AstCheckPinReason reason) {
        onTransportPinBegin(reason);
    }

    default void onProcessEnd(AstStatus status) {
        onTransportPinEnd(status);
    }

    default void onCancelled() {
        onPinUnblockBegin();
    }

    default void onStatusWithValue(AstStatus status, int retryCounter) {
        onPinUnblockEnd(status, retryCounter);
    }

    default void onDeviceOperationEnd(AstDeviceType deviceType, AstStatus status) {
        onSetPropertyBegin(deviceType, status);
    }

    default void onDeviceProgressStatus(AstDeviceType deviceType, AstStatus status, int maxAllowed, int actualCount) {
        onSetPropertyEnd(deviceType, status, maxAllowed, actualCount);
    }

    default void onDeviceStatus(AstDeviceType deviceType, AstStatus status) {
        onGetPropertyBegin(deviceType, status);
    }

    default void onPropertyRead(AstDeviceType deviceType, AstStatus status, byte[] property, AstPropertyType type, int offset, int totalLength) {
        onGetPropertyEnd(deviceType, status, property, type, offset, totalLength);
    }

    default void onInformation(AstContextType contextType, AstInformationKey informationKey, Object information) {
        onInformationAvailable(contextType, informationKey, information);
    }

    default void onDeviceValue(AstDeviceType deviceType, int reportId) {
        onReport(deviceType, reportId);
    }

    default void onNamesResult(AstStatus status, List<String> remainingUsers) {
        onDeactivateEnd(status, remainingUsers);
    }

    default void onListResult(AstStatus status, List<String> devices) {
        onDetectHwDevicesEnd(status, devices);
    }

    default void onTaskEnd(AstStatus status) {
        onConnectHwDeviceEnd(status);
    }

    default void onCommandEnd(AstStatus status) {
        onDisconnectHwDeviceEnd(status);
    }

    default void onResult(AstStatus status) {
        onRegisterOfflineFunctionsEnd(status);
    }

    default void onPropertySynchronized(String propertyName, AstPropertyOwner owner, AstPropertySynchronizationDirection direction, AstStatus status) {
        onPropertySynchronization(propertyName, owner, direction, status);
    }

    default void onTimedOut() {
        onBusyBegin();
    }

    default void onStopped() {
        onBusyEnd();
    }

    default void onRequestEnd(AstStatus status) {
        onSetUserIdEnd(status);
    }

    default void onStatusReported(AstStatus status) {
        onRegisterMessagingEnd(status);
    }

    /**
     * The last route: its int reaches appExit unchanged as the exit code.
     */
    default void onValue(int exitCode) {
        appExit(exitCode);
    }

}
