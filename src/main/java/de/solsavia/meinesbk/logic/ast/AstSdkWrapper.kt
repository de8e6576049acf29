/*
 * Receives the AST SDK's callbacks through the ConfigSource interface and turns each one into a
 * single log line under one tag, so the Begin/End pairs the SDK reports can be followed in the
 * log. No method keeps state, changes a parameter or calls back into the SDK, so the class imposes
 * no call order of its own; the log shows whatever order the SDK delivers. Only onAlert and
 * onReport log at error level with an exception object attached. The class is open, so a subclass
 * can override single callbacks and keep this logging for the rest.
 */
package de.solsavia.meinesbk.logic.ast

import ast.sdk.api.event.callback.ConfigSource

import com.selrira.midapp.ast.api.enums.AstCheckPinReason
import com.selrira.midapp.ast.api.enums.AstConfigParameter
import com.selrira.midapp.ast.api.enums.AstConfirmationType
import com.selrira.midapp.ast.api.enums.AstConnectionState
import com.selrira.midapp.ast.api.enums.AstContextType
import com.selrira.midapp.ast.api.enums.AstDeviceType
import com.selrira.midapp.ast.api.enums.AstInformationKey
import com.selrira.midapp.ast.api.enums.AstMessageType
import com.selrira.midapp.ast.api.enums.AstPinReason
import com.selrira.midapp.ast.api.enums.AstPropertyOwner
import com.selrira.midapp.ast.api.enums.AstPropertySynchronizationDirection
import com.selrira.midapp.ast.api.enums.AstPropertyType
import com.selrira.midapp.ast.api.enums.AstStatus
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason

import de.solsavia.meinesbk.logic.ast.exception.AstAlertException
import de.solsavia.meinesbk.logic.ast.exception.AstReportException
import de.solsavia.meinesbk.shared.logic.common.SCLog

/**
 * Implementation of the callback interface.
 *
 * Every event is only logged; alerts and reports are logged as errors.
 */
open class AstSdkWrapper : ConfigSource {
    companion object {
        /**
         * Every callback logs under this one tag, so changing it changes how all entries of this
         * class are found when filtering the log.
         */
        private const val TAG = "AstSdkWrapper"
    }

    override fun onInfoHardwareDisplayMessageBegin() {
        SCLog.d(TAG, "onInfoHardwareDisplayMessageBegin:")
    }

    /**
     * Unlike the event callbacks, this one returns a value to the SDK: it returns null for every
     * parameter, so no app-side value is supplied, and the parameter asked for is not logged.
     */
    override fun getAppConfigParameter(parameter: AstConfigParameter?): Any? {
        SCLog.d(TAG, "getAppConfigParameter:")
        return null
    }

    override fun onPropertySynchronization(
        reason: String?,
        owner: AstPropertyOwner?,
        direction: AstPropertySynchronizationDirection?,
        status: AstStatus?
    ) {
        // Only the status is logged; reason, owner and direction are dropped, so entries from
        // different synchronizations look alike in the log.
        SCLog.d(TAG, "onPropertySynchronization: status $status")
    }

    override fun onSetUserIdEnd(status: AstStatus?) {
        SCLog.d(TAG, "onSetUserIdEnd: status $status")
    }

    override fun onInfoHardwareTransactionEnd() {
        SCLog.d(TAG, "onInfoHardwareTransactionEnd:")
    }

    override fun onLoginBegin(deviceType: AstDeviceType?, users: MutableList<String>?) {
        // The list is written in its toString form, and a null list prints as the text null.
        SCLog.d(TAG, "onLoginBegin: registered users: $users")
    }

    override fun onInfoHardwareDisplayMessageEnd() {
        SCLog.d(TAG, "onInfoHardwareDisplayMessageEnd:")
    }

    override fun onPinUnblockEnd(status: AstStatus?, retryCounter: Int) {
        // The retry counter is not logged, only the status.
        SCLog.d(TAG, "onPinUnblockEnd: status $status")
    }

