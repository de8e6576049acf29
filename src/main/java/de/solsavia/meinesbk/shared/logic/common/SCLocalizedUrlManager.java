/*
 * Declares one getter per portal page, and each returns a non-null string, so callers need no null
 * check. The pages cover two-factor setup and login, registration and password reset, bonus
 * schemes, mailbox, upload, profile, certificates, feedback, OS and risk info, and account
 * deletion.
 */
package de.solsavia.meinesbk.shared.logic.common;

import org.jetbrains.annotations.NotNull;

/**
 * Paths of the portal pages on the portal host, in the language of the app.
 */
public interface SCLocalizedUrlManager {

    /**
     * The four 2FA getters give the device list, setup, code request and authentication pages.
     */
    @NotNull
    String get2FADevicesUrl();

    @NotNull
    String get2FASetupUrl();

    @NotNull
    String get2FARequestCodeUrl();

    @NotNull
    String get2FAAuthUrl();

    @NotNull
    String getBabyBonusSchemeUrl();

    @NotNull
    String getBonusSchemeUrl();

    @NotNull
    String getStartPageUrl();

    @NotNull
    String getRegistrationUrl();

    @NotNull
    String getLoginUrl();

    @NotNull
    String getRegistrationActivationUrl();

    @NotNull
    String getPasswordForgetUrl();

    @NotNull
    String getPasswordForgetConfirmationUrl();

    @NotNull
    String getEGKUrl();

    @NotNull
    String getInvoiceUploadUrl();

    @NotNull
    String getUploadUrl();

    @NotNull
    String getMailboxUrl();

    @NotNull
    String getProfileUrl();

    @NotNull
    String getInsuranceCertificateUrl();

    @NotNull
    String getFeedbackUrl();

    @NotNull
    String getExternalFeedbackUrl();

    @NotNull
    String getOSVersionInfoUrl();

    @NotNull
    String getSecureRiskInfoUrl();

    @NotNull
    String getAccountDeletionUrl();
}
