package de.valvono.ui.viewmodel

import de.valvono.ui.HintFragment

/**
 * What a hint sheet shows: title, HTML content and an optional button.
 */
interface HintViewModel {
    val title: String?
    val htmlContent: String?
    val type: HintFragment.Type
    val isButtonAvailable: Boolean
    val buttonText: String?
}