    override fun onReActivationEnd(status: AstStatus?) {
        SCLog.d(TAG, "onReActivationEnd: status $status")
    }

    override fun onReport(deviceType: AstDeviceType?, reportId: Int) {
        // The report id appears twice, once in the message text and once inside the
        // AstReportException passed along with it; deviceType is ignored.
        SCLog.e(TAG, "onReport: id $reportId", AstReportException(reportId))
    }

    override fun onDetectHwDevicesEnd(status: AstStatus?, devices: MutableList<String>?) {
        // The detected device list is not logged, only the status.
        SCLog.d(TAG, "onDetectHwDevicesEnd: status $status")
    }

    override fun onTransactionEnd(deviceType: AstDeviceType?, status: AstStatus?) {
        // Unlike most End callbacks that receive a status, this one leaves the status out of the
        // entry.
        SCLog.d(TAG, "onTransactionEnd:")
    }

    override fun onTransactionBlockBegin(deviceType: AstDeviceType?, blockId: Int) {
        SCLog.d(TAG, "onTransactionBlockBegin:")
    }

    override fun onSetPropertyBegin(deviceType: AstDeviceType?, status: AstStatus?) {
        SCLog.d(TAG, "onSetPropertyBegin: status $status")
    }

    override fun onTransactionBegin(
        deviceType: AstDeviceType?,
        message: String?,
        confirmationType: AstConfirmationType?
    ) {
        SCLog.d(TAG, "onTransactionBegin:")
    }

    override fun onDeactivateEnd(status: AstStatus?, reactivationCodes: MutableList<String>?) {
        // The reactivation codes are not written to the log; only the status is.
        SCLog.d(TAG, "onDeactivateEnd: status $status")
    }

    override fun onInfoHardwareTransactionBegin() {
        SCLog.d(TAG, "onInfoHardwareTransactionBegin:")
    }

    override fun onServerConnection(deviceType: AstDeviceType?, state: AstConnectionState?) {
        SCLog.d(TAG, "onServerConnection: state $state")
    }

    override fun onCertificateDataAvailable(deviceType: AstDeviceType?, certificateData: ByteArray?) {
        // The certificate bytes are not logged at all, only the event name.
        SCLog.d(TAG, "onCertificateDataAvailable:")
    }

    override fun onAlert(
        deviceType: AstDeviceType?,
        errorSubsystem: Int,
        errorCode: Int
    ) {
        // Subsystem and code are kept both in the text and in the AstAlertException; for example,
        // subsystem 3 with code 17 logs as onAlert: subsystem: 3 errorCode: 17.
        SCLog.e(TAG, "onAlert: subsystem: $errorSubsystem errorCode: $errorCode", AstAlertException(errorSubsystem, errorCode))
    }

    override fun onConnectHwDeviceEnd(status: AstStatus?) {
        SCLog.d(TAG, "onConnectHwDeviceEnd: status $status")
    }

    override fun onPinChangeEnd(deviceType: AstDeviceType?, status: AstStatus?, retryCounter: Int) {
        // Neither status nor retry counter is logged here.
        SCLog.d(TAG, "onPinChangeEnd:")
    }

    override fun onRegisterMessagingEnd(status: AstStatus?) {
        SCLog.d(TAG, "onRegisterMessagingEnd: status $status")
    }

    override fun onDeviceConnection(deviceType: AstDeviceType?, state: AstConnectionState?) {
        SCLog.d(TAG, "onDeviceConnection: state $state")
    }

    override fun onPinUnblockBegin() {
        SCLog.d(TAG, "onPinUnblockBegin:")
    }

    override fun onActivationEnd(deviceType: AstDeviceType?, status: AstStatus?) {
        SCLog.d(TAG, "onActivationEnd: status $status")
    }

    override fun onUrlBlocked(url: String?, reason: AstUrlBlockedReason?) {
        // The blocked url and the reason are not logged.
        SCLog.d(TAG, "onUrlBlocked:")
    }

