package de.solsavia.meinesbk.shared.datamodel.forms.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class APIFormRequestParameter(
    /// name of the form to request
    val formName: String,
    /// server session
    @SerialName("trlssess") val serverSession: String,
    /// user session
    @SerialName("feTypoUser") val userSession: String,
    /// session persistence
    @SerialName("sbkCookiePersistence") val sessionPersistence: String,
    /// desired language
    @SerialName("lang") val language: String,
)
