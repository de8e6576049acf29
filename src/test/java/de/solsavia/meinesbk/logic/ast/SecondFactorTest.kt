package de.solsavia.meinesbk.logic.ast

import androidx.fragment.app.FragmentActivity
import backend.AstApi
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.ast.AstEventHandler
import de.solsavia.meinesbk.datamodel.common.LoginCredential
import de.solsavia.meinesbk.logic.authentication.LoginCallback
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The second factor through the app's own login classes, the SDK stand-in and the AST server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SecondFactorTest {

    @Test
    fun loginStartsTheSdkAndFallsBackToTheCredentialLoginWithoutActivatedDevice() {
        val backend = AppRunner.backend()
        val application = RuntimeEnvironment.getApplication() as MeineSBKApplication
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = mutableListOf<String>()
        val callback = object : LoginCallback {
            override fun onLoginResult(stayLoggedIn: Boolean, useBiometric: Boolean, loginResponse: SCAPILoginResponse) { results.add("ok") }
            override fun onLoginError(useBiometric: Boolean, message: String?, loginResponse: SCAPILoginResponse) { results.add("error") }
        }
        LoginManager.login(host, application.userManager, application.autoLogoutManager, callback, AstEventHandler(),
            LoginCredential("A123456789", "Test1234!"), false, false)
        AppRunner().settle()

        assertEquals(listOf("ok"), results)
        val requests = backend.requests()
        assertEquals(requests.toString(), listOf("POST /ast/app/register", "POST /ogs-service/login"),
            requests.filter { it.startsWith("POST /ast/") || it.startsWith("POST /ogs-service/login") })
        assertFalse(AstApi.isActivated("A123456789"))
    }
}
