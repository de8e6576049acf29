/*
 * Declares the hooks a form handler calls on its screen, and each passes the handler itself. The
 * page hooks name the identifier of the page to show. The receipt preview may receive null instead
 * of a response.
 */
package de.solsavia.meinesbk.shared.logic.forms.handler

import de.solsavia.meinesbk.shared.datamodel.forms.request.SCAPIFormReceiptRequestResponse

/**
 * What the form handler asks the screen to show.
 */
interface SCFormHandlerCallback {
    fun formHandlerCanNotShowPage(formHandler: SCFormHandler, formUrl: String)

    fun formHandlerShowInitialPage(formHandler: SCFormHandler, willDisplayPageForIdentifier: String)

    fun formHandlerShowLoading(formHandler: SCFormHandler, visible: Boolean)

    fun formHandlerShowNextPage(formHandler: SCFormHandler, willDisplayPageForIdentifier: String)

    fun formHandlerShowReceiptPreview(formHandler: SCFormHandler, formReceiptRequestResponse: SCAPIFormReceiptRequestResponse?)

    fun formHandlerShowUpload(formHandler: SCFormHandler)
}
