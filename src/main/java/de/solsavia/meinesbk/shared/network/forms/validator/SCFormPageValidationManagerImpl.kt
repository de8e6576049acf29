/*
 * Runs a page's online form validation one element at a time, sending one validator request at a
 * time and continuing only when that request's response comes back. validatePageOnline sets the
 * shared cursors (elementCounter, validatorCounter), the page and the callback, then calls
 * startValidation. startValidation either posts one request and returns, or reports the final
 * result. The onResponse and onError callbacks go through proceedResponse, which advances
 * validatorCounter and calls startValidation again. A decode failure, a transport error or a
 * missing view element aborts the run with validationFailed(null), while validator rejections are
 * collected and only the first one is reported when the page is done.
 */
package de.solsavia.meinesbk.shared.network.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidationResponse
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElement
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormElementValidatorIdentifier
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormInputPage
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

class SCFormPageValidationManagerImpl(
    private val requestManager: SCAuthorizedRequestManager,
    private val backendConfiguration: SCBackendConfiguration
) : SCFormPageValidationManager, SCRequestCallback {

    companion object {
        private const val TAG = "SCFormPageValidationManagerImpl"
    }

    /**
     * Index into inputPage.viewData of the element being validated; together with validatorCounter
     * it is the position the run resumes from after each response.
     */
    private var elementCounter = 0
    /**
     * Keeps only the first element whose response was not CODE_VALID, so later failures do not
     * overwrite it.
     */
    private var firstFailedElement: SCFormViewData? = null
    private var inputPage: SCFormInputPage? = null
    /**
     * Guards validatePageOnline so a second call during a run is ignored instead of resetting the
     * cursors under a pending request.
     */
    private var isRunning = false
    private var validatorCallback: SCFormPageValidationManagerCallback? = null
    /**
     * Index into the current element's validatorConfiguration; it is reset to 0 whenever
     * elementCounter moves on.
     */
    private var validatorCounter = 0

    private val parameterFactory: FormPageValidationParameterFactory = FormPageValidationParameterFactoryImpl()
    private val validationTranslator: FormPageValidationTranslator = FormPageValidationTranslatorImpl()

    private fun doRequest(url: String, payload: Any?) {
        requestManager.doRequest(
            Url(url),
            RequestMethod.POST,
            null,
            callback = this,
            body = payload
        )
    }

    private fun getValidationServiceUrl(): String =
        "${backendConfiguration.apiUrlForEnvironment()}${SCBackendAddress.ADDRESS_FORMS_VALIDATION_SERVICE.value}"

    /**
     * A null response or a missing element at elementCounter aborts the whole run, while a
     * non-valid code only marks the failure and lets validation continue with the element's next
     * validator.
     */
    private fun proceedResponse(response: SCAPIFormElementValidationResponse?) {
        if (response != null) {
            val code = SCFormOnlineValidationResult.from(response.code)
            // The response belongs to the element at elementCounter, because startValidation
            // returns right after sending a request without moving the cursor.
            val data = inputPage?.viewData?.getOrNull(elementCounter)
            if (data != null) {
                data.onPageValidationEnd(response)
                if (code != SCFormOnlineValidationResult.CODE_VALID && firstFailedElement == null) {
                    firstFailedElement = data
                }
                validatorCounter = validatorCounter + 1
                startValidation()
                return
            }
        }
        // isRunning is cleared before the callback, and release resets the cursors so the next
        // validatePageOnline starts clean.
        isRunning = false
        validatorCallback?.validationFailed(null)
        release()
    }

    private fun release() {
        elementCounter = 0
        inputPage = null
        validatorCounter = 0
        validatorCallback = null
        firstFailedElement = null
    }

    /**
     * Resumes at (elementCounter, validatorCounter), sends at most one request, and finishes the
     * run when viewData runs out.
     */
    private fun startValidation() {
        SCLog.d(TAG, "startValidation:")

        var data = inputPage?.viewData?.getOrNull(elementCounter)
        while (data != null) {
            val element = data.element
            // Elements without anything to validate online are skipped
            if (element !is SCAPIFormInputElement
                || !data.isVisible
                || data.isReadOnly
                || data.value.isBlank()
                || element.validatorConfiguration == null
            ) {
                // Skipped elements also reset validatorCounter, so the next element starts at its
                // first validator.
                validatorCounter = 0
                elementCounter = elementCounter + 1
                data = inputPage?.viewData?.getOrNull(elementCounter)
                continue
            }
            val validator = element.validatorConfiguration?.getOrNull(validatorCounter)
            if (validator != null) {
                val endpoint = validationTranslator.getEndpointFor(validator.identifier)
                // A blank endpoint from the translator means that validator has no online check,
                // so it is passed over without a request.
                if (endpoint.isNotBlank()) {
                    data.onPageValidationBegin()
                    validateElement(
                        element = parameterFactory.getParameterForData(data, validator),
                        endpoint = endpoint
                    )
                    return
                }
                // Blank endpoints for NOT_EMPTY and FILE_SIZE are expected and pass silently,
                // while any other identifier is logged as unknown before being skipped.
                if (validator.identifier != SCFormElementValidatorIdentifier.NOT_EMPTY.value
                    && validator.identifier != SCFormElementValidatorIdentifier.FILE_SIZE.value
                ) {
                    SCLog.e(
                        TAG,
                        "startValidation: element (${element.identifier}) has an unknown validator with identifier: ${validator.identifier}"
                    )
                }
                // Example: validators [A, B] where A has a blank endpoint and B has an endpoint;
                // counter 0 skips A, counter 1 sends B, and B's response moves the counter to 2,
                // which falls into the else branch.
                validatorCounter = validatorCounter + 1
                startValidation()
                return
            } else {
                // getOrNull returned null, so every validator of this element has been handled and
                // the cursor moves to the next element.
                validatorCounter = 0
                elementCounter = elementCounter + 1
                startValidation()
                return
            }
        }
        isRunning = false
        // Reached only after every element has been handled; one rejection anywhere makes the run
        // fail with that first element.
        firstFailedElement?.let { failedElement ->
            validatorCallback?.validationFailed(failedElement)
            release()
            return
        }

        validatorCallback?.validationSucceeded()
        release()
    }

    private fun validateElement(
        element: Any?,
        endpoint: String
    ) {
        SCLog.d(TAG, "validateElement: $element")
        doRequest(
            url = "${getValidationServiceUrl()}$endpoint",
            payload = element
        )
    }

    /**
     * Every transport error is reported for logging.
     */
    override fun shouldLogError(throwable: Throwable): Boolean = true

    override fun onError(throwable: Throwable) {
        proceedResponse(null)
    }

    override fun onResponse(response: String) {
        SCLog.d(TAG, "startValidation#onResponse: $response")
        // A body that does not decode as SCAPIFormElementValidationResponse is handled like a
        // transport error and ends the run through proceedResponse(null).
        val validationResponse = try {
            SCJson.decodeFromString(
                SCAPIFormElementValidationResponse.serializer(),
                response
            )
        } catch (e: Exception) {
            onError(e)
            return
        }
        proceedResponse(validationResponse)
    }

    override fun validatePageOnline(page: SCFormInputPage, callback: SCFormPageValidationManagerCallback) {
        SCLog.d(TAG, "validatePageOnline:")
        if (isRunning) {
            return
        }
        // Both cursors start at 0 so the walk begins at the page's first element and first
        // validator.
        elementCounter = 0
        inputPage = page
        validatorCounter = 0
        validatorCallback = callback
        isRunning = true
        startValidation()
    }

}
