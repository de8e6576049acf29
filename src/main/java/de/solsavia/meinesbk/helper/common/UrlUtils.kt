/*
 * Decides whether a URL belongs to the configured backend and builds a breadcrumb-like list of
 * nested paths for a backend URL. Both operations compare against the environment URL from
 * SCBackendConfiguration.
 */
package de.solsavia.meinesbk.helper.common

import android.webkit.URLUtil
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import java.util.Locale

object UrlUtils {

    fun buildLocalizedPaths(
        backendConfiguration: SCBackendConfiguration,
        urlManager: SCLocalizedUrlManager,
        url: String?
    ): List<String?>? {
        // A null URL yields an empty list, not a list holding only the start page.
        if (url == null) {
            return emptyList<String>()
        }

        val basePath = backendConfiguration.meineSbkUrlForEnvironment()
        val startPath = urlManager.startPageUrl

        val relativePath = url.removePrefix(basePath)
        val processedPaths = relativePath.split("/").filter { it.isNotBlank() }

        // The path list always starts with the start page. With default language "de" and relative
        // path "de/a/b", the language segment only prefixes the running path, giving [start,
        // "/de/a/", "/de/a/b/"].
        var runningPath = "/"
        val returnPaths = mutableListOf(startPath)
        processedPaths.forEach { path ->
            val suffix = path + "/"

            if (path == Locale.getDefault().language) {
                runningPath += suffix
            } else if (startPath != "/$suffix") {
                runningPath += suffix
                returnPaths.add(runningPath)
            }
        }
        return returnPaths.toList()
    }

    fun isInternalUrl(url: String, backendConfiguration: SCBackendConfiguration) =
        URLUtil.isNetworkUrl(url) && startsWithBase(url, backendConfiguration.meineSbkUrlForEnvironment())

    /**
     * The prefix match ignores case. The extra boundary check stops a base ending in "/app" from
     * matching a URL ending in "/appx", because the next character must be '/', '?' or '#'.
     */
    private fun startsWithBase(url: String, base: String): Boolean {
        if (!url.startsWith(base, ignoreCase = true)) return false
        if (base.endsWith("/") || url.length == base.length) return true
        return url[base.length] in "/?#"
    }
}
