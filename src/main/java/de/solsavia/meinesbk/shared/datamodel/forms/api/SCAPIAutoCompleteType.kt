package de.solsavia.meinesbk.shared.datamodel.forms.api

/**
 * The HTML autocomplete tokens a form input can carry.
 */
enum class SCAPIAutoCompleteType(val value: String) {
    TEL("tel"),
    EMAIL("email"),
    NAME("name"),
    GIVEN_NAME("given-name"),
    FAMILY_NAME("family-name"),
    POSTAL_CODE("postal-code"),
    STREET_ADDRESS("street-address"),
    CITY("address-level2"),
    BDAY("bday"),
    URL("url")
    ;

    companion object {
        /**
         * Matches the token case-insensitively; unknown tokens return null.
         */
        fun findBy(value: String): SCAPIAutoCompleteType? =
            values().firstOrNull { it.value.equals(value.trim(), ignoreCase = true) }
    }
}
