/*
 * Supplies every URL required by SCLocalizedUrlManager by reading a string resource through the
 * given Context. Resources are resolved again on each call and nothing is cached, so results
 * follow the Context's current configuration, such as its locale. Each getter maps to exactly one
 * resource, and changing a URL means changing the resource, not this class.
 */
package de.solsavia.meinesbk.f.lifecycle

import android.content.Context
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager

/**
 * The provider keeps the Context for as long as it lives.
 */
class LocalizedUrlProvider(private val context: Context) : SCLocalizedUrlManager {
    override fun get2FADevicesUrl(): String =
        context.getString(R.string.uri_2FA_devices)

    override fun get2FASetupUrl(): String =
        context.getString(R.string.uri_2FA_setup)

    override fun get2FARequestCodeUrl(): String =
        context.getString(R.string.uri_2FA_request_code)

    override fun get2FAAuthUrl(): String =
        context.getString(R.string.uri_2FA_authentication)

    /**
     * This getter and getBonusSchemeUrl read two separate resources.
     */
    override fun getBabyBonusSchemeUrl(): String =
        context.getString(R.string.uri_baby_bonus_scheme)

    override fun getBonusSchemeUrl(): String =
        context.getString(R.string.uri_bonus_scheme)

    override fun getStartPageUrl(): String =
        context.getString(R.string.uri_main_page)

    override fun getRegistrationUrl(): String =
        context.getString(R.string.uri_register)

    override fun getLoginUrl(): String =
        context.getString(R.string.uri_customer_login)

    override fun getRegistrationActivationUrl(): String =
        context.getString(R.string.uri_register_activate)

    override fun getPasswordForgetUrl(): String =
        context.getString(R.string.uri_password_reset)

    /**
     * A separate resource from getPasswordForgetUrl, used for the confirmation step.
     */
    override fun getPasswordForgetConfirmationUrl(): String =
        context.getString(R.string.uri_password_reset_confirm)

    override fun getEGKUrl(): String =
        context.getString(R.string.uri_egk)

    override fun getInvoiceUploadUrl(): String =
        context.getString(R.string.uri_invoice_upload)

    override fun getUploadUrl(): String =
        context.getString(R.string.uri_upload)

    override fun getMailboxUrl(): String =
        context.getString(R.string.uri_mailbox)

    override fun getProfileUrl(): String =
        context.getString(R.string.uri_profile)

    override fun getInsuranceCertificateUrl(): String =
        context.getString(R.string.uri_insurance_certificate)

    override fun getFeedbackUrl(): String =
        context.getString(R.string.uri_feedback)

    /**
     * Reads a different resource from getFeedbackUrl.
     */
    override fun getExternalFeedbackUrl(): String =
        context.getString(R.string.uri_feedback_extern)

    override fun getOSVersionInfoUrl(): String =
        context.getString(R.string.uri_sbk_os_version_info)

    override fun getSecureRiskInfoUrl(): String =
        context.getString(R.string.uri_sbk_secure_risk_info)

    /**
     * Like every getter here, this throws if the resource is missing from the Context's resources.
     */
    override fun getAccountDeletionUrl(): String =
        context.getString(R.string.uri_account_delete)
}
