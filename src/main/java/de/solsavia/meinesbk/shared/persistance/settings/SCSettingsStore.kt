/*
 * Defines a key-value settings store with typed getters that fall back to a caller-supplied
 * default, and an edit method that returns an editor for staged writes. The string and string-set
 * defaults are null unless given.
 */
package de.solsavia.meinesbk.shared.persistance.settings

interface SCSettingsStore {
    fun contains(key: String): Boolean
    fun edit(): SCSettingsStoreEditor
    fun getAll(): Map<String, *>?
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getFloat(key: String, defaultValue: Float): Float
    fun getInt(key: String, defaultValue: Int): Int
    fun getLong(key: String, defaultValue: Long): Long
    fun getString(key: String, defaultValue: String? = null): String?
    fun getStringSet(key: String, defaultValue: Set<String>? = null): Set<String>?
    fun isNullOrEmpty(): Boolean
}
