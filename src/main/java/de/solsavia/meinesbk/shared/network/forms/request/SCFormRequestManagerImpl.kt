/*
 * Fetches form definitions and form receipts from the forms service on the API backend, both by
 * POST through the authorized request manager. Each method builds its URL from the environment's
 * API base, the forms service path and an endpoint path, then packs the user's session values into
 * a parameter object. It reports the outcome asynchronously through its callback. Failures of
 * either kind reach the caller as a null result rather than an exception.
 */
package de.solsavia.meinesbk.shared.network.forms.request

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.forms.request.APIFormReceiptRequestParameter
import de.solsavia.meinesbk.shared.datamodel.forms.request.APIFormRequestParameter
import de.solsavia.meinesbk.shared.datamodel.forms.request.SCAPIFormReceiptRequestResponse
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.parser.SCFormParser
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

internal class SCFormRequestManagerImpl(
    private val parser: SCFormParser,
    private val requestManager: SCAuthorizedRequestManager,
    private val backendConfiguration: SCBackendConfiguration,
    private val language: SCLanguageCode,
    private val userManager: SCUserManager,
) : SCFormRequestManager {
    companion object {
        private const val TAG = "SCFormRequestManagerImpl"
    }

    /**
     * When there is no user data, the session fields fall back to empty strings, so the form
     * request is still sent without a logged-in user. The language goes out as the enum constant's
     * name in lower case.
     */
    override fun requestFormForID(id: String, callback: SCFormRequestManagerAPIFormCallback) {
        val url = backendConfiguration.run {
            Url("${apiUrlForEnvironment()}${SCBackendAddress.ADDRESS_FORMS_SERVICE.value}${SCBackendAddress.ADDRESS_FORMS_GET.value}")
        }
        val parameters = APIFormRequestParameter(
            formName = id,
            serverSession = userManager.userData?.serverSession ?: "",
            userSession = userManager.userData?.userSession ?: "",
            sessionPersistence = userManager.userData?.sessionPersistence ?: "",
            language = language.name.toLowerCase()
        )

        SCLog.d(TAG, "requestFormForID: $url")

        requestManager.doRequest(
            url,
            RequestMethod.POST,
            null,
            object : SCRequestCallback {
                override fun shouldLogError(throwable: Throwable) = true

                // A transport error is logged at error level and reaches the caller as a null
                // form.
                override fun onError(throwable: Throwable) {
                    SCLog.e(TAG, "requestFormForID#onError:", throwable)
                    callback.receivedForm(null)
                }

                override fun onResponse(response: String) {
                    SCLog.d(TAG, "requestFormForID#onResponse: $response")
                    // The injected parser turns the raw response body into a form, and its result
                    // is handed to the caller unchanged.
                    val form = parser.parse(response)
                    callback.receivedForm(form)
                }
            },
            parameters
        )
    }

    override fun requestReceipt(receiptId: String, callback: SCFormRequestManagerReceiptCallback) {
        val url = backendConfiguration.run {
            Url("${apiUrlForEnvironment()}${SCBackendAddress.ADDRESS_FORMS_SERVICE.value}${SCBackendAddress.ADDRESS_FORMS_RECEIPT.value}")
        }
        // The user data is read once into a local, so the null check and the three session reads
        // below see the same value and the compiler can smart-cast it.
        val userData = userManager.userData

        // Unlike requestFormForID, a receipt is never requested without user data. The callback
        // gets null at once and no network call is made.
        if (userData == null) {
            SCLog.e(TAG, "requestReceipt: userManager provides no user data")
            callback.receiveReceipt(null)
            return
        }

        val parameters = APIFormReceiptRequestParameter(
            receiptId = receiptId,
            serverSession = userData.serverSession,
            userSession = userData.userSession,
            sessionPersistence = userData.sessionPersistence
        )

        requestManager.doRequest(
            url,
            RequestMethod.POST,
            null,
            object : SCRequestCallback {
                override fun shouldLogError(throwable: Throwable) = true

                override fun onError(throwable: Throwable) {
                    SCLog.d(TAG, "requestReceipt#onError:", throwable)
                    callback.receiveReceipt(null)
                }

                override fun onResponse(response: String) {
                    SCLog.d(TAG, "requestReceipt#onResponse: $response")

                    // A body that does not decode as SCAPIFormReceiptRequestResponse is routed
                    // through onError, so the caller gets null exactly once. The return keeps
                    // receiveReceipt from being called a second time.
                    val result = try {
                        SCJson.decodeFromString(SCAPIFormReceiptRequestResponse.serializer(), response)
                    } catch (e: Exception) {
                        onError(e)
                        return
                    }
                    callback.receiveReceipt(result)
                }
            },
            parameters
        )
    }
}
