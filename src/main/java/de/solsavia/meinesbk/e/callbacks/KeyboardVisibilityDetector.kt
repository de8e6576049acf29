/*
 * Reports soft keyboard opening and closing by checking an attached view on each global layout
 * pass. onViewAction stores the view and registers the listener, and onAction removes it from that
 * view. The callback fires only when the state changes.
 */
package de.solsavia.meinesbk.e.callbacks

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardVisibilityDetector(private val listener: ToggleListener) : ViewActionListener {
    private var attachedView: View? = null

    private val visibleFrame: Rect = Rect()
    private var keyboardOpen = false

    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            attachedView?.let { view ->
                view.getWindowVisibleDisplayFrame(visibleFrame)

                val rootView: View? = view.rootView
                val heightDiff: Int = rootView!!.height - view.height
                // The keyboard counts as open when the root is taller than the view by at least a
                // fifth of the visible frame bottom; for example, a bottom of 2000 needs a
                // difference of 400 or more.
                val open = heightDiff >= visibleFrame.bottom / 5

                if (open != keyboardOpen) {
                    keyboardOpen = open
                    listener.onToggled(keyboardOpen)
                }
            }
        }

    override fun onAction() {
        attachedView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onViewAction(view: View?) {
        attachedView = view
        attachedView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }
}
