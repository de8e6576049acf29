/*
 * LinearLayout that reports Button as its accessibility class name, so accessibility services
 * treat the whole row as one button; it can only be built with an AttributeSet.
 */
package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout

open class AccessibilityClickableLinearLayout : LinearLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getAccessibilityClassName(): CharSequence {
        return Button::class.java.name
    }
}
