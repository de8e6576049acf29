/*
 * Loads a form by id and guides the user through it: its input pages, an optional summary page and
 * a final upload step. A request for an id goes to the request manager, which answers through
 * receivedForm. The factory then builds the view form, its dependencies, validators and HTML
 * heights, and reports back through onFinishedCalculation, which shows the first input page. After
 * that, pageWillContinue validates the page and calls displayNextPage, which moves
 * currentPageIdentifier forward and tells the callback which page, summary or upload to show. All
 * page queries read the shared form field, so they log an error and return defaults until a form
 * has been received.
 */
package de.solsavia.meinesbk.shared.logic.forms.handler

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIForm
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElement
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormInputViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.request.SCAPIFormReceiptRequestResponse
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCForm
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormInputPage
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormPage
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormSummaryPage
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormSummaryPageEntry
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormUploadConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfigurationButtonText
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageProgress
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.factory.SCFormFactory
import de.solsavia.meinesbk.shared.logic.forms.factory.SCFormFactoryHtmlHeightCallback
import de.solsavia.meinesbk.shared.network.forms.request.SCFormRequestManager
import de.solsavia.meinesbk.shared.network.forms.request.SCFormRequestManagerAPIFormCallback
import de.solsavia.meinesbk.shared.network.forms.request.SCFormRequestManagerReceiptCallback
import de.solsavia.meinesbk.shared.network.forms.upload.SCFormUploadManager
import de.solsavia.meinesbk.shared.network.forms.upload.SCFormUploadManagerCallback
import de.solsavia.meinesbk.shared.network.forms.validator.SCFormPageValidationManager
import de.solsavia.meinesbk.shared.network.forms.validator.SCFormPageValidationManagerCallback

/**
 * Implements the request-manager and factory callback interfaces, so the asynchronous results of
 * its own requests come back into this same instance.
 */
