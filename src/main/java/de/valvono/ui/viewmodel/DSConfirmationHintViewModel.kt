/*
 * Presents a DSHint's selection-confirmation HTML through HintViewModel as an untitled fullscreen
 * hint. Each property reads the hint anew on every access, and the button is offered only when the
 * hint reports a native confirmation button.
 */
package de.valvono.ui.viewmodel

import de.valvono.domain.DSHint
import de.valvono.ui.HintFragment

/**
 * An implementation of [HintViewModel] which is based on a [DSHint] confirmation hint.
 */
class DSConfirmationHintViewModel(private val hint: DSHint) : HintViewModel {

    override val title: String?
        get() = null

    override val htmlContent: String
        get() = hint.selectionConfirmationHintHtml

    override val type: HintFragment.Type
        get() = HintFragment.Type.FULLSCREEN

    override val isButtonAvailable: Boolean
        get() = hint.hasNativeSelectionConfirmationButton()

    override val buttonText: String?
        get() = hint.nativeSelectionConfirmationButtonText
}
