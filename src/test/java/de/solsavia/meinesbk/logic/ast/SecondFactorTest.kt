/*
 * Drives the app's second factor end to end under Robolectric. An AppRunner extension types an
 * activation code, activated() chains login, activation and the push setup, and each flow test
 * compares the requests recorded by AppRunner.backend(), filtered to the AST and login endpoints,
 * against an expected order. Backend and AstApi state carries through a test, so the flow tests
 * fetch the backend first and count only requests made after a recorded offset. The last test
 * feeds raw SDK codes into the static SdkCallbacks entries and checks which listener methods hear
 * them.
 */
package de.solsavia.meinesbk.logic.ast

import android.app.ActivityManager
import android.content.Context
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import backend.AstApi
import com.selrira.midapp.ast.api.enums.AstConfirmationType
import com.selrira.midapp.ast.api.enums.AstDeviceType
import com.selrira.midapp.ast.api.enums.AstStatus
import com.selrira.midapp.ast.sdk.sdkapi.LoggingSdkCallback
import com.selrira.midapp.ast.sdk.sdkapi.SdkCallbacks
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ast.AstEventHandler
import de.solsavia.meinesbk.datamodel.common.LoginCredential
import de.solsavia.meinesbk.logic.authentication.LoginCallback
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraInitialActivationDialogActivity
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import de.solsavia.meinesbk.ui.online.OnlineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Types the code into the activation dialogs and submits it. */
fun AppRunner.enterCode(code: String): AppRunner {
    // The code field exists only once this click has opened the entry dialog; top!! fails the test
    // if no activity is on top.
    click("Freischaltcode eingeben")
    // Writes the code straight into the field found by its resource id, so the dialog receives the
    // exact string the server issued.
    top!!.findViewById<EditText>(R.id.dialog_activation_code_edit_code).setText(code)
    // Returns the runner from the confirm click so calls keep chaining, as activated() does.
    return click("Freischalten")
}

