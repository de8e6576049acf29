/*
 * Builds the side navigation of an OnlineActivity. The item list is computed on the calling thread
 * from the asset file store, the user's groups, the language and an Android translator. Only the
 * resulting list is then handed to a NavigationItemCallback on the UI thread.
 */
package de.solsavia.meinesbk.ui.online

import de.solsavia.meinesbk.navigation.android.AndroidNavigationItemTranslator
import de.solsavia.meinesbk.navigation.android.NavigationItemCallback
import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItem
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import de.solsavia.meinesbk.shared.logic.navigation.SCNavigationItemTaskImpl
import de.solsavia.meinesbk.shared.persistance.file.SCAndroidAssetFileStore

/**
 * Each call builds a fresh translator, task and callback, so nothing from an earlier menu is
 * reused.
 */
internal fun OnlineActivity.buildNavigationMenu(assetStore: SCAndroidAssetFileStore, data: SCUserData, language: SCLanguageCode) {
    val translator = AndroidNavigationItemTranslator(baseContext)
    val navigationTask = SCNavigationItemTaskImpl(
        fileStore = assetStore, userGroups = data.userGroups,
        languageCode = language, translator = translator
    )
    val items: List<SCNavigationItem> = navigationTask.createNavigation()

    // The callback is built around the adapter that navigationAdapterOf returns, using the base
    // context.
    val callback = NavigationItemCallback(baseContext, navigationAdapterOf())
    // the adapter is touched on the main thread only
    runOnUiThread { callback.updateNavigation(items) }
}
