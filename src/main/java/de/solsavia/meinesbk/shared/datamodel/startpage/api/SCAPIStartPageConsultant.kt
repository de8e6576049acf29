package de.solsavia.meinesbk.shared.datamodel.startpage.api

import de.solsavia.meinesbk.shared.datamodel.common.SCGender
import kotlinx.serialization.Serializable

/**
 * The private gender string is still serialized; getGender maps it anew each call.
 */
@Serializable
data class SCAPIStartPageConsultant(
    val picture: String,
    private val gender: String,
    val firstName: String,
    val lastName: String,
) {
    // The raw gender code is kept private; callers get the mapped enum value.
    fun getGender(): SCGender = SCGender.from(gender)
}
