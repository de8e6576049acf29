/*
 * Builds the navigation tree from a JSON file read through the file store. It keeps only entries
 * that have a link in the chosen language and share at least one group with the user. Control runs
 * from readJsonNavigation to parseNavigation, then into recursive per-entry parsing that gives
 * top-level entries PARENT type and all nested ones CHILD type. A read error, an empty file or a
 * top-level array that fails to decode all produce an empty list instead of an exception. Display
 * texts come from the translator by textId.
 */
package de.solsavia.meinesbk.shared.logic.navigation

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.navigation.NavigationItem
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItem
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItem.Type
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.persistance.file.SCFileStore

import java.io.IOException

import kotlinx.serialization.json.JsonElement

class SCNavigationItemTaskImpl(
    private val fileStore: SCFileStore,
    private val userGroups: List<Int>,
    private val languageCode: SCLanguageCode,
    private val translator: SCNavigationItemTranslator,
) : SCNavigationItemTask {

    override fun createNavigation(): List<SCNavigationItem> {
        SCLog.d(TAG, "createNavigationAsync: for user groups $userGroups")
        // The log string is built by concatenating toString of each top-level item with no
        // separator.
        val navigation = parseNavigation(readJsonNavigation())

        // logging
        val loggingString = StringBuilder()
        for (item in navigation) {
            loggingString.append(item.toString())
        }
        SCLog.d(TAG, "createNavigationAsync: finished creating navigation \n$loggingString")
        return navigation
    }

    private fun parseNavigation(json: String): List<SCNavigationItem> {
        SCLog.d(TAG, "parseNavigation:")
        if (json.isEmpty()) {
            SCLog.d(TAG, "parseNavigation: no navigation available")
            // An empty string is what readJsonNavigation returns both for a missing file and for a
            // read error, so both end here.
            return mutableListOf()
        }
        // Only DE selects German links; every other language code falls back to English.
        val linkKey: String = when (languageCode) {
            SCLanguageCode.DE -> KEY_LINK_DE
            else -> KEY_LINK_EN
        }
        val nav: List<JsonElement> = try {
            // The top level is decoded as raw elements, and each entry is decoded into a
            // NavigationItem separately in parseNavigationItemFromJson.
            SCJson.decodeFromString<List<JsonElement>>(json)
        }
        catch (e: Exception) {
            SCLog.e(TAG, "parseNavigation: failed with exception", e)
            listOf()
        }
        val result: List<SCNavigationItem> = parseNavigationArrayFromJson(linkKey, Type.PARENT, nav)
        SCLog.d(TAG, "parseNavigation: finished parsing")
        return result
    }

    private fun parseNavigationArray(
        linkKey: String,
        type: Type,
        navArray: List<NavigationItem>,
    ): MutableList<SCNavigationItem> {
        val navigationItems = mutableListOf<SCNavigationItem>()
        for (navItem in navArray) {
            parseNavigationItem(linkKey, type, navItem)?.let { item ->
                navigationItems.add(item)
            }
        }
        return navigationItems
    }

    private fun parseNavigationArrayFromJson(
        linkKey: String,
        type: Type,
        navArray: List<JsonElement>,
    ): List<SCNavigationItem> {
        val navigationItems = mutableListOf<SCNavigationItem>()
        for (navItem in navArray) {
            parseNavigationItemFromJson(linkKey, type, navItem)?.let { item ->
                navigationItems.add(item)
            }
        }
        return navigationItems
    }

    private fun parseNavigationItem(linkKey: String, type: Type, item: NavigationItem): SCNavigationItem? {
        // A skipped entry also drops its whole subtree, because children are only parsed for
        // entries that are kept.
        return if (!assertLanguageLink(linkKey, item) || !assertUserGroup(userGroups, item))
        {
            // skip this entry
            null
        }
        else {
            val link = getLink(linkKey, item)
            val text = getString(item.textId)
            // entries without children keep a null child list
            val children = if (item.children.isNotEmpty()) {
                // Children are filtered by the same language and group rules, and every nested
                // level is typed CHILD, not only the first.
                parseNavigationArray(linkKey, Type.CHILD, item.children)
            } else null
            SCNavigationItem(text, link, type, children)
        }
    }

    private fun parseNavigationItemFromJson(
        linkKey: String,
        type: Type,
        item: JsonElement,
    ): SCNavigationItem? {
        return parseNavigationItem(linkKey, type,
            SCJson.decodeFromJsonElement(NavigationItem.serializer(), item))
    }

    private fun getString(textId: String?): String {
        return translator.getString(textId)
    }

    private fun getLink(linkKey: String, item: NavigationItem) : String {
        // Any key other than KEY_LINK_DE yields linkEn, matching the fallback chosen in
        // parseNavigation.
        return when(linkKey) {
            KEY_LINK_DE -> item.linkDe
            else -> item.linkEn
        }
    }

    private fun assertLanguageLink(linkKey: String, item: NavigationItem): Boolean {
        return getLink(linkKey, item).isNotEmpty()
    }

    private fun assertUserGroup(userGroups: List<Int>, item: NavigationItem): Boolean {
        // An entry with an empty group list is never shown; for example, user groups [1, 2]
        // against entry groups [3, 2] match at 2 and return true.
        for (group in item.group) {
            if (userGroups.contains(group)) {
                return true
            }
        }
        return false
    }

    private fun readJsonNavigation(): String {
        SCLog.d(TAG, "readJsonNavigation:")
        try {
            var json = ""
            val bytes: ByteArray? = fileStore.read(NAVIGATION_FILE_NAME, NAVIGATION_FILE_TYPE)
            // Decodes using the platform default charset; a null result from the store leaves json
            // empty, which parseNavigation treats as no navigation.
            bytes?.let { json = String(it) }
            return json
        }
        catch (e: IOException) {
            // Execution falls through to the empty-string return, so a read error looks the same
            // to parseNavigation as a missing file.
            SCLog.e(TAG, "readJsonNavigation: error reading json", e)
        }

        return ""
    }

    companion object {
        private const val TAG = "SCNavigationItemTaskImpl"

        private const val NAVIGATION_FILE_NAME = "navigation"
        private const val NAVIGATION_FILE_TYPE = "json"
        private const val KEY_CHILDREN = "children"
        private const val KEY_TEXT_ID = "text_id"
        private const val KEY_LINK_DE = "link_de"
        private const val KEY_LINK_EN = "link_en"
        private const val KEY_USER_GROUP = "group"
    }

}
