/*
 * Wraps one shared instance of the AST SDK and overrides its callbacks, routing each SDK event
 * either to one of three handlers (OTP login, activation, transaction) or to LoginManager.
 * initializeSdk must run first: it creates the SDK and the handlers and starts the SDK, and most
 * public methods do nothing until the SDK exists. currentListener holds the handler that took the
 * latest login, activation or transaction event, and alerts and reports are forwarded to it.
 * activationState and propertyRequestBlocked carry state across callbacks. The first decides
 * whether an activation request aborts the login, and the second defers the property request while
 * a transaction block is open.
 */
package de.solsavia.meinesbk.logic.ast

import android.os.AsyncTask
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.selrira.midapp.ast.api.enums.AstConfigParameter
import com.selrira.midapp.ast.api.enums.AstConfirmationType
import com.selrira.midapp.ast.api.enums.AstConnectionState
import com.selrira.midapp.ast.api.enums.AstDeviceType
import com.selrira.midapp.ast.api.enums.AstPropertyOwner
import com.selrira.midapp.ast.api.enums.AstPropertyType
import com.selrira.midapp.ast.api.enums.AstStatus
import client.base.api.ast.sdk.AstSdk
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.logic.ast.activation.ActivationLoginCallback
import de.solsavia.meinesbk.logic.ast.activation.ActivationState
import de.solsavia.meinesbk.logic.ast.otp.OtpLoginCallback
import de.solsavia.meinesbk.logic.ast.transaction.TransactionManager
import de.solsavia.meinesbk.logic.authentication.LoginCallback
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse
import de.solsavia.meinesbk.shared.logic.common.SCLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.nio.charset.StandardCharsets

object AstManager : AstSdkWrapper() {

    /**
     * Set by initializeSdk, which must run before any method that uses this field directly; public
     * entry points that may be called earlier go through getSdkOrNull instead.
     */
    private lateinit var sdk: AstSdk

    // managers
    private lateinit var loginManager: OtpLoginCallback
    private lateinit var activationManager: ActivationLoginCallback
    private lateinit var transactionManager: TransactionManager

    /**
     * Handler that most recently took over a login, activation or transaction callback. onAlert
     * and the non-restart branch of onReport forward only to it, and it is cleared by
     * deinitializeSdk and by the SDK restart in onReport.
     */
    private var currentListener: AstSdkWrapper? = null
    /**
     * Set by deactivateDevice and used once: onDeactivateEnd calls it and then drops it, so a
     * second result finds null.
     */
    private var deactivationCallback: StatusListener? = null

    private lateinit var appName: String
    private lateinit var appVersion: ByteArray

    /**
     * Read by PropertyRequestTask on the AsyncTask worker thread while the block callbacks write
     * it, so the flag is volatile; it is true from onTransactionBlockBegin until
     * onTransactionBlockEnd.
     */
    @Volatile
    private var propertyRequestBlocked: Boolean = false
    /**
     * Stays INITIAL until a login or reactivation is under way; onActivationBegin fails the login
     * only while the state is still INITIAL.
     */
    private var activationState = ActivationState.INITIAL

    /**
     * Lets callers that may run before initializeSdk skip the SDK call instead of reading the
     * unset lateinit property.
     */
    private fun getSdkOrNull(): AstSdk? = if (::sdk.isInitialized) sdk else null

    private fun pushNotificationToken(type: AstDeviceType?, fcmToken: String?) {
        // The token gets a fixed prefix, so token abc becomes GCM:abc, and a null token is
        // formatted as the text null. The result is sent as UTF-8 bytes for a UTF8STRING device
        // property.
        val tokenWithPrefix = String.format("GCM:%s", fcmToken)
        val fcmTokenBytes = tokenWithPrefix.toByteArray(StandardCharsets.UTF_8)

        getSdkOrNull()?.setProperty(type, "KS.pushNotificationToken", fcmTokenBytes, AstPropertyType.UTF8STRING, AstPropertyOwner.OWNER_DEVICE, 10, 0)
    }

