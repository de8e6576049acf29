/*
 * Sets one cookie for the portal URL in the WebView CookieManager. It first tries with
 * SameSite=Strict and tries once more without that flag if the manager reports failure. Either
 * way, the constructor callback receives exactly one result per setCookie call, from whichever
 * attempt ends the chain.
 */
package de.solsavia.meinesbk.network.backend

import android.webkit.CookieManager
import android.webkit.ValueCallback
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

class CookieHandler(
    private val cookieManager: CookieManager,
    private val backendConfiguration: SCBackendConfiguration,
    private val callback: ValueCallback<Boolean?>
) {
    fun setCookie(name: String, value: String) {
        // Logs only whether the value is blank, never the value itself.
        SCLog.d(
            "CookieHandler",
            "setCookie: $name [value is empty: ${value.isBlank()}]"
        )
        setCookieWithSameSite(name, value)
    }

    // Falls back to a cookie without the SameSite flag if this attempt fails.
    private fun setCookieWithSameSite(name: String, value: String) {
        // The cookie string has the form name=value;SameSite=Strict; and is always scoped to the
        // portal URL, not the API URL.
        cookieManager.setCookie(backendConfiguration.meineSbkUrlForEnvironment(), "$name=${value};SameSite=Strict;", object :
            ValueCallback<Boolean> {
            override fun onReceiveValue(result: Boolean) {
                if (result) {
                    SCLog.d("CookieHandler", "setCookie: successfully set $name with same site flag")
                    // The result is forwarded only on success; on failure the fallback forwards
                    // its own result instead, so the caller is not notified twice.
                    callback.onReceiveValue(result)
                } else {
                    SCLog.d("CookieHandler", "setCookie: failed to set $name with same site flag")
                    setCookieWithoutSameSite(name, value)
                }
            }
        })
    }

    private fun setCookieWithoutSameSite(name: String, value: String) {
        // This is the last attempt: its result, true or false, goes to the caller with no further
        // retry.
        cookieManager.setCookie(backendConfiguration.meineSbkUrlForEnvironment(), "$name=${value};", object :
            ValueCallback<Boolean> {
            override fun onReceiveValue(result: Boolean?) {
                SCLog.d("CookieHandler", "setCookie: set $name without same site flag with result $result")
                callback.onReceiveValue(result)
            }
        })
    }
}
