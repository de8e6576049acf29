/*
 * Keeps one JWT in memory and supplies the authorization header value built from it. A token
 * request uses the refresh token while that is still valid and the shared secret otherwise. Each
 * request runs through JWTWrapperCallback, which stores the parsed token and notifies the waiting
 * callback once. After a network error it retries once with the secret before reporting failure.
 * Expiry is counted from the time the request was sent.
 */
package de.solsavia.meinesbk.shared.network.common

import de.solsavia.meinesbk.shared.datamodel.common.SCAPIToken
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.logic.common.Date
import de.solsavia.meinesbk.shared.logic.common.SCLog

class JWTManagerImpl(
  private val jwtRequestManager: SCJWTRequestManager,
) : JWTManager {

  /**
   * Token
   */
  private var token: SCAPIToken? = null

  /**
   * Callback
   */
  private var callback: JWTManagerCallback? = null

  /**
   * Zeitpunkt des letzten Abrufs
   */
  private var requestTimeStamp: Long = 0

  /**
   * Wurde schon ein Retry ausgelöst?
   */
  private var hasRetried = false

  /**
   * Gültigkeit des Access Tokens
   */
  private val isAccessTokenValid: Boolean
    get() = token?.secondsToAccessExpiration?.let { isTokenValid(it) } ?: false

  /**
   * Gültigkeit des Refresh Tokens
   */
  private val isRefreshTokenValid: Boolean
    get() = token?.secondsToRefreshExpiration?.let { isTokenValid(it) } ?: false

  /**
   * Abruf eines neuen Access Token basierend auf dem Refresh Token.
   */
  private fun requestNewAccessTokenByRefreshToken() {
    // Copies the mutable property into a local, so the null check smart-casts.
    val token = token
    if (token != null) {
      // Stores seconds, not milliseconds; isTokenValid counts both expiries from this send time.
      requestTimeStamp = Date.now() / 1000
      jwtRequestManager.requestNewTokenWithRefreshToken(token.refreshToken, JWTWrapperCallback())
    } else {
      SCLog.e(TAG, "requestNewAccessTokenByRefreshToken: no token available")
      // falls kein Token vorhanden ist, dann neues Access - Token mit Secret abfragen.
      requestNewAccessTokenBySecret()
    }
  }

  /**
   * Abruf eines neuen Access Token basierend auf Standard Secret.
   */
  private fun requestNewAccessTokenBySecret() {
    requestTimeStamp = Date.now() / 1000
    jwtRequestManager.requestNewToken(JWTWrapperCallback())
  }

  /**
   * Wrapper für Request Callback, um Token zu speichern und Callback aufzurufen
   */
  inner class JWTWrapperCallback : SCRequestCallback {
    override fun onError(throwable: Throwable) {
      SCLog.d("JWTWrapperCallback", "onError:", throwable)

      // Allows one retry, always via the secret, even if the failed request used the refresh
      // token; hasRetried is reset once an outcome is reported.
      if (!hasRetried) {
        SCLog.d("JWTWrapperCallback", "onError: retry")
        hasRetried = true
        requestNewAccessTokenBySecret()
      } else {
        callback?.tokenRequestFailed(throwable)
        // Clearing the callback makes sure a caller hears about a request only once.
        callback = null
        hasRetried = false
      }
    }

    override fun shouldLogError(throwable: Throwable): Boolean {
      return true
    }

    override fun onResponse(response: String) {
      SCLog.d("JWTWrapperCallback", "onResponse")
      try {
        val tokenResponse = SCJson.decodeFromString(SCAPIToken.serializer(), response)
        token = tokenResponse
        callback?.tokenRequestFinished()
        callback = null
        hasRetried = false
      } catch (e: Exception) {
        SCLog.e("JWTWrapperCallback", "onResponse: can not parse response", e)
        callback?.tokenRequestFailed(e)
        callback = null
        hasRetried = false
      }
    }
  }

  override fun getAuthorizationValue(): String {
    // Gives an empty string with no token; tokenType "Bearer" and accessToken "abc" give "Bearer
    // abc".
    return token?.let { it.tokenType + " " + it.accessToken } ?: ""
  }

  override fun isTokenValid(): Boolean {
    return isAccessTokenValid
  }

  override fun requestAccessToken(callback: JWTManagerCallback) {
    SCLog.d("JWTWrapperCallback", "requestAccessToken")
    // Replaces any earlier callback, so an earlier caller whose request is still running is not
    // notified.
    this.callback = callback
    if (isRefreshTokenValid) {
      requestNewAccessTokenByRefreshToken()
    } else {
      requestNewAccessTokenBySecret()
    }
  }

  private fun isTokenValid(secondsTillExpire: Long): Boolean {
    val now = Date.now() / 1000
    val tokenReceived = requestTimeStamp
    // Keeps a 60-second margin: sent at 1000 with 300 seconds to expiry, the token counts as valid
    // while now < 1240.
    val expiresWithTolerance = secondsTillExpire - 60
    return now < tokenReceived + expiresWithTolerance
  }

  companion object {
    private const val TAG = "JWTManagerImpl"
  }
}