    private fun startSdkApp() {
        appName = "SBK_ANDROID"
        // Both values are kept in fields because onReport reuses them when it restarts the SDK.
        appVersion = buildAppVersion()

        // An SDK that can't start (e.g. its server is not reachable) calls back nothing, so the
        // login goes on with the credentials alone.
        val status = sdk.init("de", appVersion, appName)
        // Any status other than OK is handed to LoginManager as an authentication failure.
        if (status != AstStatus.OK) {
            LoginManager.onAuthenticationFailure(status, false)
        }
    }

    override fun onTransactionBegin(type: AstDeviceType?, msg: String?, confirmType: AstConfirmationType?) {
        super.onTransactionBegin(type, msg, confirmType)
        // The transaction handler becomes the target for later alerts and reports before it
        // receives this event.
        currentListener = transactionManager
        transactionManager.onTransactionBegin(type, msg, confirmType)
    }

    override fun onDeviceConnection(type: AstDeviceType?, connectionState: AstConnectionState?) {
        super.onDeviceConnection(type, connectionState)
        // A disconnect triggers a fresh login only when a username is known; LoginResultListener
        // just logs the outcome.
        if (connectionState == AstConnectionState.DISCONNECTED && !LoginManager.username.isNullOrBlank()) {
            LoginManager.relogin(LoginResultListener())
        }
    }

    override fun onActivationBegin(type: AstDeviceType?) {
        super.onActivationBegin(type)
        SCLog.d("AstManager", "onActivationBegin: activation not required yet, stopping process: IN_PROGRESS")
        // In INITIAL no activation was asked for, so an activation request during a plain login
        // fails the authentication. In REACTIVATION or IN_PROGRESS it goes ahead, and the state
        // becomes IN_PROGRESS either way.
        if (activationState == ActivationState.INITIAL) {
            LoginManager.onAuthenticationFailure(AstStatus.FAILED, false)
        }
        activationState = ActivationState.IN_PROGRESS
    }

    override fun onSetPropertyBegin(type: AstDeviceType?, auto_activation_id: AstStatus?) {
        super.onSetPropertyBegin(type, auto_activation_id)
        // The device property is written only after Firebase delivers the instance ID token
        // asynchronously, through FcmTokenListener; a failed lookup writes nothing on this path.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(FcmTokenListener(type))
    }

    override fun onAlert(type: AstDeviceType?, progress: Int, timeout: Int) {
        super.onAlert(type, progress, timeout)
        // Bubble progress
        currentListener?.onAlert(type, progress, timeout)
    }

    fun deinitializeSdk() {
        SCLog.d("AstManager", "deinitializeSdk:")

        // exit runs on a background coroutine, while currentListener is cleared at once, so events
        // that arrive before exit completes are no longer forwarded.
        CoroutineScope(Dispatchers.Default).launch {
            getSdkOrNull()?.exit(0)
        }
        currentListener = null
    }

    fun activateDevice(userId: String, activationCode: String) {
        SCLog.d("AstManager", "resumeSdk:")

        // Does nothing when the SDK has not been created; otherwise the activation handler
        // receives the alerts and reports that follow.
        getSdkOrNull()?.let {
            currentListener = activationManager
            it.activateSecure(AstDeviceType.VIRTUALDEVICE, "STATIC_SELRIRA_PASSWORD".toCharArray(), userId, activationCode.toCharArray())
        }
    }

    fun deactivateDevice(userId: String, deactivationCallback: StatusListener) {
        SCLog.d("AstManager", "doDeactivation: REACTIVATION")
        getSdkOrNull()?.let {
            // The state switches to REACTIVATION before the deactivation starts, so that a later
            // onActivationBegin does not fail the login.
            activationState = ActivationState.REACTIVATION
            this.deactivationCallback = deactivationCallback
            it.deactivate(userId)
        }
    }

    override fun onReport(type: AstDeviceType?, errorCode: Int) {
        super.onReport(type, errorCode)

        if (errorCode == 1052) {
            // wrong sdk state: restart sdk
            SCLog.d("AstManager", "onReport: wrong sdk state - restarting")
            // The SDK is exited and re-initialized with the same language, version and name as in
            // startSdkApp. currentListener is cleared so the handler of the aborted flow gets no
            // further events.
            sdk.exit(0)
            currentListener = null
            sdk.init("de", appVersion, appName)
        } else {
            // Bubble report
            currentListener?.onReport(type, errorCode)
        }
    }

