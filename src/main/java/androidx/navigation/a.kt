@file:JvmName("a")

package androidx.navigation

import android.app.Activity

/**
 * Find [NavController] passing the current activity and a view id.
 */
fun Activity.findNavController(viewId: Int): NavController {
    // Delegates to Navigation, using the view with this id in this activity.
    return Navigation.findNavController(this, viewId)
}
