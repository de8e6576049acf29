/*
 * Holds per-platform app version data for Android and iOS: current app version, whether an update
 * is required, and the minimum app and OS versions, plus created and updated dates, read from JSON
 * keys that differ from the property names.
 */
package de.solsavia.meinesbk.shared.datamodel.appstart

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, id and name are required. Any other missing key takes its default, such as
 * "1.0.0" or false. The dates default to an empty string but may decode as null.
 */
@Serializable
data class SCAPIVersionInfo(
    val id: Int,
    val name: String,
    @SerialName("currentAppVersionAndroid")
    val androidVersionString: String = "1.0.0",
    @SerialName("currentAppVersionIos")
    val iosVersionString: String = "1.0.0",
    @SerialName("updateRequiredAppVersionAndroid")
    val androidUpdateRequired: Boolean = false,
    @SerialName("updateRequiredAppVersionIos")
    val iosUpdateRequired: Boolean = false,
    @SerialName("lastRequiredAppVersionAndroid")
    val androidLastRequiredVersionString: String = "1.0.0",
    @SerialName("lastRequiredAppVersionIos")
    val iosLastRequiredVersionString: String = "1.0.0",
    @SerialName("lastRequiredOsVersionAndroid")
    val androidLastRequiredOSVersionString: String = "1",
    @SerialName("lastRequiredOsVersionIos")
    val iosLastRequiredOSVersionString: String = "1.0",
    @SerialName("dateCreated")
    val createdDate: String? = "",
    @SerialName("dateUpdated")
    val updatedDate: String? = ""
)
