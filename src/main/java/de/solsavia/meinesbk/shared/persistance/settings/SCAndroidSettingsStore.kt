/*
 * Adapts an Android SharedPreferences instance to the SCSettingsStore interface, passing every
 * read straight to the wrapped preferences. Writes go through SCEditor, which wraps one
 * SharedPreferences.Editor. Its put, remove and clear calls return the same editor so they can be
 * chained. Nothing is stored until apply or commit is called on that editor.
 */
package de.solsavia.meinesbk.shared.persistance.settings

import android.content.SharedPreferences

class SCAndroidSettingsStore(
        private val preferences: SharedPreferences
) : SCSettingsStore {

    override fun contains(key: String): Boolean {
        return preferences.contains(key)
    }

    /**
     * Each call opens a new platform editor. Changes staged on one returned editor are not seen by
     * readers until that editor is applied or committed.
     */
    override fun edit(): SCSettingsStoreEditor {
        return SCEditor(preferences.edit())
    }

    /**
     * Passes through whatever map the preferences report, unchanged.
     */
    override fun getAll(): Map<String, *>? {
        return preferences.all
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    override fun getFloat(key: String, defaultValue: Float): Float {
        return preferences.getFloat(key, defaultValue)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return preferences.getLong(key, defaultValue)
    }

    override fun getString(key: String, defaultValue: String?): String? {
        return preferences.getString(key, defaultValue)
    }

    override fun getStringSet(key: String, defaultValue: Set<String>?): Set<String>? {
        return preferences.getStringSet(key, defaultValue)
    }

    /**
     * Treats a null map and an empty map alike, so it returns true whenever no key is stored.
     */
    override fun isNullOrEmpty(): Boolean {
        val all: Map<String, *>? = preferences.all
        return all == null || all.isEmpty()
    }

    class SCEditor(
            private val editor: SharedPreferences.Editor,
    ) : SCSettingsStoreEditor {

        override fun apply() {
            editor.apply()
        }

        override fun clear(): SCSettingsStoreEditor {
            editor.clear()
            return this
        }

        /**
         * Unlike apply, which returns nothing, commit writes synchronously and reports success as
         * a Boolean.
         */
        override fun commit(): Boolean {
            return editor.commit()
        }

        /**
         * The overloads take the value before the key, the reverse of the platform put methods. A
         * bare null argument needs an explicit type to choose between the String and Set
         * overloads.
         */
        override fun put(value: String?, key: String): SCSettingsStoreEditor {
            editor.putString(key, value)
            return this
        }

        override fun remove(key: String): SCSettingsStoreEditor {
            editor.remove(key)
            return this
        }

        override fun put(value: Int, key: String): SCSettingsStoreEditor {
            editor.putInt(key, value)
            return this
        }

        override fun put(value: Float, key: String): SCSettingsStoreEditor {
            editor.putFloat(key, value)
            return this
        }

        override fun put(value: Long, key: String): SCSettingsStoreEditor {
            editor.putLong(key, value)
            return this
        }

        override fun put(value: Boolean, key: String): SCSettingsStoreEditor {
            editor.putBoolean(key, value)
            return this
        }

        override fun put(value: Set<String>?, key: String): SCSettingsStoreEditor {
            editor.putStringSet(key, value)
            return this
        }
    }
}
