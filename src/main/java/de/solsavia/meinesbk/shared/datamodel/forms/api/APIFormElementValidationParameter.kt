package de.solsavia.meinesbk.shared.datamodel.forms.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Validation parameter holding only a ValidationString.
 */
@Serializable
data class APIFormElementValidationParameter(
    @SerialName("ValidationString")
    val value:String
)
