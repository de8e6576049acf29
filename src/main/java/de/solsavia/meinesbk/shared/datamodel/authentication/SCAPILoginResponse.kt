/*
 * Holds a login reply decoded with kotlinx.serialization, where SerialName maps server keys to
 * readable properties and defaults let missing keys still decode. Getters derive the outcome code,
 * push settings, group ids and risk flag anew on each access.
 */
package de.solsavia.meinesbk.shared.datamodel.authentication

import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.push.SCAPIFeaturePushSetting
import de.solsavia.meinesbk.shared.logic.common.SCLog
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class SCAPILoginResponse(
    private val result: Int = 0,
    val target: String? = null,
    @SerialName("trlssess")
    val serverSession: String? = null,
    @SerialName("feTypoUser")
    val userSession: String? = null,
    @SerialName("sbkCookiePersistence")
    val sessionPersistence: String? = null,
    @SerialName("is2FaAuthenticated")
    val isTwoFactorAuthenticated: Boolean = false,
    val isTwoFactorAuthAllowed: Boolean = false,
    val userGroups: String? = null,
    private val errorCode: Int = 0,
    val errorMessage: String? = null,
    @SerialName("pushNotificationSettings")
    val pushSettingsObj: JsonObject? = null,
    private val newClientRiskDetected: Int = 0,
) {
    /**
     * Result and errorCode are summed before lookup, so result 0 with errorCode 3 resolves
     * from(3).
     */
    val code: SCLoginResponseCode get() = SCLoginResponseCode.from(result+errorCode)

    /**
     * A null or empty object yields default settings; otherwise the object is re-serialized to
     * text and decoded.
     */
    val pushSettings get() = if (pushSettingsObj == null || pushSettingsObj.isEmpty()) {
        SCAPIFeaturePushSetting()
    } else {
        try {
            SCJson.decodeFromString<SCAPIFeaturePushSetting>(pushSettingsObj.toString())
        } catch (e: Exception) {
            SCLog.e("SCAPILoginResponse", "pushSettings can't parsed", e)
            SCAPIFeaturePushSetting()
        }
    }

    // Comma-separated group ids parsed into integers
    val userGroupIds get() = this.userGroups?.split(",")?.map { it.toInt() } ?: listOf()
    /**
     * Only exactly 1 shows the dialog; the default 0 does not.
     */
    fun shouldShowSecureRiskDialog() = newClientRiskDetected == 1
}
