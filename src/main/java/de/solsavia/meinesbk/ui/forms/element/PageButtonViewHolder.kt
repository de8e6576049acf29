/*
 * Shared base for the form's navigation button holders. It maps a button-text setting to a string
 * resource and offers a configure hook that does nothing unless overridden.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfigurationButtonText

/*
Base ViewHolder für Navigations-Buttons
 */
open class PageButtonViewHolder(itemView: View, callback: FormElementListener) : FormElementViewHolder(itemView, callback) {

    /**
     * Returns -1 for NONE, which is not a resource id. Callers check for it and skip setText.
     */
    protected fun getButtonTextResId(text: SCFormViewPageConfigurationButtonText) = when (text) {
        SCFormViewPageConfigurationButtonText.PREVIOUS -> R.string.form_navigation_previous
        SCFormViewPageConfigurationButtonText.NEXT -> R.string.form_navigation_next
        SCFormViewPageConfigurationButtonText.SEND -> R.string.form_navigation_send
        SCFormViewPageConfigurationButtonText.NONE -> -1
    }

    
    open fun configure(config: SCFormViewPageConfiguration) {

    }
}
