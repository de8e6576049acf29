/*
 * Implements DrawerLayout.DrawerListener with empty callbacks except onDrawerOpened, which hides
 * the keyboard and moves focus into the opened drawer view.
 */
package de.solsavia.meinesbk.ui.base

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import de.solsavia.meinesbk.helper.common.ActionUtils

class DrawerListenerAdapter : DrawerLayout.DrawerListener {

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerOpened(drawerView: View) {
        ActionUtils.hideKeyboard(drawerView.context)
        drawerView.requestFocus()
    }

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerStateChanged(newState: Int) {}

}