    fun initializeSdk(activity: FragmentActivity, transactionCallback: AstCallback) {
        SCLog.d("AstManager", "initializeSdk:")

        // Builds a new SDK on every call, passing this object along with the activity. All three
        // handlers are recreated, so handlers from an earlier initialization are dropped.
        sdk = c.b.a.a.b.SdkFactory.create(activity, this)
        val application = activity.sbkApplication()
        val userManager = application?.userManager
        loginManager = OtpLoginCallback(sdk)
        activationManager = ActivationLoginCallback(activity, userManager)
        transactionManager = TransactionManager(sdk, transactionCallback)
        // Resetting the state means that after a new initialization an activation request fails
        // the login again.
        activationState = ActivationState.INITIAL

        startSdkApp()
    }

    fun resumeSdk(): AstStatus {
        SCLog.d("AstManager", "resumeSdk:")

        // Returns UNINITIALIZED instead of calling into the SDK when initializeSdk has not run.
        return getSdkOrNull()?.resume() ?: AstStatus.UNINITIALIZED
    }

    fun suspendSdk() {
        SCLog.d("AstManager", "suspendSdk:")

        getSdkOrNull()?.suspend()
    }

    fun updateActivationActivity(activity: FragmentActivity) {
        SCLog.d("AstManager", "updateActivationActivity:")
        // Guarded because this may be called before initializeSdk has created the handlers.
        if (::activationManager.isInitialized) {
            activationManager.setActivity(activity)
        }
    }

    fun updateTransactionCallback(transactionCallback: AstCallback){
        SCLog.d("AstManager", "updateTransactionCallback:")

        if (::transactionManager.isInitialized) {
            transactionManager.updateCallback(transactionCallback)
        }
    }

    // Callbacks implementation
    override fun onTransactionBlockBegin(type: AstDeviceType?, timeout: Int) {
        super.onTransactionBlockBegin(type, timeout)
        SCLog.d("AstManager", "onTransactionBlockBegin: blocking property request")
        // While this is set, the delayed PropertyRequestTask skips its request and
        // onTransactionBlockEnd issues it instead.
        propertyRequestBlocked = true
    }

    override fun onTransactionBlockEnd(type: AstDeviceType?) {
        super.onTransactionBlockEnd(type)
        SCLog.d("AstManager", "onTransactionBlockEnd:  unblocking property request")
        // The flag is true whenever a block began, so each block end sends one property request,
        // whether or not a login task skipped its own. A null type sends none.
        if (propertyRequestBlocked) {
            SCLog.d("AstManager", "onTransactionBlockEnd:  starting property request")
            type?.let { sdk.setPropertyRequest(it) }
        }
        propertyRequestBlocked = false
    }

    override fun onLoginBegin(type: AstDeviceType?, availableUsers: MutableList<String>?) {
        super.onLoginBegin(type, availableUsers)
        // The login handler takes over only when the SDK lists the user that LoginManager is
        // signing in; a null list or a missing user fails the authentication.
        if (availableUsers != null && availableUsers.contains(LoginManager.username)) {
            SCLog.d("AstManager", "onLoginBegin: user acitvated device, doing login: IN_PROGRESS")
            activationState = ActivationState.IN_PROGRESS
            currentListener = loginManager
            loginManager.onLoginBegin(type, availableUsers)
        } else {
            SCLog.d("AstManager", "onLoginBegin: no activated device, handle es failure")
            LoginManager.onAuthenticationFailure(AstStatus.FAILED, false)
        }
    }

    override fun onLoginEnd(type: AstDeviceType?, status: AstStatus?, msg: String?, username: String?, retryCount: Int, resultCode: Int) {
        super.onLoginEnd(type, status, msg, username, retryCount, resultCode)
        currentListener = loginManager
        // A null username from the SDK is replaced by the one LoginManager holds.
        loginManager.onLoginEnd(type, status, msg, username ?: LoginManager.username, retryCount, resultCode)

        // Each login end, whatever its status, schedules a delayed property request for the device
        // type; a null type schedules none.
        type?.let { PropertyRequestTask(it).execute() }
    }

