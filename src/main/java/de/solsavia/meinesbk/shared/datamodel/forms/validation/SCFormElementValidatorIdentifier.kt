package de.solsavia.meinesbk.shared.datamodel.forms.validation

/**
 * The identifiers of all available form element validators
 */
enum class SCFormElementValidatorIdentifier(val value: String) {

    //List of all general supported validations
    NOT_EMPTY("NotEmpty"),

    ZIP("Zip"),

    WORKING_DAY("WorkingDay"),

    CALLBACK_DAY("CallbackDay"),

    BIRTHDAY("Birthday"),

    DATE("Date"),

    MONTH_AND_YEAR("MonthYear"),

    URL("Url"),

    NUMERIC("Numeric"),

    //List of exclusive business validations
    TELEPHONE("TelephoneNumber"),

    MMS_TELEPHONE("TelephoneNumberSBKAPI"),

    IBAN("Iban"),

    MMS_IBAN("BankDetailsMMS"),

    EMAIL("EmailAddress"),

    STRING_LENGTH("StringLength"),

    INTEGER("Integer"),

    FILE_SIZE("FileSize"),

    PENSION_INSURANCE_NUMBER("PensionInsuranceNumber"),

    //List of exclusive backend validations
    NEXT_POSSIBLE_HOUR("NextPossibleHour"),

    /**
     * from() matches this string exactly as spelled, so changing it stops lookups of that
     * identifier.
     */
    GREATER_THAN_TIME("GreateThanTime"),
    ;

    companion object {
        /**
         * Returns null rather than a default for unknown identifiers; matching is exact and
         * case-sensitive.
         */
        fun from(findValue: String): SCFormElementValidatorIdentifier? {
            return values().firstOrNull { it.value == findValue }
        }
    }
}
