/*
 * Shared helpers for the tus requests: a lazily created Volley queue, authentication headers and
 * header lookup, callable without qualification from the subclasses.
 */
package de.solsavia.meinesbk.network.tusupload

import android.content.Context
import android.util.Base64
import com.android.volley.Header
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.cookies.getSessionCookieString
import de.solsavia.meinesbk.shared.logic.user.SCUserManager

internal open class TusRequestBase {

    companion object RequestHelpers {

        /**
         * Kept in the companion so it lives as long as the process; it is built from the
         * application context so no Activity is retained.
         */
        private var sharedQueue: RequestQueue? = null

        /** One request queue serves every tus request, the creation and all chunks. */
        @Synchronized
        fun requestQueue(context: Context): RequestQueue =
            sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }

        /**
         * The session cookie from the WebView CookieManager is always included; Basic
         * authorization is added only when both portal credential strings from the resources are
         * non-blank.
         */
        fun buildAuthHeaders(context: Context, userManager: SCUserManager): Map<String, String> {
            val cookie =
                Pair("Cookie", android.webkit.CookieManager.getInstance().getSessionCookieString(userManager))

            val username = context.getString(R.string.portal_credentials_username)
            val password = context.getString(R.string.portal_credentials_password)

            if (username.isBlank() || password.isBlank()) {
                return mapOf(cookie)
            } else {
                // build the BASIC authentication header
                val authKey = String.format("%s:%s", username, password)
                val authKeyBytes = authKey.toByteArray(Charsets.UTF_8)
                val basicAuth = "Basic " +
                        Base64.encodeToString(authKeyBytes, Base64.NO_WRAP)
                val authorization = Pair("Authorization", basicAuth)
                return mapOf(authorization, cookie)
            }
        }

        /**
         * Matching ignores letter case, and the first match wins. Returns null when no
         * header has this name.
         */
        fun findHeaderValue(headerKey: String, allHeaders: MutableList<Header>): String? {
            for (header in allHeaders) {
                if (header.name.equals(headerKey, ignoreCase = true)) {
                    return header.value
                }
            }
            return null
        }
    }


}