    override fun onDeactivateEnd(status: AstStatus?, availableUsers: MutableList<String>?) {
        super.onDeactivateEnd(status, availableUsers)
        // A result with a null status or a null user list is ignored, and the callback is kept for
        // a later result.
        if (status != null && availableUsers != null) {
            deactivationCallback?.onStatusChanged(status, availableUsers)
            deactivationCallback = null
        }
    }

    override fun onActivationEnd(type: AstDeviceType?, status: AstStatus?) {
        super.onActivationEnd(type, status)
        currentListener = activationManager
        activationManager.onActivationEnd(type, status)
    }

    override fun onTransactionEnd(type: AstDeviceType?, status: AstStatus?) {
        super.onTransactionEnd(type, status)
        currentListener = transactionManager
        transactionManager.onTransactionEnd(type, status)
    }

    override fun getAppConfigParameter(param: AstConfigParameter?): Any? {
        super.getAppConfigParameter(param)

        return when (param) {
            // Switches
            AstConfigParameter.CERTIFICATE_POLICY -> "software"
            AstConfigParameter.ALLOW_OFFLINE_PIN_VERIFICATION -> false
            AstConfigParameter.USE_DEVICE_NAME_SOFTWARE -> false
            AstConfigParameter.USE_DEVICE_NAME_HARDWARE -> false

            // Numeric
            AstConfigParameter.CONNECTION_RETRY_COUNTER -> 5
            AstConfigParameter.CONNECTION_RETRY_INTERVAL -> 5
            AstConfigParameter.SERVER_BUSY_TIMEOUT -> 30

            // Text
            AstConfigParameter.ALLOWED_HOST_DEVICES -> ".*"

            // Lists
            AstConfigParameter.WHITELIST -> arrayListOf(".*")

            else -> ""
        }
    }

    private fun buildAppVersion(): ByteArray {
        // Fixed six-byte version passed to init by startSdkApp and by the restart in onReport.
        return byteArrayOf(1 * 4, 2 * 4, 0, 0, 0, 0)
    }

    class PropertyRequestTask(private val deviceType: AstDeviceType) : AsyncTask<Void, Void, Void>() {

        /**
         * Waits about half a second, then sends the property request unless a transaction block is
         * open. An interrupt only cuts the wait short and is logged.
         */
        override fun doInBackground(vararg voids: Void?): Void? {
            try {
                // short delay before the property request
                Thread.sleep(500)

            } catch (e: InterruptedException) {
                SCLog.d("PropertyRequestTask", "doInBackground: error while sleep command")
            }

            if (propertyRequestBlocked) {
                SCLog.d("PropertyRequestTask", "doInBackground: property request blocked")
            } else {
                SCLog.d("PropertyRequestTask", "doInBackground: starting property request")
                sdk.setPropertyRequest(deviceType)
            }
            return null
        }
    }

    /**
     * Only logs the result of the automatic relogin after a disconnect; neither outcome changes
     * this manager's state.
     */
    class LoginResultListener : LoginCallback {
        override fun onLoginResult(status: Boolean, loginDisabled: Boolean, loginResponse: SCAPILoginResponse) {
            SCLog.d("AstManager", "onLoginSuccess: ${loginResponse.code}")
        }

        override fun onLoginError(status: Boolean, errorMessage: String?, loginResponse: SCAPILoginResponse) {
            SCLog.d("AstManager", "onLoginFailure: ${loginResponse.code}")
        }
    }

    class FcmTokenListener(private val deviceType: AstDeviceType?) : OnSuccessListener<InstanceIdResult> {

        override fun onSuccess(instanceIdResult: InstanceIdResult) {
            val newToken: String = instanceIdResult.token
            SCLog.d("AstManager", "onSetPropertyBegin: received fcm token")
            // Writes the token as a device property for the device type captured when
            // onSetPropertyBegin registered this listener.
            pushNotificationToken(deviceType, newToken)
        }

    }
}
