/*
 * Serializable record of an optional fingerprint reservation and a mutable map from string keys to
 * booleans.
 */
package de.solsavia.meinesbk.shared.datamodel.persistence

import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import kotlinx.serialization.Serializable

@Serializable
data class SCBiometricSetting(
    var fingerprintReservedFor: String? = null,
    val userList: MutableMap<String, Boolean> = mutableMapOf()
) {
    /**
     * Returns the JSON text produced by SCJson rather than the data-class default.
     */
    override fun toString(): String = SCJson.encodeToString(serializer(), this)
}
