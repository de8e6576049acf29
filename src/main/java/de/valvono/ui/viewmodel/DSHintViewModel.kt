package de.valvono.ui.viewmodel

import de.valvono.domain.DSHint
import de.valvono.ui.HintFragment

/**
 * An implementation of [HintViewModel] which is based on a [DSHint] general hint.
 */
class DSHintViewModel(private val hint: DSHint) : HintViewModel {

    override val title: String?
        get() = null

    override val htmlContent: String
        get() = hint.hintHtml

    /**
     * The general hint is always modal and never offers a button, so buttonText stays null.
     */
    override val type: HintFragment.Type
        get() = HintFragment.Type.MODAL

    override val isButtonAvailable: Boolean
        get() = false

    override val buttonText: String?
        get() = null

}
