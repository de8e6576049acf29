/*
 * Adapts the SDK's listener to implementations that use other method names. Every default method
 * here takes one SDK event and calls one abstract method with the same arguments in the same
 * order, and getAppConfigParameter returns what getConfigValue returns. The abstract methods also
 * carry @Override, so the parent type declares them too, and an implementation has to supply each
 * of them. No state is held: each call goes straight through on whatever thread the SDK uses to
 * call the event method, so ordering and threading are the SDK's own.
 */
package sdk.bridge.api.core.listener;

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
 * The SDK listener as the activation macro's adapters implement it: under their own method names.
 * Each event of {@link client.sdk.api.app.callback.ConfigSource} leads to the matching name here.
 */
public interface ConfigSource extends client.sdk.api.app.callback.ConfigSource {

    /**
     * Receives onActivationBegin's device type; within this interface only that default calls it.
     */
    @Override
    void onDeviceEvent(AstDeviceType deviceType);

    @Override
    void onDeviceRequestEnd(AstDeviceType deviceType, AstStatus status);

    @Override
    void onDeviceNames(AstDeviceType deviceType, List<String> users);

    /**
     * Gets onLoginEnd's status, otp, userMsg, timeFrom and timeTo in their order; this interface
     * neither reads nor checks them.
     */
    @Override
    void onDeviceInfo(AstDeviceType deviceType, AstStatus status, String otp, String userMsg, int timeFrom, int timeTo);

    @Override
    void onOperationEnd(AstStatus status);

    /**
     * Called from onPinChangeBegin, not from an end event, so code here runs when that SDK event
     * arrives.
     */
    @Override
    void onDeviceCommandEnd(AstDeviceType deviceType, AstStatus status);

    @Override
    void onDeviceStatusValue(AstDeviceType deviceType, AstStatus status, int retryCounter);

    /**
     * onConnectionStateReported is fed by onServerConnection and onConnectionStateChanged by
     * onDeviceConnection, which is how the two connections are told apart.
     */
    @Override
    void onConnectionStateReported(AstDeviceType deviceType, AstConnectionState state);

    @Override
    void onConnectionStateChanged(AstDeviceType deviceType, AstConnectionState state);

    /**
     * blockReason is onTransactionBlockBegin's int passed on as is; this interface gives it no
     * meaning.
     */
    @Override
    void onDeviceCode(AstDeviceType deviceType, int blockReason);

    @Override
    void onDeviceNotice(AstDeviceType deviceType);

    @Override
    void onConfirmationRequest(AstDeviceType deviceType, String message, AstConfirmationType confirmationType);

    @Override
    void onDeviceTaskEnd(AstDeviceType deviceType, AstStatus status);

    @Override
    void onDeviceMessage(AstDeviceType deviceType, String message, AstMessageType messageType);

    /**
     * onReset, onReady, onFinished and onStarted are reached from the four onInfoHardware events
     * in that order: display message begin, display message end, transaction begin, transaction
     * end.
     */
    @Override
    void onReset();

    @Override
    void onReady();

    @Override
    void onFinished();

    @Override
    void onStarted();

    /**
     * onPinRequest takes onPinRequiredBegin's reason; onDeviceProgress takes the matching end
     * event's status and retry counter.
     */
    @Override
    void onPinRequest(AstDeviceType deviceType, AstPinReason reason);

    @Override
    void onDeviceProgress(AstDeviceType deviceType, AstStatus status, int retryCounter);

    @Override
    void onDeviceTransferProgress(AstDeviceType deviceType, int errorSubsystem, int errorCode);

    /**
     * The only method here that returns a value: getAppConfigParameter hands its result to the SDK
     * untouched, so a null returned here reaches the SDK as null.
     */
    @Override
    Object getConfigValue(AstConfigParameter parameter);

    /**
     * certificateData is the same array reference that onCertificateDataAvailable received, so
     * changes made to it here are visible to whoever passed it in.
     */
    @Override
    void onDeviceData(AstDeviceType deviceType, byte[] certificateData);

    /**
     * onCheckPin and onProcessEnd are fed by onTransportPinBegin and onTransportPinEnd.
     */
    @Override
    void onCheckPin(AstCheckPinReason reason);

    @Override
    void onProcessEnd(AstStatus status);

    /**
     * Reached from onPinUnblockBegin, which carries no arguments.
     */
    @Override
    void onCancelled();

    @Override
    void onStatusWithValue(AstStatus status, int retryCounter);

