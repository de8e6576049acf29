/*
 * Keeps the per-user biometric settings in memory and mirrors them to a settings store. Usernames
 * are never stored as given: every public method hashes them first. The store holds the hashed
 * name that biometrics are reserved for, a set of all hashed names, and one boolean key per hashed
 * name. The settings are loaded when the object is built and again by load(). Every change calls
 * save, which writes the whole state back.
 */
package de.solsavia.meinesbk.shared.logic.biometric

import de.solsavia.meinesbk.shared.datamodel.persistence.SCBiometricSetting
import de.solsavia.meinesbk.shared.logic.common.SCHashGenerator
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

class SCBiometricSettingManagerImpl(
    private val store: SCSettingsStore,
    private val hashGenerator: SCHashGenerator
) : SCBiometricSettingManager {
    /**
     * Must be set before any method runs, so init loads it straight away.
     */
    private var settings: SCBiometricSetting

    init {
        settings = loadFromPersistence()
    }

    private fun loadFromPersistence(): SCBiometricSetting {
        val fingerprintReservedFor = store.getString("KEY_FINGERPRINT_RESERVED", null)
        val hashedUserList = readHashedUserList()
        // LinkedHashMap keeps users in the order the stored set returns them.
        val userList: MutableMap<String, Boolean> = LinkedHashMap()
        for (hashedName in hashedUserList) {
            val userKey = getUserKey(hashedName)
            // A listed user whose own key is missing loads as disabled.
            val userValue = store.getBoolean(userKey, false)
            userList[hashedName] = userValue
        }
        val settings = SCBiometricSetting(
            fingerprintReservedFor,
            userList
        )
        SCLog.d(tag = TAG, message = "loadFromPersistence: $settings")
        return settings
    }

    private fun saveToPersistence(settings: SCBiometricSetting) {
        SCLog.d(tag = TAG, message = "saveToPersistence: $settings")
        val fingerprintReservedFor = settings.fingerprintReservedFor
        // A null reservation deletes the key rather than storing a null value.
        if (fingerprintReservedFor != null) {
            store.edit().put(fingerprintReservedFor, "KEY_FINGERPRINT_RESERVED").apply()
        } else {
            store.edit().remove("KEY_FINGERPRINT_RESERVED").apply()
        }
        val allUsers: MutableSet<String> = LinkedHashSet()
        // Each put is applied separately. For hashed name "abc", the flag goes to
        // "KEY_FINGERPRINT_USER_abc".
        for ((key, value) in settings.userList) {
            allUsers.add(key)
            val userKey = getUserKey(key)
            store.edit().put(value, userKey).apply()
        }
        // Only names in this set are read back on load. A user removed from the map therefore
        // disappears after a reload, even though that user's flag key is left in the store.
        store.edit().put(allUsers, "KEY_ALL_HASHED_USERS").apply()
    }

    override fun reserveBiometricFor(username: String) {
        val hashedName = hashGenerator.getHashedUsername(username)
        settings.fingerprintReservedFor = hashedName
        save()
    }

    override fun removeBiometric() {
        settings.userList.clear()
        save()
    }

    override fun disableBiometricFor(username: String) {
        val hashedName = hashGenerator.getHashedUsername(username)
        updateOrSetUserState(hashedName, false)
    }

    override fun enableBiometricFor(username: String) {
        val hashedName = hashGenerator.getHashedUsername(username)
        updateOrSetUserState(hashedName, true)
    }

    private fun updateOrSetUserState(hashedUsername: String, enabled: Boolean) {
        // Adds the user if absent, otherwise overwrites the flag.
        settings.userList[hashedUsername] = enabled
        save()
    }

    override fun removeBiometricFor(username: String) {
        val hashedName = hashGenerator.getHashedUsername(username)
        settings.userList.remove(hashedName)
        save()
    }

    override fun unregisterBiometricReservation() {
        settings.fingerprintReservedFor = null
        save()
    }

    override fun isBiometricEnabledFor(username: String): Boolean {
        val hashedName = hashGenerator.getHashedUsername(username)
        // Unknown users count as disabled.
        return settings.userList[hashedName] ?: false
    }

    override fun isUserInList(username: String): Boolean {
        val hashedName = hashGenerator.getHashedUsername(username)
        return settings.userList.containsKey(hashedName)
    }

    /**
     * True if at least one user is enabled.
     */
    override fun isBiometricEnabled(): Boolean = settings.userList.containsValue(true)

    override fun isBiometricReserved(): Boolean {
        val reservedFor = settings.fingerprintReservedFor
        // A blank hash counts as no reservation.
        return !(reservedFor == null || reservedFor.isBlank())
    }

    override fun isBiometricReservedFor(username: String): Boolean {
        val hashedName = hashGenerator.getHashedUsername(username)
        // Kotlin's nullable equals returns false when no reservation exists. The comparison is
        // case-sensitive.
        return settings.fingerprintReservedFor.equals(hashedName, ignoreCase = false)
    }

    override fun load() {
        settings = loadFromPersistence()
    }

    override fun save() {
        saveToPersistence(settings)
    }

    /**
     * A missing set yields an empty set, so a fresh store loads with no users.
     */
    override fun readHashedUserList(): Set<String> = store.getStringSet("KEY_ALL_HASHED_USERS")?.toSet() ?: emptySet()

    override fun getUserKey(hashedUsername: String): String = "KEY_FINGERPRINT_USER_$hashedUsername"

    companion object {
        private const val TAG = "SCBiometricSettingManager"
    }
}
