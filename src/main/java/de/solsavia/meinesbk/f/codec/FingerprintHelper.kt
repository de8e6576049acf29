package de.solsavia.meinesbk.f.codec

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

/**
 * Helper class for fingerprint authentication functionality.
 * Centralized methods for checking fingerprint availability and permissions.
 */
object FingerprintHelper {

    /**
     * Returns the fingerprint permission name for the running Android version.
     * @return The permission name as a string
     */
    private fun getFingerprintPermission(): String {
        // Below API 28 (P) the permission is USE_FINGERPRINT; from 28 on it is USE_BIOMETRIC.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            "android.permission.USE_FINGERPRINT"
        } else {
            "android.permission.USE_BIOMETRIC"
        }
    }

    /**
     * Checks if the device has fingerprint hardware available.
     * This checks for physical fingerprint sensor availability.
     * @param context The Android context
     * @return true if fingerprint hardware is detected, false otherwise
     */
    fun isHardwareDetected(context: Context): Boolean {
        return FingerprintManagerCompat
            .from(context)
            .isHardwareDetected
    }

    /**
     * The counter is kept under FINGERPRINT_RETRY. A missing key counts as 0, so the first call
     * stores 1.
     */
    fun incrementRetryCount(store: SCSettingsStore) {
        val count = store.getInt("FINGERPRINT_RETRY", 0)
        store.edit().put(count + 1, "FINGERPRINT_RETRY").apply()
    }

    fun canRetry(store: SCSettingsStore): Boolean {
        val count = store.getInt("FINGERPRINT_RETRY", 0)
        // Allows five attempts: counts 0 to 4 return true. After the fifth increment (count 5)
        // this returns false until resetRetryCount.
        return count < 5
    }

    /**
     * Checks if fingerprint authentication is currently available and usable.
     * This checks for secure lockscreen, enrolled prints, and hardware detection.
     * @param context The Android context
     * @return true if fingerprint is fully available and usable, false otherwise
     */
    fun isFingerprintUsable(context: Context): Boolean {
        // A missing keyguard service yields false instead of throwing.
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            ?: return false

        // Checks run in order: secure lockscreen, enrolled prints, then hardware. The first
        // failing check returns false. Permission is not checked here.
        if (!keyguardManager.isKeyguardSecure) {
            return false
        }

        if (!hasEnrolledFingerprints(context)) {
            return false
        }

        return isHardwareDetected(context)
    }

    /**
     * Checks if fingerprint authentication is available from the system perspective.
     * This includes permission check and enrolled fingerprints check.
     * Does not check for hardware detection (handled separately by isHardwareDetected).
     * @param context The Android context
     * @return true if fingerprint permission is granted and fingerprints are enrolled, false otherwise
     */
    fun isFingerprintAvailable(context: Context): Boolean {
        // Permission is checked before enrolment. Hardware detection is not checked here.
        if (!hasFingerprintPermission(context)) {
            return false
        }

        return hasEnrolledFingerprints(context)
    }

    /**
     * Checks if the device has enrolled fingerprints.
     * @param context The Android context
     * @return true if fingerprints are enrolled, false otherwise
     */
    fun hasEnrolledFingerprints(context: Context): Boolean {
        return FingerprintManagerCompat
            .from(context)
            .hasEnrolledFingerprints()
    }

    /**
     * Checks if the app has fingerprint (or biometric on new devices) permission.
     * @param context The Android context
     * @return true if permission is granted, false otherwise
     */
    fun hasFingerprintPermission(context: Context): Boolean {
        val permission = getFingerprintPermission()
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Sets the counter back to 0, so canRetry returns true again.
     */
    fun resetRetryCount(store: SCSettingsStore) {
        store.edit().put(0, "FINGERPRINT_RETRY").apply()
    }
}
