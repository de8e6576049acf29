/*
 * Bundles one API call as an immutable value: URL, request method, optional params and body,
 * headers defaulting to empty, and a required callback.
 */
package de.solsavia.meinesbk.shared.datamodel.common

import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback
import io.ktor.http.Url

data class SCAPIRequest(
    val url: Url,
    val requestMethod: RequestMethod,
    val params: Map<String, String>? = null,
    val data: Any? = null,
    val headers: Map<String, String> = emptyMap(),
    val callback: SCRequestCallback
)
