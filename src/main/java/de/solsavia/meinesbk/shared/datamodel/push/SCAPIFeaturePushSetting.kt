/*
 * Holds push-notification preferences by category, with each Boolean bound through @SerialName to
 * a JSON key that differs from its Kotlin name.
 */
package de.solsavia.meinesbk.shared.datamodel.push

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding accepts JSON that leaves out any of these keys.
 */
@Serializable
data class SCAPIFeaturePushSetting(
    @SerialName("onlinePost")
    var mailboxSetting: Boolean? = null,
    @SerialName("vorsorgeAngebote")
    var preventionAndOffers: Boolean? = null,
    @SerialName("versicherungsschutz")
    var aboutInsurance: Boolean? = null,
    @SerialName("laufendeVorgaenge")
    var updatesForProcesses: Boolean? = null,
    @SerialName("digitalServices")
    var serviceNews: Boolean? = null
)
