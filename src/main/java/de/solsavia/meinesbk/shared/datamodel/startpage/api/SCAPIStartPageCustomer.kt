/*
 * Serializable start-page customer record. It maps its private gender code to SCGender and builds
 * a salutation from the title, the additional field and the last name.
 */
package de.solsavia.meinesbk.shared.datamodel.startpage.api

import de.solsavia.meinesbk.shared.datamodel.common.SCGender
import kotlinx.serialization.Serializable

@Serializable
data class SCAPIStartPageCustomer(
    private val gender: String,
    val firstName: String,
    val lastName: String,
    val additional: String,
    val title: String,
) {

    // The raw gender code is private; callers get it mapped to SCGender.
    fun getGender(): SCGender = SCGender.from(gender)

    val salutation : String
        get() {
            // Non-blank parts are trimmed and joined by single spaces. For example, title " Dr ",
            // a blank additional and lastName "X" give "Dr X".
            var returnString = ""
            if (title.isNotBlank()) returnString += "${title.trim()}"
            if (additional.isNotBlank()) {
                if (returnString.isNotBlank()) returnString += " "
                returnString += "${additional.trim()}"
            }
            if (returnString.isNotBlank()) returnString += " "
            returnString += "${lastName.trim()}"
            return returnString
        }
}
