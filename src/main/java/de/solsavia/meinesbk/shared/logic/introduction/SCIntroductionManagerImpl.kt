/*
 * Decides whether to show an introduction by combining a stored tutorial flag with "what's new"
 * pages newer than the last version recorded in the settings store. The page list is fixed when
 * the object is built. Calling whatsNewPagesForVersion records the current app version, so only
 * instances built afterwards filter against it. shouldDisplayIntroduction is true when either the
 * tutorial flag or the page list applies.
 */
package de.solsavia.meinesbk.shared.logic.introduction

import de.solsavia.meinesbk.shared.datamodel.appstart.SCVersionInfo
import de.solsavia.meinesbk.shared.datamodel.introduction.SCWhatsNewPage
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

class SCIntroductionManagerImpl<T>(
    private val store: SCSettingsStore,
    private val app: SCAppManager,
    whatsNewPages: List<SCWhatsNewPage<T>>,
) : SCIntroductionManager<T> {
    private val whatsNewPagesToDisplay: List<SCWhatsNewPage<T>>

    /**
     * Pages are filtered once, at construction, against the stored version. When nothing is
     * stored, the default 0 keeps every page whose appVersion is positive.
     */
    init {
        val lastWhatsNewVersion = getLastWhatsNewVersion()
        whatsNewPagesToDisplay = whatsNewPages
            .filter { it.appVersion > lastWhatsNewVersion }
    }

    override fun whatsNewPagesForVersion(): List<SCWhatsNewPage<T>> {
        // Saving the version does not refilter this instance, so shouldDisplayWhatsNew keeps
        // returning true here until a new instance is constructed.
        setWhatsNewVersion()
        return whatsNewPagesToDisplay
    }

    override fun shouldDisplayWhatsNew(): Boolean {
        return !whatsNewPagesToDisplay.isEmpty()
    }

    override fun shouldDisplayTutorial(): Boolean {
        // When the flag was never written, the tutorial counts as due, so a fresh install shows
        // it.
        return store.getBoolean(KEY_DISPLAY_TUTORIAL, true)
    }

    override fun shouldDisplayIntroduction(): Boolean {
        return shouldDisplayTutorial() || shouldDisplayWhatsNew()
    }

    override fun setDisplayTutorial(displayTutorial: Boolean) {
        store.edit().put(displayTutorial, KEY_DISPLAY_TUTORIAL).apply()
    }

    private fun getLastWhatsNewVersion(): Int {
        return store.getInt(KEY_VERSION, 0)
    }

    private fun setWhatsNewVersion() {
        val version = SCVersionInfo.parseVersion(app.version)
        store.edit().put(version, KEY_VERSION).apply()
    }

    companion object {
        private const val KEY_VERSION = "SC_KEY_WHATS_NEW_VERSION"
        private const val KEY_DISPLAY_TUTORIAL = "SC_KEY_DISPLAY_TUTORIAL"
    }
}
