package de.solsavia.meinesbk.shared.exception

import android.webkit.WebResourceError
import android.webkit.WebResourceResponse

/**
 * A failed web view load, logged with the path, the status or error code and the reason.
 */
class WebResourceException(message: String) : Exception(message) {

    constructor(path: String?, error: WebResourceError?) :
        this("path: $path, error code: ${error?.errorCode}, description: ${error?.description}")

    constructor(path: String?, response: WebResourceResponse?) :
        this("path: $path, status code: ${response?.statusCode}, reason: ${response?.reasonPhrase}")

    constructor(url: String?, errorCode: Int, description: String?) :
        this("path: $url, error code: $errorCode, description: $description")
}
