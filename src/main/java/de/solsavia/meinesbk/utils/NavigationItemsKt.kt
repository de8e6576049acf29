package de.solsavia.meinesbk.utils

import android.content.Context
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItem

/**
 * The tag to use for the explicit logout item.
 */
val SCNavigationItem.Companion.LOGOUT_TAG: String
    get() = "LOGOUT_TAG"

/**
 * Obtain the [List] of [SCNavigationItem]s for the offline flavor of the navigation / burger menu consisting of a list
 * of primary navigation items.
 *
 * @param context To use for obtaining strings needed for the navigation items
 * @return The initialized [SCNavigationItem]s for the offline flavor
 */
fun SCNavigationItem.Companion.createOfflineNavigation(context: Context): List<SCNavigationItem> {
    // Items appear in the returned list in the order they are added below. The mutable list itself
    // is returned, not a copy.
    val list = mutableListOf<SCNavigationItem>()
    // Every item here is STATIC. Only the online primary menu uses another type.
    val type = SCNavigationItem.Type.STATIC

    // The destination is the fragment's resource id rendered as a decimal string.
    list.add(
        SCNavigationItem(
            context.getString(R.string.title_login),
            R.id.loginFragment.toString(),
            type,
            null,
        )
    )

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_office),
            R.id.officeFragment.toString(),
            type,
            null,
        )
    )

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_service_number),
            R.id.serviceNumbersFragment.toString(),
            type,
            null,
        )
    )
    return list
}

/**
 * Obtain the [List] of [SCNavigationItem]s for the offline flavor of the navigation / burger menu consisting of a list
 * of privacy specific navigation items.
 *
 * @param context To use for obtaining strings needed for the navigation items
 * @return The initialized [SCNavigationItem]s for the offline flavor being on the privacy sub menu
 */
fun SCNavigationItem.Companion.createOfflinePrivacyNavigation(context: Context): List<SCNavigationItem> {
    // The offline privacy menu uses the plain fragment ids. Its online counterpart uses the Online
    // ids for the same five entries.
    val list = mutableListOf<SCNavigationItem>()
    val type = SCNavigationItem.Type.STATIC

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_settings),
            R.id.settingsFragment.toString(),
            type,
            null,
        )
    )

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_help),
            R.id.helpFragment.toString(),
            type,
            null,
        )
    )

    // The about title leads to privacyFragment.
    list.add(
        SCNavigationItem(
            context.getString(R.string.title_about),
            R.id.privacyFragment.toString(),
            type,
            null,
        )
    )

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_accessibility_statement),
            R.id.accessibilityStatementFragment.toString(),
            type,
            null
        )
    )

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_feedback),
            R.id.feedbackFragment.toString(),
            type,
            null
        )
    )
    return list
}

/**
 * Obtain the [List] of [SCNavigationItem]s for the online flavor of the navigation / burger menu consisting of a list
 * of primary navigation items.
 *
 * @param context To use for obtaining strings needed for the navigation items
 * @return The initialized [SCNavigationItem]s for the online flavor
 */
fun SCNavigationItem.Companion.createOnlineNavigation(context: Context): List<SCNavigationItem> {
    val list = mutableListOf<SCNavigationItem>()
    val type = SCNavigationItem.Type.STATIC

    // Logout has no fragment id. Its destination is LOGOUT_TAG, which matches no numeric id
    // string.
    list.add(
        SCNavigationItem(
            context.getString(R.string.title_logout),
            LOGOUT_TAG,
            type,
            null,
        )
    )

    // This TOP_LEVEL entry is the only item whose destination is a URI string from resources
    // rather than a fragment id.
    list.add(
        SCNavigationItem(
            context.getString(R.string.title_logged_in),
            context.getString(R.string.uri_main_page),
            SCNavigationItem.Type.TOP_LEVEL,
            null
        ).also {
            // Only this item is set expanded. Every other item keeps the constructor's default.
            it.isExpanded = true
        }
    )

    // Online entries use the Online fragment ids, which are separate from the offline ids behind
    // the same titles.
    list.add(
        SCNavigationItem(
            context.getString(R.string.title_office),
            R.id.officeFragmentOnline.toString(),
            type,
            null
        )
    )

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_service_number),
            R.id.serviceNumbersFragmentOnline.toString(),
            type,
            null
        )
    )
    return list
}

/**
 * Obtain the [List] of [SCNavigationItem]s for the online flavor of the navigation / burger menu consisting of a list
 * of privacy specific navigation items.
 *
 * @param context To use for obtaining strings needed for the navigation items
 * @return The initialized [SCNavigationItem]s for the online flavor being on the privacy sub menu
 */
fun SCNavigationItem.Companion.createOnlinePrivacyNavigation(context: Context): List<SCNavigationItem> {
    // This menu has the same titles and order as the offline privacy menu and differs only in its
    // destination ids.
    val list = mutableListOf<SCNavigationItem>()
    val type = SCNavigationItem.Type.STATIC

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_settings),
            R.id.settingsFragmentOnline.toString(),
            type,
            null,
        )
    )

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_help),
            R.id.helpFragmentOnline.toString(),
            type,
            null,
        )
    )

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_about),
            R.id.privacyFragmentOnline.toString(),
            type,
            null,
        )
    )

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_accessibility_statement),
            R.id.accessibilityStatementFragmentOnline.toString(),
            type,
            null
        )
    )

    list.add(
        SCNavigationItem(
            context.getString(R.string.title_feedback),
            R.id.feedbackFragmentOnline.toString(),
            type,
            null
        )
    )
    return list
}