    override fun onTransportPinBegin(reason: AstCheckPinReason?) {
        SCLog.d(TAG, "onTransportPinBegin:")
    }

    override fun onPinRequiredBegin(deviceType: AstDeviceType?, reason: AstPinReason?) {
        // This is the one message without a trailing colon, so a log search for the colon form
        // misses it.
        SCLog.d(TAG, "onPinRequiredBegin")
    }

    override fun onBusyBegin() {
        SCLog.d(TAG, "onBusyBegin:")
    }

    override fun onRegisterOfflineFunctionsEnd(status: AstStatus?) {
        SCLog.d(TAG, "onRegisterOfflineFunctionsEnd: status $status")
    }

    override fun onTransportPinEnd(status: AstStatus?) {
        SCLog.d(TAG, "onTransportPinEnd: status $status")
    }

    override fun onDisplayMessage(deviceType: AstDeviceType?, text: String?, messageType: AstMessageType?) {
        // The message text is logged verbatim, and a null text prints as null; messageType is
        // dropped.
        SCLog.d(TAG, "onDisplayMessage: $text")
    }

    override fun onInformationAvailable(
        contextType: AstContextType?,
        informationKey: AstInformationKey?,
        information: Any?
    ) {
        SCLog.d(TAG, "onInformationAvailable:")
    }

    override fun onGetPropertyEnd(
        deviceType: AstDeviceType?,
        status: AstStatus?,
        property: ByteArray?,
        type: AstPropertyType?,
        offset: Int,
        totalLength: Int
    ) {
        // Offset, totalLength, type and the property bytes are not logged, so each call yields one
        // entry that shows only the status.
        SCLog.d(TAG, "onGetPropertyEnd: status $status")
    }

    override fun onDisconnectHwDeviceEnd(status: AstStatus?) {
        SCLog.d(TAG, "onDisconnectHwDeviceEnd: status $status")
    }

    override fun onPinRequiredEnd(deviceType: AstDeviceType?, status: AstStatus?, retryCounter: Int) {
        // As with onPinChangeEnd, the status and retry counter are left out.
        SCLog.d(TAG, "onPinRequiredEnd:")
    }

    override fun onSetPropertyEnd(
        deviceType: AstDeviceType?,
        status: AstStatus?,
        offset: Int,
        totalLength: Int
    ) {
        // The status is written as status: X here, with a colon, unlike the status X form of the
        // other callbacks, which matters to any log search by pattern.
        SCLog.d(TAG, "onSetPropertyEnd: status: $status")
    }

    override fun onBusyEnd() {
        SCLog.d(TAG, "onBusyEnd:")
    }

    override fun appExit(exitCode: Int) {
        // The exit code is neither logged nor acted on; the body only writes the entry.
        SCLog.d(TAG, "appExit:")
    }

    override fun onTransactionBlockEnd(deviceType: AstDeviceType?) {
        SCLog.d(TAG, "onTransactionBlockEnd:")
    }

    override fun onActivationBegin(deviceType: AstDeviceType?) {
        SCLog.d(TAG, "onActivationBegin:")
    }

    override fun onGetPropertyBegin(deviceType: AstDeviceType?, status: AstStatus?) {
        SCLog.d(TAG, "onGetPropertyBegin: status $status")
    }

    override fun onLoginEnd(
        deviceType: AstDeviceType?,
        status: AstStatus?,
        hostAppUserId: String?,
        productUrl: String?,
        tokenCount: Int,
        maxTokens: Int
    ) {
        // The user id, product url, tokenCount and maxTokens (for example 2 of 5) are not logged;
        // only the status appears.
        SCLog.d(TAG, "onLoginEnd: status $status")
    }

    override fun onPinChangeBegin(deviceType: AstDeviceType?, status: AstStatus?) {
        // The status is received here but not logged, unlike in onGetPropertyBegin and
        // onSetPropertyBegin.
        SCLog.d(TAG, "onPinChangeBegin:")
    }

}
