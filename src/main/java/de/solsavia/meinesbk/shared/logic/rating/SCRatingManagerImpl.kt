/*
 * Decides when to ask the user for an app-store rating, using counters and flags kept in the
 * settings store plus the installation date from the app manager. markAppStart counts at most one
 * start per calendar day. shouldAskForRating combines install age, start count, a show flag and
 * the time since a "later" choice, then defers to RatingManager. disableAppRating, resetTriggers,
 * setAskLaterForRating and openStoreEntry change the flag and the later timestamp, and those
 * choices reach shouldAskForRating only through the store.
 */
package de.solsavia.meinesbk.shared.logic.rating

import de.solsavia.meinesbk.shared.logic.common.Date
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

/**
 * Implementation of [SCRatingManager].
 *
 * @param app the [SCAppManager] for reading data about the installed [SCAppManager]
 */
class SCRatingManagerImpl(
    private val app: SCAppManager,
    private val persistenceStore: SCSettingsStore
) : SCRatingManager {

    companion object {
        private const val TAG = "SCRatingManagerImpl"

        /**
         * @see shouldAskForRating
         */
        private const val COUNT_OF_REQUIRED_INSTALLED_DAYS = 16

        /**
         * @see shouldAskForRating
         */
        private const val COUNT_OF_REQUIRED_APP_STARTS = 2

        /**
         * @see shouldAskForRating
         */
        private const val COUNT_OF_REQUIRED_DAYS_BETWEEN_LATER_CLICKED = 60
    }

    /**
     * Built on the same store; as shown, its assertOsLimitations returns true and onOsRating does
     * nothing.
     */
    private val ratingManager: RatingManager = RatingManager(persistenceStore)

    /**
     * Stops prompting until resetTriggers or setAskLaterForRating sets the show flag back to true.
     */
    override fun disableAppRating() {
        SCLog.d(TAG, "disableAppRating")
        persistenceStore.edit().remove("SC_KEY_DATE_RATE_LATER").apply()
        setShowAppRating(false)
    }

    private fun enableAppRating() {
        SCLog.d(TAG, "enableAppRating")
        setShowAppRating(true)
    }

    override fun markAppStart() {
        SCLog.d(TAG, "markAppStart")

        var appStartCount = getAppStartCount()
        val lastAppStart = getLastAppStart()
        val currentDate = getCurrentDate()

        // The key is a dd.MM.yyyy string, so several starts on one day count once: two starts on
        // one day and one on the next give a count of 2.
        if (lastAppStart == null || lastAppStart != currentDate) {
            setLastAppStart(currentDate)
            setAppStartCount(++appStartCount)
        }
    }

    override fun openStoreEntry(app: SCAppStoreManager) {
        SCLog.d(TAG, "openStoreEntry")
        // Disabling first makes shouldAskForRating return false from now on, unless resetTriggers
        // or setAskLaterForRating enables rating again.
        disableAppRating()
        ratingManager.onOsRating()
        app.startStoreRating()
    }

    override fun resetTriggers() {
        SCLog.d(TAG, "resetTriggers")
        enableAppRating()
        persistenceStore.edit().remove("SC_KEY_DATE_RATE_LATER").apply()
    }

    override fun setAskLaterForRating() {
        SCLog.d(TAG, "setAskLaterForRating")
        enableAppRating()
        // getDaysSinceAskedLater reads this timestamp back with getLong and measures whole days
        // from it.
        persistenceStore.edit().put(Date.now(), "SC_KEY_DATE_RATE_LATER").apply()
    }

    /**
     * Should only ask for rating if all of the conditions returning true.
     *
     * #1 The app must be installed for more than [COUNT_OF_REQUIRED_INSTALLED_DAYS] days
     * #2 The app must be started more than [COUNT_OF_REQUIRED_APP_STARTS] times
     * #3 The app is flagged to ask for rating
     * #4 The app is either not asked yet for rating or more than [COUNT_OF_REQUIRED_DAYS_BETWEEN_LATER_CLICKED]
     *    days have elapsed after user clicked on later
     * #5 The platform specific limitations are met
     */
    override fun shouldAskForRating(): Boolean {
        val installedDays = getDaysSinceInstallation()
        val startCount = getAppStartCount()
        val daysSinceLater = getDaysSinceAskedLater()

        // All checks are strict on whole days, so install age needs at least 17 days, starts need
        // at least 3, and a stored "later" needs at least 61 days. A value of -1 means no "later"
        // is stored. getShowAppRating and assertOsLimitations run only if the earlier terms pass.
        val result = installedDays > COUNT_OF_REQUIRED_INSTALLED_DAYS
                && startCount > COUNT_OF_REQUIRED_APP_STARTS
                && getShowAppRating()
                && (daysSinceLater == -1L || daysSinceLater > COUNT_OF_REQUIRED_DAYS_BETWEEN_LATER_CLICKED)
                && ratingManager.assertOsLimitations()

        SCLog.d(TAG, "shouldAskForRating: $result")
        return result
    }

    private fun getAppStartCount(): Int {
        val count = persistenceStore.getInt("SC_KEY_APP_START_COUNT", 0)
        SCLog.d(TAG, "getAppStartCount: $count")
        return count
    }

    private fun getLastAppStart(): String? {
        val lastStart = persistenceStore.getString("SC_KEY_LAST_APP_START", null)
        SCLog.d(TAG, "getLastAppStart: ${lastStart ?: "null"}")
        return lastStart
    }

    private fun setAppStartCount(value: Int) {
        SCLog.d(TAG, "setAppStartCount: $value")
        persistenceStore.edit().put(value, "SC_KEY_APP_START_COUNT").apply()
    }

    private fun setLastAppStart(value: String) {
        SCLog.d(TAG, "setLastAppStart: $value")
        persistenceStore.edit().put(value, "SC_KEY_LAST_APP_START").apply()
    }

    private fun getShowAppRating(): Boolean {
        val showAppRating = persistenceStore
            .getBoolean("SC_KEY_SHOW_RATING", true)
        SCLog.d(TAG, "getShowAppRating $showAppRating")
        return showAppRating
    }

    private fun setShowAppRating(value: Boolean) {
        SCLog.d(TAG, "setShowAppRating: $value")
        persistenceStore.edit().put(value, "SC_KEY_SHOW_RATING").apply()
    }

    private fun getDaysSinceInstallation(): Long {
        val days = getDayDifference(app.appInstallationDate)
        SCLog.d(TAG, "getDaysSinceInstallation: $days")
        return days
    }

    private fun getDaysSinceAskedLater(): Long {
        // -1 means no "later" timestamp is stored; disableAppRating and resetTriggers remove the
        // key.
        val dateString = persistenceStore.getLong("SC_KEY_DATE_RATE_LATER", -1L)
        val days = if (dateString != -1L) {
            getDayDifference(dateString)
        } else {
            -1L
        }
        SCLog.d(TAG, "getDaysSinceAskedLater: $days days")
        return days
    }

    /**
     * Used for both the installation date and the rate-later timestamp, each measured against
     * Date.now().
     */
    private fun getDayDifference(installedAt: Long): Long {
        val seconds = getSecondsDifference(installedAt)
        return getDaysFromSeconds(seconds)
    }

    private fun getSecondsDifference(dateToCheck: Long): Long {
        val dateNowInMs = Date.now()
        val diffInMs = (dateNowInMs - dateToCheck)
        // The difference is treated as milliseconds, and integer division truncates it.
        return diffInMs / 1000
    }

    private fun getDaysFromSeconds(seconds: Long): Long {
        // Truncates to whole days: 1,555,200 s gives 432 h, which is 18 days, while 1,550,000 s
        // gives 430 h, which is 17 days.
        return ((seconds / 3600) / 24)
    }

    private fun getCurrentDate(): String {
        // markAppStart only tests this string for equality, never for order.
        return Date.formattedDate("dd.MM.yyyy")
    }
}
