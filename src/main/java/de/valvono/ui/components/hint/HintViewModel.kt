/*
 * Immutable pair of title text and image that HintView shows as one hint.
 */
package de.valvono.ui.components.hint

import android.graphics.drawable.Drawable

data class HintViewModel(val title: String,
                         val image: Drawable)
