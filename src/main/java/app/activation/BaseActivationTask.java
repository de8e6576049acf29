/*
 * Bridges two callback APIs. It implements the ConfigSource and UpdateListener interfaces of the
 * sdk.bridge package and forwards each callback, with its arguments unchanged, to a ConfigSource
 * and an UpdateListener of the same names from other packages. Every callback and getConfigValue
 * go to delegate, except onUpdateStatusChanged, onUpdateInfo and onUpdateStatusReported, which go
 * to fallback. A subclass records the outcome of its step with setStatus, and callers read it back
 * with checkStatus.
 */
package app.activation;

import sdk.bridge.api.core.listener.ConfigSource;
import sdk.bridge.api.core.listener.UpdateListener;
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
import com.selrira.midapp.ast.api.enums.AstUpdateStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

import java.util.List;

/**
 * Abstract though it declares no abstract methods. Each task is a subclass that adds its own work
 * and can override single callbacks while inheriting the forwarding of the rest.
 */
public abstract class BaseActivationTask implements ConfigSource, UpdateListener {

    /**
     * Receives every callback except the three update callbacks. It is final and set by both
     * constructors, so a subclass cannot redirect it later.
     */
    protected final client.sdk.api.app.callback.ConfigSource delegate;
    /**
     * Receives only onUpdateStatusChanged, onUpdateInfo and onUpdateStatusReported. It stays null
     * when the first constructor is used or when the second one gets a null listener. Those three
     * callbacks therefore need a task built with a non-null ForwardingUpdateListener, or a
     * subclass that assigns this protected field itself.
     */
    protected client.base.api.ast.sdk.UpdateListener fallback;

    /**
     * For tasks built without an update listener; fallback stays null here.
     */
    protected BaseActivationTask(client.sdk.api.app.callback.ConfigSource configSource) {
        delegate = configSource;
    }

    /**
     * Keeps only the listener returned by getBaseListener, not defaultListener itself, and the
     * update callbacks are later sent straight to that listener.
     */
    protected BaseActivationTask(client.sdk.api.app.callback.ConfigSource configSource, ForwardingUpdateListener defaultListener) {
        this.delegate = configSource;
        if (defaultListener != null) {
            this.fallback = defaultListener.getBaseListener();
        }
    }

    /**
     * Like every callback below, it passes each argument on as received, including the byte array
     * and both int values, and adds no checks or logging of its own.
     */
    @Override
    public void onPropertyRead(AstDeviceType deviceType, AstStatus status, byte[] bytes, AstPropertyType astPropertyType, int fw, int hw) {
        delegate.onPropertyRead(deviceType, status, bytes, astPropertyType, fw, hw);
    }

    @Override
    public void onStarted() {
        delegate.onStarted();
    }

    @Override
    public void onStatusReported(AstStatus status) {
        delegate.onStatusReported(status);
    }

    @Override
    public void onInformation(AstContextType contextType, AstInformationKey key, Object value) {
        delegate.onInformation(contextType, key, value);
    }

    @Override
    public void onDeviceStatus(AstDeviceType deviceType, AstStatus status) {
        delegate.onDeviceStatus(deviceType, status);
    }

    @Override
    public void onStatusWithValue(AstStatus status, int confirmationCode) {
        delegate.onStatusWithValue(status, confirmationCode);
    }

    @Override
    public void onCheckPin(AstCheckPinReason pinReason) {
        delegate.onCheckPin(pinReason);
    }

    @Override
    public void onOperationEnd(AstStatus status) {
        delegate.onOperationEnd(status);
    }

    @Override
    public void onConfirmationRequest(AstDeviceType deviceType, String message, AstConfirmationType confirmationType) {
        delegate.onConfirmationRequest(deviceType, message, confirmationType);
    }

    @Override
    public void onConnectionStateChanged(AstDeviceType deviceType, AstConnectionState connectionState) {
        delegate.onConnectionStateChanged(deviceType, connectionState);
    }

    @Override
    public void onRequestEnd(AstStatus status) {
        delegate.onRequestEnd(status);
    }

    @Override
    public void onDeviceEvent(AstDeviceType deviceType) {
        delegate.onDeviceEvent(deviceType);
    }

    @Override
    public void onCommandEnd(AstStatus status) {
        delegate.onCommandEnd(status);
    }

    @Override
    public void onStopped() {
        delegate.onStopped();
    }

    @Override
    public void onPropertySynchronized(String property, AstPropertyOwner owner, AstPropertySynchronizationDirection direction, AstStatus status) {
        delegate.onPropertySynchronized(property, owner, direction, status);
    }

    @Override
    public void onDeviceOperationEnd(AstDeviceType deviceType, AstStatus status) {
        delegate.onDeviceOperationEnd(deviceType, status);
    }

    @Override
    public void onTaskEnd(AstStatus status) {
        delegate.onTaskEnd(status);
    }

    /**
     * One of the three callbacks routed to fallback instead of delegate, so it needs fallback to
     * be set.
     */
    @Override
    public void onUpdateStatusChanged(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        fallback.onUpdateStatusChanged(deviceType, updateStatus);
    }

