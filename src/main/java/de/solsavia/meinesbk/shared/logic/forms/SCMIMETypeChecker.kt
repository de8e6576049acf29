package de.solsavia.meinesbk.shared.logic.forms

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMIMEType

/**
 * Finds the MIME type of a file from its first bytes.
 */
interface SCMIMETypeChecker {
    fun getMimeTypeForBytesOfFile(bytes: ByteArray): SCMIMEType?
}
