/*
 * Shows the form's next button. Taps go to the listener's onClick with this holder, and configure
 * sets the button text from the page configuration and adjusts the root's bottom margin.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfigurationButtonText

/*
"Weiter"-Button
 */
class NextButtonViewHolder(itemView: View, callback: FormElementListener) : PageButtonViewHolder(itemView, callback) {

    private val rootLayout: LinearLayout = itemView.findViewById(R.id.form_button_next_root)
    private val nextButton: Button = itemView.findViewById(R.id.form_button_next)

    /**
     * Captured once from the inflated layout so configure can restore it after a bind that
     * enlarged the margin. It is 0 if the params carry no margins.
     */
    private val defaultBottomMargin: Int =
        (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0


    init {
        nextButton.setOnClickListener { callback.onClick(this) }
    }

    override fun configure(config: SCFormViewPageConfiguration) {
        val next = getButtonTextResId(config.nextButtonText)
        // -1 marks NONE, and the button then keeps whatever text it already shows.
        if (next != -1) {
            nextButton.setText(next)
        }

        // When the previous button text is NONE, the root gets the larger bottom margin instead, otherwise its original one.
        if (config.previousButtonText === SCFormViewPageConfigurationButtonText.NONE) {
            (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                // Reassigning layoutParams makes the view request a new layout, so the changed
                // margin takes effect.
                it.bottomMargin = itemContext.resources.getDimensionPixelSize(R.dimen.commonMarginQuad)
                rootLayout.layoutParams = it
            }
        } else {
            (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.bottomMargin = defaultBottomMargin
                rootLayout.layoutParams = it
            }
        }
    }

}
