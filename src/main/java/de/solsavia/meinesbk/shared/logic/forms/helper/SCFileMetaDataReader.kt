package de.solsavia.meinesbk.shared.logic.forms.helper

/**
 * Looks into the text of a PDF file for an encryption dictionary or a digital signature.
 */
class SCFileMetaDataReader {

    /**
     * A PDF is encrypted when its trailer refers to an /Encrypt dictionary.
     */
    fun itemIsEncrypted(file: String): Boolean {
        return ENCRYPT.containsMatchIn(file)
    }

    /**
     * A PDF is signed when it holds a signature field or value: a /ByteRange entry, a /Sig
     * dictionary or an adbe.pkcs7 sub filter.
     */
    fun itemIsSigned(file: String): Boolean {
        return BYTE_RANGE.containsMatchIn(file) ||
                SIGNATURE.containsMatchIn(file) ||
                file.contains(PKCS7, ignoreCase = true)
    }

    companion object {
        private val ENCRYPT = "/Encrypt\\b".toRegex()
        private val BYTE_RANGE = "/ByteRange\\s*\\[".toRegex()
        private val SIGNATURE = "/(Type|FT)\\s*/Sig\\b".toRegex()
        private const val PKCS7 = "adbe.pkcs7"
    }
}
