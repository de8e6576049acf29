/*
 * Maps each supported MIME type to its exact string value.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

/**
 * Supported MIME types
 */
enum class SCMIMEType(val value: String) {
    PDF("application/pdf"),
    PNG("image/png"),
    JPEG("image/jpeg")
    ;

    companion object {
        /**
         * Linear scan with case-sensitive exact match, so an unknown string such as "image/gif"
         * returns null.
         */
        fun fromValue(findValue: String): SCMIMEType? {
            for (type in values()) {
                if (type.value == findValue) {
                    return type
                }
            }


            return null
        }
    }

}
