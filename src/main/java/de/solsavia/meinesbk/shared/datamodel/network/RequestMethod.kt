package de.solsavia.meinesbk.shared.datamodel.network

/**
 * HTTP methods of the request managers. The FORM_SUBMIT ones send their params as
 * application/x-www-form-urlencoded fields.
 */
enum class RequestMethod {
    GET,
    POST,
    PUT,
    FORM_SUBMIT_POST,
    FORM_SUBMIT_GET
}