    @Override
    public void onDeviceProgress(AstDeviceType deviceType, AstStatus status, int progress) {
        delegate.onDeviceProgress(deviceType, status, progress);
    }

    @Override
    public void onDeviceTransferProgress(AstDeviceType deviceType, int progress, int fileCount) {
        delegate.onDeviceTransferProgress(deviceType, progress, fileCount);
    }

    @Override
    public void onProcessEnd(AstStatus status) {
        delegate.onProcessEnd(status);
    }

    @Override
    public void onDeviceMessage(AstDeviceType deviceType, String message, AstMessageType messageType) {
        delegate.onDeviceMessage(deviceType, message, messageType);
    }

    @Override
    public void onResult(AstStatus status) {
        delegate.onResult(status);
    }

    @Override
    public void onPinRequest(AstDeviceType deviceType, AstPinReason pinReason) {
        delegate.onPinRequest(deviceType, pinReason);
    }

    /**
     * Routed to fallback like onUpdateStatusChanged, with all six arguments passed on as received.
     */
    @Override
    public void onUpdateInfo(AstDeviceType deviceType, AstStatus status, String key, String application, AstUpdateType updateType, int progress) {
        fallback.onUpdateInfo(deviceType, status, key, application, updateType, progress);
    }

    @Override
    public void onCancelled() {
        delegate.onCancelled();
    }

    /**
     * The third and last callback that goes to fallback.
     */
    @Override
    public void onUpdateStatusReported(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
        fallback.onUpdateStatusReported(deviceType, updateStatus);
    }

    @Override
    public void onDeviceValue(AstDeviceType deviceType, int progress) {
        delegate.onDeviceValue(deviceType, progress);
    }

    @Override
    public void onValue(int status) {
        delegate.onValue(status);
    }

    @Override
    public void onConnectionStateReported(AstDeviceType deviceType, AstConnectionState connectionState) {
        delegate.onConnectionStateReported(deviceType, connectionState);
    }

    @Override
    public void onTimedOut() {
        delegate.onTimedOut();
    }

    @Override
    public void onUrlBlocked(String url, AstUrlBlockedReason reason) {
        delegate.onUrlBlocked(url, reason);
    }

    @Override
    public void onReset() {
        delegate.onReset();
    }

    @Override
    public void onDeviceCode(AstDeviceType deviceType, int wellKnownStatus) {
        delegate.onDeviceCode(deviceType, wellKnownStatus);
    }

    @Override
    public void onDeviceNotice(AstDeviceType deviceType) {
        delegate.onDeviceNotice(deviceType);
    }

    @Override
    public void onReady() {
        delegate.onReady();
    }

    @Override
    public void onDeviceNames(AstDeviceType deviceType, List<String> names) {
        delegate.onDeviceNames(deviceType, names);
    }

    @Override
    public void onDeviceInfo(AstDeviceType deviceType, AstStatus status, String serialTag, String debugTag, int progress, int total) {
        delegate.onDeviceInfo(deviceType, status, serialTag, debugTag, progress, total);
    }

    @Override
    public void onFinished() {
        delegate.onFinished();
    }

    @Override
    public void onNamesResult(AstStatus status, List<String> names) {
        delegate.onNamesResult(status, names);
    }

    @Override
    public void onDeviceStatusValue(AstDeviceType deviceType, AstStatus status, int progress) {
        delegate.onDeviceStatusValue(deviceType, status, progress);
    }

    @Override
    public void onListResult(AstStatus status, List<String> names) {
        delegate.onListResult(status, names);
    }

    @Override
    public void onDeviceData(AstDeviceType deviceType, byte[] bytes) {
        delegate.onDeviceData(deviceType, bytes);
    }

    @Override
    public void onDeviceProgressStatus(AstDeviceType deviceType, AstStatus status, int progress, int wellKnownFileCount) {
        delegate.onDeviceProgressStatus(deviceType, status, progress, wellKnownFileCount);
    }

    @Override
    public void onDeviceCommandEnd(AstDeviceType deviceType, AstStatus status) {
        delegate.onDeviceCommandEnd(deviceType, status);
    }

    @Override
    public void onDeviceRequestEnd(AstDeviceType deviceType, AstStatus status) {
        delegate.onDeviceRequestEnd(deviceType, status);
    }

    @Override
    public void onDeviceTaskEnd(AstDeviceType deviceType, AstStatus status) {
        delegate.onDeviceTaskEnd(deviceType, status);
    }

    /**
     * Configuration queries are answered entirely by delegate, and whatever it returns, null
     * included, reaches the caller unchanged.
     */
    @Override
    public Object getConfigValue(AstConfigParameter parameter) {
        return delegate.getConfigValue(parameter);
    }

    /**
     * Status of the activation step this task stands for, set by the subclass when it ends.
     */
    private AstStatus status = AstStatus.OK;

    /**
     * Protected, so only subclasses and classes in this package set the outcome. Each call
     * overwrites the previous value, so only the last status is kept.
     */
    protected void setStatus(AstStatus status) {
        this.status = status;
    }

    /**
     * Returns AstStatus.OK until setStatus has been called, so a task that never records a result
     * reads as successful.
     */
    public AstStatus checkStatus() {
        return status;
    }
}
