/*
 * Wraps a given HTML string as an untitled modal hint with no button; every other HintViewModel
 * property is a constant.
 */
package de.valvono.ui.viewmodel

import de.valvono.ui.HintFragment

class DSGeneralDescriptionHintViewModel(override val htmlContent: String) : HintViewModel {
    override val title: String?
        get() = null

    override val type: HintFragment.Type
        get() = HintFragment.Type.MODAL

    override val isButtonAvailable: Boolean
        get() = false

    override val buttonText: String?
        get() = null
}
