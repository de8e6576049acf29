/*
 * Maps navigation text identifiers coming from shared logic to localized Android string resources.
 * Each listed identifier maps to the string resource of the same name. The lookup goes through the
 * given Context, so the text follows that context's locale configuration.
 */
package de.solsavia.meinesbk.navigation.android

import android.content.Context

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.logic.navigation.SCNavigationItemTranslator

class AndroidNavigationItemTranslator(private val context: Context) : SCNavigationItemTranslator {

    /**
     * Returns the resolved text. Any textId not listed below yields an empty string rather than
     * null, so callers always get a non-null value.
     */
    override fun getString(textId: String): String {
        // An explicit table is needed because the identifiers arrive as plain strings while
        // R.string entries are int constants. A new navigation entry needs both a string resource
        // and a branch here; otherwise its title comes back empty. Matching is exact and
        // case-sensitive, so "Navigation_mailbox" falls through to else.
        val identifier = when (textId) {
            "navigation_subscriptions" -> R.string.navigation_subscriptions
            "navigation_my_benefits_dental_check_up" -> R.string.navigation_my_benefits_dental_check_up
            "navigation_forms_coverage_abroad" -> R.string.navigation_forms_coverage_abroad
            "navigation_forms_maltreatment_assistance" -> R.string.navigation_forms_maltreatment_assistance
            "navigation_my_benefits_overview" -> R.string.navigation_my_benefits_overview
            "navigation_forms_exemption_additional_payments" -> R.string.navigation_forms_exemption_additional_payments
            "navigation_forms_request_domestic_help" -> R.string.navigation_forms_request_domestic_help
            "navigation_my_data_edit_bank_account" -> R.string.navigation_my_data_edit_bank_account
            "navigation_forms_income_request" -> R.string.navigation_forms_income_request
            "navigation_my_data_photo_upload" -> R.string.navigation_my_data_photo_upload
            "navigation_my_data_request_pin_for_insurance_card" -> R.string.navigation_my_data_request_pin_for_insurance_card
            "navigation_forms_request_rate_self_employed" -> R.string.navigation_forms_request_rate_self_employed
            "navigation_forms_membership_students" -> R.string.navigation_forms_membership_students
            "navigation_bonus_scheme" -> R.string.navigation_bonus_scheme
            "navigation_forms_co_insurance_new" -> R.string.navigation_forms_co_insurance_new
            "navigation_forms_attendance_health_course" -> R.string.navigation_forms_attendance_health_course
            "navigation_forms_membership_employers" -> R.string.navigation_forms_membership_employers
            "navigation_my_data_consent" -> R.string.navigation_my_data_consent
            "navigation_my_data_change_address" -> R.string.navigation_my_data_change_address
            "navigation_subscriptions_personal_infomail" -> R.string.navigation_subscriptions_personal_infomail
            "navigation_forms_social_security_card" -> R.string.navigation_forms_social_security_card
            "navigation_bonus_scheme_baby" -> R.string.navigation_bonus_scheme_baby
            "navigation_my_benefits" -> R.string.navigation_my_benefits
            "navigation_my_data_online_post_agreement" -> R.string.navigation_my_data_online_post_agreement
            "navigation_forms_travel_information_letter" -> R.string.navigation_forms_travel_information_letter
            "navigation_forms_membership_other" -> R.string.navigation_forms_membership_other
            "navigation_mailbox" -> R.string.navigation_mailbox
            "navigation_my_data_edit_contact_details" -> R.string.navigation_my_data_edit_contact_details
            "navigation_forms_accident" -> R.string.navigation_forms_accident
            "navigation_forms_income_request_b" -> R.string.navigation_forms_income_request_b
            "navigation_forms_co_insurance" -> R.string.navigation_forms_co_insurance
            "navigation_bonus_scheme_general" -> R.string.navigation_bonus_scheme_general
            "navigation_my_data" -> R.string.navigation_my_data
            "navigation_forms_grant_sepa_mandate" -> R.string.navigation_forms_grant_sepa_mandate
            "navigation_valvono" -> R.string.navigation_valvono
            "navigation_forms_request_dependants" -> R.string.navigation_forms_request_dependants
            "navigation_my_benefits_patient_receipts" -> R.string.navigation_my_benefits_patient_receipts
            "navigation_my_data_change_password" -> R.string.navigation_my_data_change_password
            "navigation_forms" -> R.string.navigation_forms
            "navigation_forms_caring_effort" -> R.string.navigation_forms_caring_effort
            "navigation_my_data_my_devices" -> R.string.navigation_my_data_my_devices
            "navigation_my_data_delete_account" -> R.string.navigation_my_data_delete_account
            "navigation_my_data_request_insurance_card" -> R.string.navigation_my_data_request_insurance_card
            else -> null
        }
        // Only identifiers that matched a branch reach getString. "navigation_mailbox" yields the
        // localized R.string.navigation_mailbox text, while "foo" maps to null and becomes "".
        return identifier?.let { context.getString(it) } ?: ""
    }
}