    @Override
    void onDeviceOperationEnd(AstDeviceType deviceType, AstStatus status);

    /**
     * maxAllowed and actualCount keep onSetPropertyEnd's order: maxAllowed first, then
     * actualCount.
     */
    @Override
    void onDeviceProgressStatus(AstDeviceType deviceType, AstStatus status, int maxAllowed, int actualCount);

    @Override
    void onDeviceStatus(AstDeviceType deviceType, AstStatus status);

    /**
     * property, type, offset and totalLength come from onGetPropertyEnd in the same order, and the
     * byte array is passed by reference, not copied.
     */
    @Override
    void onPropertyRead(AstDeviceType deviceType, AstStatus status, byte[] property, AstPropertyType type, int offset, int totalLength);

    @Override
    void onInformation(AstContextType contextType, AstInformationKey informationKey, Object information);

    @Override
    void onDeviceValue(AstDeviceType deviceType, int reportId);

    /**
     * remainingUsers comes from onDeactivateEnd and the devices list of onListResult from
     * onDetectHwDevicesEnd; both lists pass by reference, unchanged.
     */
    @Override
    void onNamesResult(AstStatus status, List<String> remainingUsers);

    @Override
    void onListResult(AstStatus status, List<String> devices);

    @Override
    void onTaskEnd(AstStatus status);

    @Override
    void onCommandEnd(AstStatus status);

    @Override
    void onResult(AstStatus status);

    /**
     * All four arguments of onPropertySynchronization pass through in order: name, owner,
     * direction, status.
     */
    @Override
    void onPropertySynchronized(String propertyName, AstPropertyOwner owner, AstPropertySynchronizationDirection direction, AstStatus status);

    /**
     * Reached from onBusyBegin, and onStopped from onBusyEnd; both take no arguments.
     */
    @Override
    void onTimedOut();

    @Override
    void onStopped();

    @Override
    void onRequestEnd(AstStatus status);

    @Override
    void onStatusReported(AstStatus status);

    /**
     * Gets appExit's exitCode; the default appExit does nothing else, so any exit handling has to
     * live in the implementation of this method.
     */
    @Override
    void onValue(int exitCode);

    /**
     * The forwarding lives only in these defaults: an implementation that overrides
     * onActivationBegin itself stops onDeviceEvent from being called through this path.
     */
    @Override
    default void onActivationBegin(AstDeviceType deviceType) {
        onDeviceEvent(deviceType);
    }

    @Override
    default void onActivationEnd(AstDeviceType deviceType, AstStatus status) {
        onDeviceRequestEnd(deviceType, status);
    }

    @Override
    default void onLoginBegin(AstDeviceType deviceType, List<String> users) {
        onDeviceNames(deviceType, users);
    }

    /**
     * Worked through: onLoginEnd(t, s, otp, msg, 0, 60) becomes onDeviceInfo(t, s, otp, msg, 0,
     * 60); no argument is reordered or dropped.
     */
    @Override
    default void onLoginEnd(AstDeviceType deviceType, AstStatus status, String otp, String userMsg, int timeFrom, int timeTo) {
        onDeviceInfo(deviceType, status, otp, userMsg, timeFrom, timeTo);
    }

    @Override
    default void onReActivationEnd(AstStatus status) {
        onOperationEnd(status);
    }

    @Override
    default void onPinChangeBegin(AstDeviceType deviceType, AstStatus status) {
        onDeviceCommandEnd(deviceType, status);
    }

    @Override
    default void onPinChangeEnd(AstDeviceType deviceType, AstStatus status, int retryCounter) {
        onDeviceStatusValue(deviceType, status, retryCounter);
    }

    @Override
    default void onServerConnection(AstDeviceType deviceType, AstConnectionState state) {
        onConnectionStateReported(deviceType, state);
    }

    @Override
    default void onDeviceConnection(AstDeviceType deviceType, AstConnectionState state) {
        onConnectionStateChanged(deviceType, state);
    }

    @Override
    default void onTransactionBlockBegin(AstDeviceType deviceType, int blockReason) {
        onDeviceCode(deviceType, blockReason);
    }

    @Override
    default void onTransactionBlockEnd(AstDeviceType deviceType) {
        onDeviceNotice(deviceType);
    }

    @Override
    default void onTransactionBegin(AstDeviceType deviceType, String message, AstConfirmationType confirmationType) {
        onConfirmationRequest(deviceType, message, confirmationType);
    }

    @Override
    default void onTransactionEnd(AstDeviceType deviceType, AstStatus status) {
        onDeviceTaskEnd(deviceType, status);
    }

