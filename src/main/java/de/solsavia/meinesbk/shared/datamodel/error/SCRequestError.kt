package de.solsavia.meinesbk.shared.datamodel.error

import io.ktor.client.features.ResponseException

/**
 * Enum class for SCRequest error
 */
enum class SCRequestError {
    INTERNET_ERROR,
    SERVER_ERROR;

    companion object {
        /**
         * Parses status code to readable SCRequestError
         */
        fun parse(responseCode: ResponseException): SCRequestError {
            // Status 500 and above maps to SERVER_ERROR; every lower status, 4xx included, falls
            // to INTERNET_ERROR.
            return if (responseCode.response.status.value >= 500) {
                SERVER_ERROR
            } else {
                INTERNET_ERROR
            }
        }
    }
}