/**
 * The second factor through the app's own login classes, the SDK stand-in and the AST server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SecondFactorTest {

    /** A123456789 logs in and activates the app with the code the server issued; ends on the start page after the push setup. */
    private fun activated(): AppRunner =
        AppRunner.atLogin().login("A123456789", "Test1234!").enterCode(AstApi.issueActivationCode("A123456789")).click("OK").click("Weiter")

    /**
     * Keeps POST and DELETE calls under /ast/ and POST calls starting with /ogs-service/login, so
     * polls and page loads drop out. Because this is a prefix match, "POST /ogs-service/login-2fa"
     * passes too. Example: ["GET /x", "POST /ast/login"] gives ["POST /ast/login"].
     */
    private fun astAndLoginRequests(requests: List<String>) =
        requests.filter { it.startsWith("POST /ast/") || it.startsWith("DELETE /ast/") || it.startsWith("POST /ogs-service/login") }

    /**
     * Counts pending-transaction polls by suffix; the tests compare counts before and after a
     * wait, so an unchanged count means no poll ran in between.
     */
    private fun polls(requests: List<String>) = requests.count { it.endsWith("/transactions/pending") }

    @Test
    fun loginStartsTheSdkAndFallsBackToTheCredentialLoginWithoutActivatedDevice() {
        val backend = AppRunner.backend()
        val application = RuntimeEnvironment.getApplication() as MeineSBKApplication
        // A bare FragmentActivity set up by Robolectric hosts the login, so LoginManager runs
        // without the app's login screen.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // One entry per callback, so the assertion also catches a callback that fires twice or
        // reports an error.
        val results = mutableListOf<String>()
        val callback = object : LoginCallback {
            override fun onLoginResult(stayLoggedIn: Boolean, useBiometric: Boolean, loginResponse: SCAPILoginResponse) { results.add("ok") }
            override fun onLoginError(useBiometric: Boolean, message: String?, loginResponse: SCAPILoginResponse) { results.add("error") }
        }
        LoginManager.login(host, application.userManager, application.autoLogoutManager, callback, AstEventHandler(),
            LoginCredential("A123456789", "Test1234!"), false, false)
        // Lets the asynchronous register and login requests and their callbacks finish before
        // anything is read.
        AppRunner().settle()

        assertEquals(listOf("ok"), results)
        val requests = backend.requests()
        // Without an activated device only the register call precedes the plain credential login,
        // and no /ast/login is sent; the full request log is the failure message.
        assertEquals(requests.toString(), listOf("POST /ast/app/register", "POST /ogs-service/login"), astAndLoginRequests(requests))
        // The fallback login leaves the user without an activation on the server.
        assertFalse(AstApi.isActivated("A123456789"))
    }

    @Test
    fun theNextLoginRunsWithTheOneTimeCodeTheServerHandsOut() {
        val backend = AppRunner.backend()
        // Logging out and closing the notices returns to the login screen while the activation
        // stays in place.
        val app = activated().click("Abmelden").closeDialogs()
        // Offset into the request log; drop(before) later keeps only the requests of the second
        // login.
        val before = backend.requests().size

        assertEquals(OnlineActivity::class.java, app.login("A123456789", "Test1234!").top?.javaClass)
        // With an activated device the SDK login runs between register and the app login, and the
        // app login goes to the login-2fa endpoint instead of the plain one.
        assertEquals(listOf("POST /ast/app/register", "POST /ast/login", "POST /ogs-service/login-2fa"),
            astAndLoginRequests(backend.requests().drop(before)))
    }

    @Test
    fun aTransactionTheServerHoldsIsConfirmedOrDeclined() {
        val backend = AppRunner.backend()
        val app = activated()
        // The returned handle is what transactionStatus reads back later.
        val first = AstApi.createTransaction("A123456789", "Anmeldung im Portal")
        // Up to 7000 ms of quiet time gives a pending-transaction poll the chance to pick up the
        // new transaction and open its dialog.
        app.settle(quietMillis = 7000)
        // On failure the message shows the visible texts and the last eight requests.
        assertTrue(app.texts().toString() + backend.requests().takeLast(8), app.texts().contains("Bitte bestätigen Sie den Vorgang."))
        assertTrue(app.click("Bestätigen").texts().contains("Der Vorgang wurde bestätigt."))
        assertEquals("CONFIRMED", AstApi.transactionStatus(first))

        val second = AstApi.createTransaction("A123456789", "Anmeldung im Portal")
        // OK dismisses the confirmation notice first; only then does the next poll bring up the
        // second transaction, which is declined.
        app.click("OK").settle(quietMillis = 7000).click("Ablehnen")
        assertEquals("DECLINED", AstApi.transactionStatus(second))
        // Declining leaves the user logged in on the online screen.
        assertEquals(OnlineActivity::class.java, app.top?.javaClass)
    }

    @Test
    fun aRevokedDeviceIsDeactivatedAtTheNextLoginAndActivationIsAskedAgain() {
        val backend = AppRunner.backend()
        val app = activated().click("Abmelden").closeDialogs()
        // The revocation happens on the server only, so the app still treats its device as
        // activated at the next login.
        AstApi.revoke("A123456789")
        val before = backend.requests().size

        // one wrong password: the device is deactivated and the credential login runs once, with one error
        app.login("A123456789", "Falsch123")
        val requests = astAndLoginRequests(backend.requests().drop(before))
        // The first two requests match an ordinary second-factor login; the DELETE that follows is
        // matched by prefix because its path ends in a value the test does not know.
        assertEquals(requests.toString(), listOf("POST /ast/app/register", "POST /ast/login"), requests.take(2))
        assertTrue(requests.toString(), requests[2].startsWith("DELETE /ast/activation/A123456789/"))
        // After the deactivation only the plain credential login follows, not login-2fa.
        assertEquals(listOf("POST /ogs-service/login"), requests.drop(3))
        assertTrue(app.texts().toString(), app.texts().contains("Versichertennummer oder Passwort ist falsch."))
        // Closing the error leaves the app on the offline screen.
        assertEquals(OfflineActivity::class.java, app.click("Schließen").top?.javaClass)

        app.closeDialogs().login("A123456789", "Test1234!")
        // With the device deactivated, a correct login asks for activation again.
        assertEquals(SelriraInitialActivationDialogActivity::class.java, app.top?.javaClass)
    }

    @Test
    fun theSdkRestsInTheBackgroundAndEndsAtLogout() {
        val backend = AppRunner.backend()
        val app = activated()
        // Robolectric's ActivityManager shadow lets the test set the process importance the app
        // reads.
        val activityManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        // Replaces the process list with a single entry for this package at the given importance.
        fun importance(value: Int) = activityManager.setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = RuntimeEnvironment.getApplication().packageName
            importance = value
        }))

        // The importance is set before the move to the background, so the app sees itself as
        // cached when it gets there.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
        app.toBackground()
        // Baseline number of polls once the app is in the background.
        val polled = polls(backend.requests())
        AstApi.createTransaction("A123456789", "Anmeldung im Portal")
        app.settle(quietMillis = 7000)
        // Equal counts show no poll ran during the 7000 ms wait, although a transaction was
        // waiting on the server.
        assertEquals(polled, polls(backend.requests()))

        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        // Back in the foreground, polling resumes and the waiting transaction opens DialogActivity
        // within 3000 ms of quiet time.
        assertEquals(DialogActivity::class.java, app.toForeground().settle(quietMillis = 3000).top?.javaClass)
        app.click("Ablehnen").click("Abmelden")
        // Baseline after logout; an unchanged count after 7000 ms shows the SDK stopped polling.
        val afterLogout = polls(backend.requests())
        app.settle(quietMillis = 7000)
        assertEquals(afterLogout, polls(backend.requests()))
    }

    @Test
    fun eachSdkCallbackReachesTheListenerUnderItsOwnName() {
        val heard = mutableListOf<String>()
        // Each override records its own name with its arguments, so one list shows both which
        // method was reached and that the values arrived unchanged.
        val listener = object : AstSdkWrapper() {
            override fun onActivationEnd(deviceType: AstDeviceType?, status: AstStatus?) { heard.add("activationEnd $status") }
            override fun onLoginBegin(deviceType: AstDeviceType?, users: MutableList<String>?) { heard.add("loginBegin $users") }
            override fun onLoginEnd(deviceType: AstDeviceType?, status: AstStatus?, otp: String?, userMsg: String?, timeFrom: Int, timeTo: Int) {
                heard.add("loginEnd $status $otp $userMsg")
            }
            override fun onAlert(deviceType: AstDeviceType?, errorCode: Int, appErrorCode: Int) { heard.add("alert $errorCode $appErrorCode") }
            override fun onReport(deviceType: AstDeviceType?, reportId: Int) { heard.add("report $reportId") }
            override fun onTransactionBegin(deviceType: AstDeviceType?, message: String?, type: AstConfirmationType?) { heard.add("transactionBegin $message $type") }
            override fun onTransactionEnd(deviceType: AstDeviceType?, status: AstStatus?) { heard.add("transactionEnd $status") }
            override fun onDeactivateEnd(status: AstStatus?, users: MutableList<String>?) { heard.add("deactivateEnd $status $users") }
        }
        // The created object is not kept; the assertion relies on construction alone wiring the
        // static SdkCallbacks entries to the logging wrapper around the listener.
        SdkCallbacks(LoggingSdkCallback(listener))
        // Raw integer codes go in as the SDK would send them, so the test also checks that each
        // code maps back to its enum constant, e.g. AstStatus.FAILED.code arriving as FAILED.
        val device = AstDeviceType.VIRTUALDEVICE.code

        SdkCallbacks.ActivationEnd.onActivationEnd2(device, AstStatus.FAILED.code)
        SdkCallbacks.Alert.onAlert2(device, 500, 33)
        SdkCallbacks.LoginBegin.onLoginBegin2(device, listOf("A123456789"))
        // The null user message is passed through and shows up as "null" in the record.
        SdkCallbacks.LoginEnd.onLoginEnd2(device, AstStatus.OK.code, "1234", null, 0, 0)
        SdkCallbacks.Report.onReport2(device, 8063)
        SdkCallbacks.TransactionBegin.onTransactionBegin2(device, "Anmeldung", AstConfirmationType.CONFIRM_CANCEL.code)
        SdkCallbacks.TransactionEnd.onTransactionEnd2(device, AstStatus.USER_CONFIRMATION_TIMEOUT.code)
        SdkCallbacks.DeactivateEnd.onDeactivateEnd2(AstStatus.OK.code, listOf())

        // Expected entries follow the call order, one per callback, with an empty user list
        // printed as "[]".
        assertEquals(listOf("activationEnd FAILED", "alert 500 33", "loginBegin [A123456789]", "loginEnd OK 1234 null", "report 8063",
            "transactionBegin Anmeldung CONFIRM_CANCEL", "transactionEnd USER_CONFIRMATION_TIMEOUT", "deactivateEnd OK []"), heard)
    }
}
