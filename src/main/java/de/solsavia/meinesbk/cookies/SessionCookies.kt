/*
 * Builds, logs and installs the backend session cookies and the tracking opt-in cookie through
 * extension functions on the WebView CookieManager. getSessionCookieString joins the three session
 * values from SCUserData into one header-style string. setOgsSessionCookies writes the same values
 * as three separate cookies through CookieHandler2, chaining each write into the next callback so
 * they land in a fixed order. setTrackingCookie writes one JSON cookie the same way. Both setters
 * enable cookie acceptance, post their writes to the main looper and flush after each write before
 * the caller's callback runs.
 */
package de.solsavia.meinesbk.cookies

import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.ValueCallback
import de.solsavia.meinesbk.network.backend.CookieHandler as CookieHandler2
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

/**
 * Missing user data or a missing value is logged and replaced by an empty string, so the result
 * always carries all three names; with no userData it is
 * "TRLSSESS=;fe_typo_user=;sbk-cookie-persistence=".
 */
fun CookieManager.getSessionCookieString(userManager: SCUserManager): String {
    val trlssess = userManager.userData?.serverSession ?: run {
        SCLog.e("CookieManager", "getSessionCookieString: serverSession not initialized")
        ""
    }

    val fe_type_user = userManager.userData?.userSession ?: run {
        SCLog.e("CookieManager", "getSessionCookieString: userSession not initialized")
        ""
    }

    val persCookie = userManager.userData?.sessionPersistence ?: run {
        SCLog.e("CookieManager", "getSessionCookieString: sessionPersistence not initialized")
        ""
    }

    val cookieStr = "TRLSSESS=$trlssess;fe_typo_user=$fe_type_user;sbk-cookie-persistence=$persCookie"
    SCLog.d("CookieManager", "getSessionCookieString: session cookie string built")
    return cookieStr
}

fun CookieManager.logCookies(
    backendConfiguration: SCBackendConfiguration,
    userData: SCUserData
): String {
    // Puts the three stored session values and the cookies the manager holds for the environment's
    // URL on separate quoted lines, logs the text at debug level and returns it.
    var cookies = "'userManager.fe_type_user':'${userData.userSession}'"
    cookies += "\n'userManager.trlssess':'${userData.serverSession}'"
    cookies += "\n'userManager.sbk-cookie-persistence':'${userData.sessionPersistence}'"
    cookies += "\n'cookies':'${getCookie(backendConfiguration.meineSbkUrlForEnvironment())}'"
    SCLog.d("CookieManager", cookies)
    return cookies
}

fun CookieManager.setOgsSessionCookies(
    backendConfiguration: SCBackendConfiguration,
    userData: SCUserData,
    callback: ValueCallback<Boolean?>,
) {
    SCLog.d("CookieManager", "setOgsSessionCookies:")
    setAcceptCookie(true)

    // The cookies are set one after another: each callback sets the next one.
    val finishedCallback = object : ValueCallback<Boolean?> {
        // Last link of the chain: the earlier links ignore the value they receive, so the value
        // passed on here is the result of the persistence cookie write alone, handed to the caller
        // after a flush and a log.
        override fun onReceiveValue(value: Boolean?) {
            this@setOgsSessionCookies.flush()
            this@setOgsSessionCookies.logCookies(backendConfiguration, userData)
            callback.onReceiveValue(value)
        }
    }

    val persistenceCallback = object : ValueCallback<Boolean?> {
        override fun onReceiveValue(value: Boolean?) {
            this@setOgsSessionCookies.flush()
            CookieHandler2(this@setOgsSessionCookies, backendConfiguration, finishedCallback)
                .setCookie("sbk-cookie-persistence", userData.sessionPersistence)
        }
    }

    val userCallback = object : ValueCallback<Boolean?> {
        override fun onReceiveValue(value: Boolean?) {
            this@setOgsSessionCookies.flush()
            CookieHandler2(this@setOgsSessionCookies, backendConfiguration, persistenceCallback)
                .setCookie("fe_typo_user", userData.userSession)
        }
    }

    // The chain starts here on the main thread with TRLSSESS; its callback writes fe_typo_user,
    // whose callback writes sbk-cookie-persistence.
    Handler(Looper.getMainLooper()).post {
        CookieHandler2(this@setOgsSessionCookies, backendConfiguration, userCallback)
            .setCookie("TRLSSESS", userData.serverSession)

    }
}

fun CookieManager.setTrackingCookie(
    backendConfiguration: SCBackendConfiguration,
    trackingManager: SCTrackingManager?,
    callback: ValueCallback<Boolean?>
) {
    SCLog.d("CookieManager", "setTrackingCookie:")
    setAcceptCookie(true)
    val trackingCookieCallback = object : ValueCallback<Boolean?> {
        override fun onReceiveValue(value: Boolean?) {
            this@setTrackingCookie.flush()
            callback.onReceiveValue(value)
        }
    }

    Handler(Looper.getMainLooper()).post {
        val cookieHandler = CookieHandler2(this, backendConfiguration, trackingCookieCallback)
        val required = trackingManager?.isTrackingEnabled ?: false
        val visitorID = trackingManager?.visitorID ?: ""
        val userID = trackingManager?.userID ?: ""
        // A null tracking manager gives statisticsApp false and empty IDs, as in
        // {"required":true,"statisticsApp":false,"userID":"","visitorID":"","thirdParty":false};
        // required and thirdParty are fixed in every case.
        val optInCookie = "{" +
                        "\"required\":true," +
                        "\"statisticsApp\":$required," +
                        "\"userID\":\"${userID}\"," +
                        "\"visitorID\":\"${visitorID}\"," +
                        "\"thirdParty\":false" +
                        "}"
        SCLog.d("CookieManager", "setTrackingCookie: $optInCookie")
        cookieHandler.setCookie("cookie-optIn", optInCookie)
    }
}
