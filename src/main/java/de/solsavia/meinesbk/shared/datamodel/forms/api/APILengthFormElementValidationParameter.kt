package de.solsavia.meinesbk.shared.datamodel.forms.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Length validation parameter with a ValidationString and required Minimum and Maximum.
 */
@Serializable
data class APILengthFormElementValidationParameter(
    @SerialName("ValidationString")
    val value:String,
    @SerialName("Minimum")
    val min :Int,
    @SerialName("Maximum")
    val max :Int
)
