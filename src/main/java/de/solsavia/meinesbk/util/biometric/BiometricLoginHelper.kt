package de.solsavia.meinesbk.util.biometric

import android.content.Intent
import de.solsavia.meinesbk.f.codec.FingerprintHelper
import de.solsavia.meinesbk.f.lifecycle.Md5HashGenerator
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.shared.logic.biometric.SCBiometricSettingManagerImpl
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.biometric.BiometricActivity
import de.solsavia.meinesbk.ui.online.OnlineActivity

object BiometricLoginHelper {
    private const val TAG = "BiometricAuthenticationManager"

    /**
     * Biometric hint is only been shown, if
     * 1. The phone supports it
     * 2. The user has set it up and allowed our app to use it
     * (a) i) Biometric is not reserved or
     *     ii) The username is the name of the reserved one (only biometric of the manager)
     * 3. Biometric for this user is not yet enabled
     *
     * @param onlineActivity the activity that has called login (gets notified when this is finished)
     * @param user username that has logged in and should be checked
     */
    fun promptBiometricAfterLogin(onlineActivity: OnlineActivity, user: String) {
        if (!FingerprintHelper.isFingerprintAvailable(onlineActivity)
            || !FingerprintHelper.isFingerprintUsable(onlineActivity)
        ) {
            SCLog.d(TAG, "onLoginSuccess: fingerprint is not supported/unavailable")
            onlineActivity.onBiometricFinished()
            return
        }

        val app = onlineActivity.sbkApplication()
        val manager = app?.let {
            val canRetry = FingerprintHelper.canRetry(it.appSettings)
            FingerprintHelper.resetRetryCount(it.appSettings)
            val result = SCBiometricSettingManagerImpl(it.appSettings, Md5HashGenerator())
            if (!canRetry) {
                // Limit reached, remove biometric
                result.removeBiometric()
            }

            result
        }

        when {
            manager != null && manager.isUserInList(user) // Biometric has already been registered for this specific user
            && !manager.isBiometricReserved()
            -> onlineActivity.onBiometricFinished()

            (manager != null && !manager.isBiometricReserved()) // Biometric has not been reserved yet
                // Biometric is reserved for this user
            || (manager != null && manager.isBiometricReservedFor(user))
            -> if (!manager!!.isBiometricEnabled()) {
                Intent(onlineActivity, BiometricActivity::class.java).apply {
                    putExtra("ARG_DIALOG_REQUEST_CODE", 262)
                }.also {
                    onlineActivity.startActivityForResult(it, 256)
                }
            } else {
                // Biometric is already enabled, we should continue
                onlineActivity.onBiometricFinished()
            }
            else ->
                // Nothing to set up, continue
                onlineActivity.onBiometricFinished()
        }
    }
}
