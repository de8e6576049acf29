/*
 * Each constant's value holds the path text of one backend endpoint, website page or app screen,
 * grouped below by host. The enum has no logic of its own, so every URL is put together where a
 * constant is used.
 */
package de.solsavia.meinesbk.shared.network.common

/**
 * Paths of the backend endpoints and pages, appended to the base URLs of SCBackendConfiguration.
 * The ADDRESS_OFFLINE_* paths and ADDRESS_START are never requested: links with these paths open
 * the app's own screens.
 */
enum class SCBackendAddress(val value: String) {
    // API host
    ADDRESS_AUTH_TOKEN("/auth/token"),
    /**
     * This path has no trailing slash, and the OGS service paths begin with one, so /ogs-service
     * and /login join to /ogs-service/login.
     */
    ADDRESS_OGS_SERVICE("/ogs-service"),
    ADDRESS_FORMS_SERVICE("/forms-service"),
    ADDRESS_FORMS_GET("/get-form"),
    ADDRESS_FORMS_SET("/set-form"),
    ADDRESS_FORMS_RECEIPT("/receipt"),
    /**
     * This path ends with a slash, while the check names below start without one, so
     * /forms-validation/ and iban join to /forms-validation/iban.
     */
    ADDRESS_FORMS_VALIDATION_SERVICE("/forms-validation/"),
    ADDRESS_FORMS_VALIDATION_ZIP("zip"),
    ADDRESS_FORMS_VALIDATION_WORKING_DAY("working-day"),
    ADDRESS_FORMS_VALIDATION_CALLBACK_DAY("callback-day"),
    ADDRESS_FORMS_VALIDATION_BIRTHDAY("birthday"),
    ADDRESS_FORMS_VALIDATION_DATE("date"),
    ADDRESS_FORMS_VALIDATION_MONTH_AND_YEAR("month-year"),
    ADDRESS_FORMS_VALIDATION_URL("url"),
    ADDRESS_FORMS_VALIDATION_NUMERIC("numeric"),
    ADDRESS_FORMS_VALIDATION_TELEPHONE("telephone"),
    ADDRESS_FORMS_VALIDATION_TELEPHONE_SBK("telephone-sbk"),
    ADDRESS_FORMS_VALIDATION_IBAN("iban"),
    ADDRESS_FORMS_VALIDATION_IBAN_SBK("iban-sbk"),
    ADDRESS_FORMS_VALIDATION_EMAIL("email"),
    ADDRESS_FORMS_VALIDATION_STRING_LENGTH("string-length"),
    ADDRESS_FORMS_VALIDATION_INTEGER("integer"),
    ADDRESS_FORMS_VALIDATION_PENSION_INSURANCE_NUMBER("pension-insurance-number"),

    // OGS service (API host + ADDRESS_OGS_SERVICE)
    ADDRESS_VERSION("/app-version"),
    /**
     * Together with ADDRESS_AUTH_TOKEN and ADDRESS_VERSION, this path belongs to the URLs that
     * SCAbstractRequestManager calls without certificate pinning. getHttpClientForUrl compares
     * whole URL strings with its whitelist, so a request picks the unpinned client only when its
     * URL text matches an entry exactly, query included.
     */
    ADDRESS_MAINTENANCE("/maintenance"),
    ADDRESS_LOGIN("/login"),
    ADDRESS_LOGIN_2FA("/login-2fa"),
    ADDRESS_LOGIN_OTP("/login-otp"),
    ADDRESS_AUTH_KEEP_ALIVE("/keep-alive"),
    ADDRESS_START_PAGE("/start-page"),
    ADDRESS_SEARCH_ITEMS("/search-items"),
    ADDRESS_OFFICES("/offices"),
    ADDRESS_PUSH_NOTIFICATION_TOKEN("/push/token"),
    ADDRESS_PUSH_NOTIFICATION_GET_SETTING("/push/settings/get"),
    ADDRESS_PUSH_NOTIFICATION_SET_SETTING("/push/settings/set"),

    // portal host
    ADDRESS_LOGOUT("/logout"),
    ADDRESS_FILE_UPLOAD_CONVERT("/file-upload/convert"),
    ADDRESS_FILE_UPLOAD("/file-upload"),
    ADDRESS_OGS_LOG("/ogs-log"),
    ADDRESS_SERVICE_NUMBERS("/service-numbers"),

    // insurer website host
    ADDRESS_HELP("/hilfe"),
    ADDRESS_PRIVACY("/datenschutz"),
    ADDRESS_IMPRINT("/impressum"),
    ADDRESS_ACCESSIBILITY_STATEMENT("/barrierefreiheit"),

    // app internal
    ADDRESS_START("/app/start/"),
    /**
     * Like ADDRESS_START, each app-internal value starts with /app/ and ends with a slash; among
     * the backend paths, only ADDRESS_FORMS_VALIDATION_SERVICE ends with one.
     */
    ADDRESS_OFFLINE_OFFICE_SEARCH("/app/office-search/"),
    ADDRESS_OFFLINE_SERVICE_NUMBERS("/app/service-numbers/"),
    ADDRESS_OFFLINE_SETTINGS("/app/settings/"),
    ADDRESS_OFFLINE_HELP("/app/help/"),
    ADDRESS_OFFLINE_IMPRINT("/app/imprint/"),
    ADDRESS_OFFLINE_DATA_POLICY("/app/data-policy/"),
    ADDRESS_OFFLINE_ACCESSIBILITY_STATEMENT("/app/accessibility-statement/"),
    ADDRESS_OFFLINE_FEEDBACK("/app/feedback/")
}
