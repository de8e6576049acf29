/*
 * Decides whether a URL is handled by the app itself.
 */
package de.solsavia.meinesbk.shared.logic.universallink

interface SCUrlChecker {
    fun isAppInternalUrl(url: String): Boolean
}
