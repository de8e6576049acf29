/*
 * Decides whether a URL belongs to the app by stripping the scheme from it and from the
 * environment's base URL, then requiring a case-insensitive prefix match.
 */
package de.solsavia.meinesbk.shared.logic.universallink

import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

class SCUrlCheckerImpl(
    private val backendConfiguration: SCBackendConfiguration
): SCUrlChecker {

    override fun isAppInternalUrl(url: String): Boolean {
        val base = withoutScheme(backendConfiguration.meineSbkUrlForEnvironment()).trimEnd('/')
        // An empty base makes every URL count as internal.
        if (base.isEmpty()) {
            return true
        }
        val target = withoutScheme(url)
        if (!target.startsWith(base, ignoreCase = true)) {
            return false
        }
        // For base a.de, both a.de and a.de/x match, but a.dex does not, because the next
        // character must be /, ? or #.
        return target.length == base.length || target[base.length] in "/?#"
    }

    private fun withoutScheme(value: String): String {
        val index = value.indexOf("://")
        if (index <= 0) {
            return value
        }
        val scheme = value.substring(0, index)
        // The text before :// counts as a scheme only if it uses letters, digits, +, - or .;
        // otherwise the value is left unchanged.
        return if (scheme.all { it.isLetterOrDigit() || it == '+' || it == '-' || it == '.' }) {
            value.substring(index + 3)
        } else {
            value
        }
    }
}
