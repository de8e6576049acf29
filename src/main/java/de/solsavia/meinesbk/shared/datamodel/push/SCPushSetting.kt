/*
 * Holds push-notification choices and answers questions about them by serializing itself with
 * SCJson and re-reading the JSON object under "pushNotificationSettings". Topic keys come from the
 * companion defaults, so every query sees the same key set, and keys missing or non-boolean here
 * count as unset.
 */
package de.solsavia.meinesbk.shared.datamodel.push

import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class SCPushSetting(
    @SerialName("pushNotificationSettings") val pushSetting: SCAPIFeaturePushSetting
) {
    /**
     * Decodes a whole serialized SCPushSetting and keeps only its inner setting; malformed input
     * makes decoding throw.
     */
    constructor(serializedString: String) : this(SCJson.decodeFromString<SCPushSetting>(serializedString).pushSetting)

    private fun getFeatureJson(): JsonObject? {
        val defaultFeatureItem = "pushNotificationSettings"

        // Gives null when the key is absent or its value is not a JSON object.
        return Json.parseToJsonElement(this.serialized()).jsonObject[defaultFeatureItem]?.jsonObject
    }

    private fun getFeatures(): Map<String, Boolean?> {
        val features = mutableMapOf<String, Boolean?>()

        (this.getFeatureJson())?.let { jsonObject ->
            val jsonObjectDefault = defaults.getFeatureJson()

            (jsonObjectDefault?.keys ?: setOf()).forEach {
                try {
                    // A key missing here makes getValue throw, a non-primitive makes jsonPrimitive
                    // throw, and a non-boolean primitive gives null; each case ends as null.
                    features[it] = jsonObject.getValue(it).jsonPrimitive.booleanOrNull
                } catch (_: Exception) {
                    features[it] = null
                }
            }
        }

        return features
    }

    /**
     * Default settings for setting-screen: the first entry is always checked.
     * Other entries keep their current value if set.
     * Otherwise their default is set to false.
     */
    fun defaultSettingsForActivationPage(): SCPushSetting {
        // Unset values become false while set ones are kept, so preventionAndOffers true stays
        // true.
        val accidentDefault = this.pushSetting.aboutInsurance ?: false
        val preventionAndOffersDefault = this.pushSetting.preventionAndOffers ?: false
        val serviceNewsDefault = this.pushSetting.serviceNews ?: false
        val updatesForProcessesDefault = this.pushSetting.updatesForProcesses ?: false

        val pushSetting =
            SCAPIFeaturePushSetting(
                true,
                preventionAndOffersDefault,
                accidentDefault,
                updatesForProcessesDefault,
                serviceNewsDefault
            )

        return SCPushSetting(pushSetting)
    }

    fun hasActivatedFeatureSetting(): Boolean {
        // Null entries count as not activated, so an all-null map gives false.
        return this.getFeatures().values.any { it ?: false }

    }

    fun hasUnsetFeatureSetting(): Boolean {
        return this.getFeatures().values.any { it == null }
    }

    fun serialized(): String {
        return SCJson.encodeToString(serializer(), this)
    }

    fun topicsCount(): Int {
        return this.getFeatures().size
    }

    companion object {
        /**
         * Built from an argument-less setting; getFeatures uses only its JSON key set.
         */
        val defaults = SCPushSetting(SCAPIFeaturePushSetting()).defaultSettingsForActivationPage()
    }
}
