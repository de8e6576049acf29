package de.solsavia.meinesbk.shared.datamodel.common

/**
 * Languages of the app. name.toLowerCase() is sent to the backend as "lang".
 */
enum class SCLanguageCode {
    DE,
    EN
}
