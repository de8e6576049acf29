package de.solsavia.meinesbk.shared.persistance.settings

/**
 * Collects changes of a SCSettingsStore; nothing is stored before apply or commit. The put
 * functions take the value first and the key second.
 */
interface SCSettingsStoreEditor {
    fun apply()
    fun commit(): Boolean
    fun clear(): SCSettingsStoreEditor
    fun remove(key: String): SCSettingsStoreEditor
    fun put(value: String?, key: String): SCSettingsStoreEditor
    fun put(value: Int, key: String): SCSettingsStoreEditor
    fun put(value: Float, key: String): SCSettingsStoreEditor
    fun put(value: Long, key: String): SCSettingsStoreEditor
    fun put(value: Boolean, key: String): SCSettingsStoreEditor
    fun put(value: Set<String>?, key: String): SCSettingsStoreEditor
}
