/*
 * Passes a click on a radio input's hint button to the holder's callback, handing over that holder
 * and the hint it was built with.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint

internal class HintClickListener(private val hint: SCAPIFormInputElementHint, private val holder: RadioButtonFormViewHolder): View.OnClickListener {
    override fun onClick(v: View?) {
        holder.callback.showHint(holder, hint)
    }
}