class SCFormHandlerImpl(
    private val callback: SCFormHandlerCallback,
    private val requestManager: SCFormRequestManager,
    private val formUploadManager: SCFormUploadManager,
    private val validationManager: SCFormPageValidationManager,
    private val formFactory: SCFormFactory
) : SCFormHandler, SCFormRequestManagerAPIFormCallback, SCFormRequestManagerReceiptCallback, SCFormFactoryHtmlHeightCallback {

    companion object {
        private const val TAG = "SCFormViewHandlerImpl"
        private const val ERROR_MESSAGE_NO_INPUT_PAGE = "Form has no input pages"
        private const val ERROR_MESSAGE_FORM_NOT_INITIALIZED = "Form not initialized"
        private const val ERROR_MESSAGE_NO_PAGE_FOR_ID = "Form has no page for identifier"
        /**
         * Metadata entry names read by uploadConfigurationForForm to build the upload
         * configuration.
         */
        private const val VALUE_JSON_HIDDEN_FORM_SIGN = "FormularKennung"
        private const val VALUE_JSON_HIDDEN_FORM_ID = "FormularID"
    }

    /**
     * Null until receivedForm stores a factory result, and set back to null by reset; a failed
     * createForm also stores null here.
     */
    private var form: SCForm? = null
    /**
     * Set by displayFormForId and cleared only once onFinishedCalculation shows a first page, so
     * it stays set while a request is pending and after a request fails.
     */
    private var requestedFormId: String? = null
    private var requestedFormUrl: String? = null
    /**
     * Empty means no current page: before the first page is shown, and after the upload step is
     * reached.
     */
    private var currentPageIdentifier: String = ""

    override fun getRequestedFormId(): String? {
        return requestedFormId
    }

    override fun getRequestedFormUrl(): String? {
        return requestedFormUrl
    }

    /**
     * requestedFormId is left as it is, so the repeated-id guard in displayFormForId still applies
     * after a reset.
     */
    override fun reset() {
        SCLog.d(TAG, "reset:")
        requestedFormUrl = null
        currentPageIdentifier = ""
        form = null
    }

    override fun displayFormForId(id: String, url: String) {
        SCLog.d(TAG, "displayFormForId: $id")
        // requestedFormId is still non-null only if the last request for this id never reached its
        // first page, so the same id is refused and the callback gets the URL instead.
        if ((requestedFormId == id) && (requestedFormId != null)) {
            SCLog.d(TAG, "displayFormForId: form with same id failed at last request")
            callback.formHandlerCanNotShowPage(this, url)
            return
        }
        requestedFormId = id
        requestedFormUrl = url

        // The loading indicator stays on until onFinishedCalculation or formProcessingFailed turns
        // it off.
        callback.formHandlerShowLoading(this, true)
        requestManager.requestFormForID(id, this)
    }

    override fun reloadForm() {
        SCLog.d(TAG, "reloadForm:")
        val currentForm = form
        if (currentForm != null) {
            callback.formHandlerShowLoading(this, true)
            // The form is requested again using its name as the id, and the answer goes through
            // receivedForm like a first load.
            requestManager.requestFormForID(currentForm.name, this)
        } else {
            SCLog.e(TAG, "reloadForm: $ERROR_MESSAGE_FORM_NOT_INITIALIZED")
        }
    }

    override fun downloadReceipt(receiptId: String) {
        SCLog.d(TAG, "downloadReceipt:")
        callback.formHandlerShowLoading(this, true)
        requestManager.requestReceipt(receiptId, this)
    }

    override fun cancelFormUpload() {
        SCLog.d(TAG, "cancelFormUpload:")
        formUploadManager.cancelUpload()
    }

    /**
     * With no form loaded, the caller's callback is told at once that the upload failed, and the
     * upload manager is not called.
     */
    override fun startFormUpload(uploadCallback: SCFormUploadManagerCallback) {
        SCLog.d(TAG, "startFormUpload:")
        val currentForm = form
        if (currentForm != null) {
            formUploadManager.startUpload(currentForm, uploadCallback)
        } else {
            uploadCallback.uploadManagerUploadFailed()
        }
    }

    override fun pageConfigurationForIdentifier(identifier: String): SCFormViewPageConfiguration {
        SCLog.d(TAG, "pageConfigurationForIdentifier:")
        val pagePosition = pagePositionForIdentifier(identifier)
        val pageCount = pageCount()
        // Positions are 1-based, and pageCount includes the summary and upload steps, so pageCount
        // - 1 is the last page before upload. For example, 3 input pages plus a summary give
        // pageCount 5, and the summary at position 4 gets SEND. Without a summary, pageCount is 4
        // and the third input page gets SEND.
        val rightButtonText: SCFormViewPageConfigurationButtonText = if (pagePosition == pageCount - 1) {
            SCFormViewPageConfigurationButtonText.SEND
        } else {
            SCFormViewPageConfigurationButtonText.NEXT
        }

        // The first page has no left button. An unknown identifier gives position -1 and so
        // PREVIOUS. With no form, the position is -1 and pageCount is 0, so the right button
        // becomes SEND.
        val leftButtonText: SCFormViewPageConfigurationButtonText = if (pagePosition == 1) {
            SCFormViewPageConfigurationButtonText.NONE
        } else {
            SCFormViewPageConfigurationButtonText.PREVIOUS
        }

        return SCFormViewPageConfiguration(rightButtonText, leftButtonText)
    }

    override fun pageProgressForIdentifier(identifier: String): SCFormViewPageProgress {
        SCLog.d(TAG, "pageProgressForIdentifier:")
        val pagePosition = pagePositionForIdentifier(identifier)
        val pageCount = pageCount()

        return SCFormViewPageProgress(pagePosition, pageCount)
    }

    override fun pageProgressForUpload(): SCFormViewPageProgress {
        SCLog.d(TAG, "pageProgressForUpload:")
        val pageCount = pageCount()

        // The upload step is reported as the last position, for example 5 of 5.
        return SCFormViewPageProgress(pageCount, pageCount)
    }

    override fun uploadConfigurationForForm(): SCFormUploadConfiguration? {
        SCLog.d(TAG, "uploadConfigurationForForm:")
        val form = form
        if (form != null) {
            form.let {
                // Empty metadata returns null, the same as having no form.
                if (it.metadata.isNotEmpty()) {
                    // These defaults are kept when an entry is missing, and a later duplicate
                    // entry overwrites an earlier one.
                    var signId = ""
                    var signKey = 0
                    it.metadata.forEach { data ->
                        when (data.name) {
                            VALUE_JSON_HIDDEN_FORM_ID -> {
                                val idNumber = data.value.toIntOrNull()
                                if (idNumber != null) {
                                    signKey = idNumber
                                } else {
                                    // a non-numeric id counts as 0
                                    signKey = 0
                                }
                            }
                            VALUE_JSON_HIDDEN_FORM_SIGN -> {
                                signId = data.value
                            }
                        }
                    }

                    return SCFormUploadConfiguration(signId, signKey)
                }
            }
        } else {
            SCLog.e(TAG, "uploadConfigurationForForm: $ERROR_MESSAGE_FORM_NOT_INITIALIZED")
        }

        return null
    }

    override fun pageForIdentifier(identifier: String): SCFormPage? {
        SCLog.d(TAG, "pageForIdentifier: $identifier")
        val form = this.form
        if (form != null) {
            // Input pages are searched first, then the summary page.
            var pagePosition = form.inputPages.indexOfFirst { it.identifier == identifier }
            return if ((pagePosition != -1) && (pagePosition <= form.inputPages.lastIndex)) {
                form.inputPages[pagePosition]
            } else {
                if ((form.summaryPage != null) && (identifier == form.summaryPage?.identifier)) {
                    form.summaryPage
                } else {
                    // An unknown identifier throws, while null is returned only when no form is
                    // loaded.
                    throw IllegalArgumentException("Page for identifier not found")
                }
            }
        }
        SCLog.e(TAG, "pageForIdentifier: $ERROR_MESSAGE_FORM_NOT_INITIALIZED")
        return null
    }

    override fun setCurrentPageForIdentifier(identifier: String) {
        SCLog.d(TAG, "setCurrentPageFor: $identifier")
        val formLocal = form
        if (formLocal != null) {
            // The identifier is accepted only if it names an input page or the summary page.
            // Otherwise the current page stays unchanged.
            if (formLocal.inputPages.firstOrNull { it.identifier == identifier } != null) {
                currentPageIdentifier = identifier
            } else if (formLocal.summaryPage?.identifier == identifier) {
                currentPageIdentifier = identifier
            }

            // After the update, a mismatch can only mean the identifier was not found.
            if (currentPageIdentifier != identifier) {
                SCLog.e(TAG, "setCurrentPageFor: $ERROR_MESSAGE_NO_PAGE_FOR_ID")
            }
        } else {
            SCLog.e(TAG, "setCurrentPageFor: $ERROR_MESSAGE_FORM_NOT_INITIALIZED")
        }
    }

    override fun pageWillContinue(processedPage: SCFormPage, validationManagerCallback: SCFormPageValidationManagerCallback) {
        SCLog.d(TAG, "pageWillContinue: ")

        // Only input pages are validated online. The caller hears the result first, and the form
        // moves on only on success, so a failed validation keeps the current page.
        if (processedPage is SCFormInputPage) {
            validationManager.validatePageOnline(processedPage,
                object : SCFormPageValidationManagerCallback {
                    override fun validationSucceeded() {
                        validationManagerCallback.validationSucceeded()
                        displayNextPage(processedPage)
                    }

                    override fun validationFailed(data: SCFormViewData?) {
                        validationManagerCallback.validationFailed(data)
                    }
                }
            )
        } else {
            validationManagerCallback.validationSucceeded()
            displayNextPage(processedPage)
        }
    }

    /**
     * Called by the factory after createFormViewHtmlHeight has finished, and this is the end of a
     * successful load.
     */
    override fun onFinishedCalculation() {
        SCLog.d(TAG, "onFinishedCalculation:")
        callback.formHandlerShowLoading(this, false)

        val currentForm = form
        if (currentForm != null) {
            val firstPage = currentForm.inputPages.firstOrNull()
            if (firstPage != null) {
                currentPageIdentifier = firstPage.identifier
                // Clearing the id lets the same form be requested again later through
                // displayFormForId.
                requestedFormId = null

                callback.formHandlerShowInitialPage(this, firstPage.identifier)
            } else {
                SCLog.e(TAG, "onFinishedCalculation: $ERROR_MESSAGE_NO_INPUT_PAGE")
                formProcessingFailed()
            }
        } else {
            SCLog.e(TAG, "onFinishedCalculation: $ERROR_MESSAGE_FORM_NOT_INITIALIZED")
            formProcessingFailed()
        }
    }

    /**
     * receivedForm must run the factory steps in this order. The last step passes this as the
     * callback, which leads to onFinishedCalculation.
     */
    override fun receivedForm(form: SCAPIForm?) {
        SCLog.d(TAG, "receivedForm:")
        if (form != null) {
            callback.formHandlerShowLoading(this, true)
            val localForm = this.formFactory.createForm(form)
            // The result is stored before the null check, so a failed createForm also clears any
            // previously loaded form.
            this.form = localForm
            if (localForm != null) {
                this.formFactory.createFormViewDependencies(localForm)
                this.formFactory.createFormViewValidators(localForm)
                this.formFactory.createFormViewHtmlHeight(localForm, this)
            } else {
                SCLog.e(TAG, "receivedForm, $ERROR_MESSAGE_FORM_NOT_INITIALIZED")
                formProcessingFailed()
            }
        } else {
            SCLog.e(TAG, "receivedForm: can't request api form for id: $requestedFormId")
            formProcessingFailed()
        }
    }

    /**
     * The response may be null, and it is passed to the callback unchanged after loading is turned
     * off.
     */
    override fun receiveReceipt(response: SCAPIFormReceiptRequestResponse?) {
        SCLog.d(TAG, "receiveReceipt:")
        callback.formHandlerShowLoading(this, false)
        callback.formHandlerShowReceiptPreview(this, response)
    }

    /**
     * Counts the input pages, plus 1 for a summary page and 1 for the upload step. For example, 3
     * inputs and a summary give 5. With no form it returns 0.
     */
    private fun pageCount(): Int {
        SCLog.d(TAG, "pageCount:")
        val form = this.form
        if (form != null) {
            var count = 0
            count += form.inputPages.count()

            if (form.summaryPage != null) {
                count++
            }

            //add page for upload
            count++

            return count
        } else {
            SCLog.e(TAG, "pageCount: $ERROR_MESSAGE_FORM_NOT_INITIALIZED")
        }

        return 0
    }

    /**
     * Returns a 1-based position: input pages give index + 1, the summary page gives inputCount +
     * 1, and an unknown identifier or missing form gives -1.
     */
    private fun pagePositionForIdentifier(identifier: String) : Int {
        SCLog.d(TAG, "pagePositionForIdentifier: $identifier")
        val currentForm = form
        if (currentForm != null) {
            return currentForm.inputPages.indexOfFirst { it.identifier == identifier }.let { index ->
                if (index == -1) {
                    if ((currentForm.summaryPage?.identifier == identifier)) {
                        currentForm.inputPages.count() + 1
                    } else {
                        -1
                    }
                } else {
                    index + 1
                }
            }
        }
        SCLog.e(TAG, "pagePositionForIdentifier: $ERROR_MESSAGE_FORM_NOT_INITIALIZED")
        return -1
    }

    private fun displayNextPage(page: SCFormPage) {
        SCLog.d(TAG, "displayNextPage:")
        val currentForm = this.form
        if (currentForm != null) {
            // With a blank identifier there is no page to move on from, so nothing is shown.
            if (currentPageIdentifier.isNotBlank()) {
                val currentPageIndex = currentForm.inputPages.indexOfFirst { it.identifier == currentPageIdentifier }
                if (currentPageIndex != -1) {
                    // The validated page replaces the stored entry at the current index. The cast
                    // relies on inputPages being mutable at runtime.
                    if (page is SCFormInputPage) {
                        (currentForm.inputPages as MutableList)[currentPageIndex] = page
                    }
                }

                // When the current page is the summary, the index is -1 and this gives 0, which is
                // why the check below also tests for -1.
                val newPageIndex = currentPageIndex + 1
                val nextPage: SCFormPage?
                if ((currentPageIndex != -1) && (newPageIndex <= currentForm.inputPages.lastIndex)) {
                    nextPage = currentForm.inputPages[newPageIndex]

                    currentPageIdentifier = nextPage.identifier
                    this.callback.formHandlerShowNextPage(this, nextPage.identifier)
                } else {
                    // After the last input page the summary is shown if there is one. From the
                    // summary itself, the form moves on to upload.
                    if (currentForm.summaryPage != null) {
                        if (currentPageIdentifier == currentForm.summaryPage?.identifier) {
                            nextPage = null

                            // Clearing the identifier marks the upload step, and further
                            // displayNextPage calls then only log an error.
                            currentPageIdentifier = ""
                            this.callback.formHandlerShowUpload(this)
                        } else {
                            nextPage = currentForm.summaryPage

                            currentPageIdentifier = nextPage?.identifier!!
                            // The summary contents are rebuilt each time it is entered, so it
                            // shows the latest values from the input pages.
                            createSummaryPage(currentForm.inputPages, currentForm.summaryPage!!)
                            this.callback.formHandlerShowNextPage(this, nextPage.identifier)
                        }
                    } else {
                        nextPage = null

                        currentPageIdentifier = ""
                        this.callback.formHandlerShowUpload(this)
                    }
                }
            } else {
                SCLog.e(TAG, "displayNextPage: $ERROR_MESSAGE_NO_PAGE_FOR_ID")
            }
        } else {
            SCLog.e(TAG, "displayNextPage: $ERROR_MESSAGE_FORM_NOT_INITIALIZED")
        }
    }

    /**
     * Collects the visible input values that are not blank, grouped by page title. Pages with no
     * such value are left out, and the result replaces the summary page's previous data.
     */
    private fun createSummaryPage(inputPages: List<SCFormInputPage>, summaryPage: SCFormSummaryPage) {
        SCLog.d(TAG, "createSummaryPage:")
        val resultList = ArrayList<SCFormSummaryPageEntry>()
        inputPages.forEach { inputPage ->
            val pageViewData = ArrayList<SCFormViewData>()

            inputPage.viewData.forEach { viewData ->
                if (viewData.isVisible && (viewData is SCFormInputViewData) && (viewData.element is SCAPIFormInputElement) && viewData.value.isNotBlank()) {
                    pageViewData.add(viewData)
                }
            }

            if (pageViewData.isNotEmpty()) {
                SCFormSummaryPageEntry(inputPage.pageTitle, pageViewData.toList()).let {
                    resultList.add(it)
                }
            }
        }

        summaryPage.allFormViewData = resultList.toList()
    }

    /**
     * Hides loading and gives the requested URL to the callback, or an empty string if there is
     * none. requestedFormId stays set, so a retry with the same id is refused.
     */
    private fun formProcessingFailed() {
        this.callback.formHandlerShowLoading(this, false)
        this.callback.formHandlerCanNotShowPage(this, requestedFormUrl ?: "")
    }
}
