/*
 * ConstraintLayout that reports Button as its accessibility class name, so accessibility services
 * present the whole layout as one button; both constructors require attributes, as in XML
 * inflation.
 */
package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

open class AccessibilityClickableConstraintLayout : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getAccessibilityClassName(): CharSequence {
        return Button::class.java.name
    }
}