    @Override
    default void onDisplayMessage(AstDeviceType deviceType, String message, AstMessageType messageType) {
        onDeviceMessage(deviceType, message, messageType);
    }

    @Override
    default void onInfoHardwareDisplayMessageBegin() {
        onReset();
    }

    @Override
    default void onInfoHardwareDisplayMessageEnd() {
        onReady();
    }

    @Override
    default void onInfoHardwareTransactionBegin() {
        onFinished();
    }

    @Override
    default void onInfoHardwareTransactionEnd() {
        onStarted();
    }

    @Override
    default void onPinRequiredBegin(AstDeviceType deviceType, AstPinReason reason) {
        onPinRequest(deviceType, reason);
    }

    @Override
    default void onPinRequiredEnd(AstDeviceType deviceType, AstStatus status, int retryCounter) {
        onDeviceProgress(deviceType, status, retryCounter);
    }

    @Override
    default void onAlert(AstDeviceType deviceType, int errorSubsystem, int errorCode) {
        onDeviceTransferProgress(deviceType, errorSubsystem, errorCode);
    }

    /**
     * Returns getConfigValue's result without conversion; the SDK receives an Object whose type
     * depends on the implementation.
     */
    @Override
    default Object getAppConfigParameter(AstConfigParameter parameter) {
        return getConfigValue(parameter);
    }

    @Override
    default void onCertificateDataAvailable(AstDeviceType deviceType, byte[] certificateData) {
        onDeviceData(deviceType, certificateData);
    }

    @Override
    default void onTransportPinBegin(AstCheckPinReason reason) {
        onCheckPin(reason);
    }

    @Override
    default void onTransportPinEnd(AstStatus status) {
        onProcessEnd(status);
    }

    @Override
    default void onPinUnblockBegin() {
        onCancelled();
    }

    @Override
    default void onPinUnblockEnd(AstStatus status, int retryCounter) {
        onStatusWithValue(status, retryCounter);
    }

    @Override
    default void onSetPropertyBegin(AstDeviceType deviceType, AstStatus status) {
        onDeviceOperationEnd(deviceType, status);
    }

    @Override
    default void onSetPropertyEnd(AstDeviceType deviceType, AstStatus status, int maxAllowed, int actualCount) {
        onDeviceProgressStatus(deviceType, status, maxAllowed, actualCount);
    }

    @Override
    default void onGetPropertyBegin(AstDeviceType deviceType, AstStatus status) {
        onDeviceStatus(deviceType, status);
    }

    @Override
    default void onGetPropertyEnd(AstDeviceType deviceType, AstStatus status, byte[] property, AstPropertyType type, int offset, int totalLength) {
        onPropertyRead(deviceType, status, property, type, offset, totalLength);
    }

    @Override
    default void onInformationAvailable(AstContextType contextType, AstInformationKey informationKey, Object information) {
        onInformation(contextType, informationKey, information);
    }

    @Override
    default void onReport(AstDeviceType deviceType, int reportId) {
        onDeviceValue(deviceType, reportId);
    }

    @Override
    default void onDeactivateEnd(AstStatus status, List<String> remainingUsers) {
        onNamesResult(status, remainingUsers);
    }

    @Override
    default void onDetectHwDevicesEnd(AstStatus status, List<String> devices) {
        onListResult(status, devices);
    }

    @Override
    default void onConnectHwDeviceEnd(AstStatus status) {
        onTaskEnd(status);
    }

    @Override
    default void onDisconnectHwDeviceEnd(AstStatus status) {
        onCommandEnd(status);
    }

    @Override
    default void onRegisterOfflineFunctionsEnd(AstStatus status) {
        onResult(status);
    }

    @Override
    default void onPropertySynchronization(String propertyName, AstPropertyOwner owner, AstPropertySynchronizationDirection direction, AstStatus status) {
        onPropertySynchronized(propertyName, owner, direction, status);
    }

    @Override
    default void onBusyBegin() {
        onTimedOut();
    }

    @Override
    default void onBusyEnd() {
        onStopped();
    }

    @Override
    default void onSetUserIdEnd(AstStatus status) {
        onRequestEnd(status);
    }

    @Override
    default void onRegisterMessagingEnd(AstStatus status) {
        onStatusReported(status);
    }

    /**
     * appExit only forwards: no cleanup or process exit happens in this default.
     */
    @Override
    default void appExit(int exitCode) {
        onValue(exitCode);
    }

}
