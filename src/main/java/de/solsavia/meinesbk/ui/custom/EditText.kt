/*
 * Material text field whose text color follows a view state. Error switches the text to a red form
 * color. Any other state restores the color the field had right after construction, falling back
 * to the primary color. Long clicks and context clicks are wrapped so that a NullPointerException
 * from the superclass does not propagate.
 */
package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.custom.state.ViewState

class EditText : TextInputEditText {

    private var defaultTextColor: Int? = null

    var state = ViewState.Normal
        set(value) {
            field = value
            when (value) {
                ViewState.Error -> setTextColor(ContextCompat.getColor(context, R.color.red_form))
                else -> setTextColor(defaultTextColor ?: ContextCompat.getColor(context, R.color.colorPrimary))
            }
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        saveDefaultColor()
    }

    constructor(context: Context, attrs: AttributeSet,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        saveDefaultColor()
    }

    private fun saveDefaultColor() {
        // The superclass constructor has already run, so this captures the color resolved from the
        // XML attributes and theme.
        defaultTextColor = currentTextColor
    }

    // NullPointerExceptions thrown by the superclass are swallowed

    override fun performLongClick(): Boolean {
        val supportedAction = try {
            super.performLongClick()
        }
        catch (e: NullPointerException) {
            // When the superclass fails, returning true reports the long click as consumed.
            true
        }
        return supportedAction
    }

    override fun performContextClick(x: Float, y: Float): Boolean {
        return try {
            super.performContextClick(x, y)
        }
        catch (e: NullPointerException) {
            // When the superclass fails, the context click is likewise reported as handled.
            true
        }
    }
}
