/*
 * Text view that can recolor itself for an error state and mark itself as a heading for
 * accessibility. The text color found right after construction is kept so that leaving the error
 * state restores it. Setting text, setting a content description or changing the headline flag all
 * run updateHeadlineDescription. That method uses the platform heading flag on Android P and
 * later, and otherwise adds or strips a spoken headline label at the front of the content
 * description.
 */
package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.StyleableIds
import de.solsavia.meinesbk.ui.custom.state.ViewState

class TextView : AppCompatTextView {

    private var defaultTextColor: Int? = null
    private var isHeadline = false
    private var textHeadlineDescription: String? = null

    /**
     * The initializer writes the backing field directly, so the setter and its color change only
     * run on later assignments.
     */
    var state: ViewState = ViewState.Normal
        set(value) {
            field = value

            when (value) {
                ViewState.Error -> {
                    this.setTextColor(
                        ContextCompat.getColor(context, R.color.red_form)
                    )
                }
                else -> {
                    setTextColor(
                        defaultTextColor ?: ContextCompat.getColor(context, R.color.colorPrimary)
                    )
                }
            }
        }

    constructor(context: Context, attrs: AttributeSet) :
            super(context, attrs) {
        saveDefaultTextColor()
        readAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        saveDefaultTextColor()
        readAttributes(context, attrs, defStyleAttr)
    }

    /**
     * The super constructor can call this before this class's properties are initialized;
     * isHeadline then still holds false, so the clear path runs.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)

        updateHeadlineDescription()
    }

    override fun setContentDescription(contentDescription: CharSequence?) {
        super.setContentDescription(contentDescription)

        updateHeadlineDescription()
    }

    private fun saveDefaultTextColor() {
        defaultTextColor = currentTextColor
    }

    private fun updateHeadlineDescription() {
        if (isHeadline) {
            applyHeadlineDescription()
        } else {
            clearHeadlineDescription()
        }
    }

    private fun clearHeadlineDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isAccessibilityHeading = false
        } else {

            val accessibilityHeadline = context.getString(R.string.accessibility_headline) + " "
            // Only an exact prefix of the label followed by a space is removed.
            if (contentDescription?.contains(accessibilityHeadline) == true) {
                // super avoids re-triggering updateHeadlineDescription
                super.setContentDescription(contentDescription.removePrefix(accessibilityHeadline))
            }
        }
    }

    private fun applyHeadlineDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isAccessibilityHeading = true
        } else {

            // With no description, or with the one this method last built from the text, the label
            // follows the text: text Balance gives the label plus Balance, and a later text Total
            // replaces it with the label plus Total. A description set from outside is prefixed
            // once instead, and textHeadlineDescription is reset to null.
            val baseIsText = contentDescription.isNullOrBlank() ||
                    contentDescription.toString() == textHeadlineDescription
            val currentContentText = if (baseIsText) {
                text
            } else {
                contentDescription
            }

            val headlineDescription = context.getString(R.string.accessibility_headline)
            // Setting contentDescription re-enters this method through the override. The contains
            // and equality checks stop that after one round and prevent a doubled label.
            if (currentContentText.contains(headlineDescription).not()) {
                val newDescription = "$headlineDescription $currentContentText"
                textHeadlineDescription = if (baseIsText) newDescription else null
                if (contentDescription?.toString() != newDescription) {
                    contentDescription = newDescription
                }
            }
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        val styleable = context.theme
            .obtainStyledAttributes(attrs, StyleableIds.styleableSet141, defStyleAttr, 0)

        try {
            setIsHeadlineElement(
                styleable.getBoolean(0, false)
            )
        } finally {
            styleable.recycle()
        }
    }

    /**
     * Public so callers can switch the flag later; the description is updated at once.
     */
    fun setIsHeadlineElement(value: Boolean) {
        isHeadline = value

        updateHeadlineDescription()
    }
}
