/*
 * Wraps an Android Uri parsed from a string and rewrites a leading "http:" to "https:". Its
 * accessors return "" where Uri would return null.
 */
package de.solsavia.meinesbk.shared.network.common

import android.net.Uri

import java.util.HashMap

class URL(url: String) {
    private val uri: Uri = Uri.parse(
        if (url.startsWith("http:")) {
            url.replaceFirst("http:","https:")
        } else {
            url
        }
    )

    fun absoluteString(): String {
        return uri.toString()
    }

    fun host(): String {
        return uri.host ?: ""
    }

    fun isEmpty(): Boolean {
        // True when there is no query and the path is either empty or "/".
        return params().isEmpty() && (path().isEmpty() || path() == "/")
    }

    fun params(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        // getQueryParameter returns the first value for each name, so a repeated name yields a
        // single entry.
        uri.queryParameterNames.forEach {
            map[it] = uri.getQueryParameter(it)
        }
        return map
    }

    fun path(): String {
        return uri.path ?: ""
    }

    fun scheme(): String {
        return uri.scheme ?: ""
    }
}
