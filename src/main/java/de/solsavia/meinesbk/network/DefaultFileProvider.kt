/*
 * Exposes app files through FileProvider under the authority string held in its companion.
 */
package de.solsavia.meinesbk.network

import androidx.core.content.FileProvider

class DefaultFileProvider : FileProvider() {
    companion object {
        val AUTHORITY = "de.solsavia.meinesbk.fileprovider"
    }
}
