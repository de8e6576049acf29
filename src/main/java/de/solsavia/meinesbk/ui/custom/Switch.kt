/*
 * Compound switch row that inflates a layout with a SwitchCompat and a text label, and keeps a
 * spoken description on the outer layout. Tapping the row toggles the switch. Every real state
 * change goes through the inner listener, which rebuilds the description and then forwards the
 * event to the one listener registered from outside. The description is the switch string
 * formatted with the label and the on or off text, prefixed by accessibilityHint when that is set.
 */
package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.StyleableIds

class Switch : ConstraintLayout {

    private lateinit var rootLayout: View
    private lateinit var layout: ConstraintLayout
    private lateinit var switchControl: SwitchCompat
    private lateinit var textView: TextView
    var accessibilityHint: String? = null
    /**
     * Holds only one listener; a later call to setOnCheckedChangeListener replaces it. It is null
     * during construction, so the initial state from attributes is not reported.
     */
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    constructor(context: Context, attrs: AttributeSet) :
            super(context, attrs) {
        initViews()
        readAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initViews()
        readAttributes(context, attrs, defStyleAttr)
    }

    private fun initViews() {
        rootLayout = inflate(context, R.layout.view_switch, this)

        layout = rootLayout.findViewById(R.id.view_switch_layout)
        switchControl = rootLayout.findViewById(R.id.view_switch)
        textView = rootLayout.findViewById(R.id.view_switch_text)

        layout.setOnClickListener { toggle() }
        switchControl.setOnCheckedChangeListener { buttonView, isChecked ->
            updateAccessibilityDescription()
            checkedChangeListener?.onCheckedChanged(buttonView, isChecked)
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        val styleable = context.theme
                .obtainStyledAttributes(attrs, StyleableIds.styleableSet131, defStyleAttr, 0)

        try {
            // The hint is read before setText so the first description built there already carries
            // it. setChecked only triggers the inner listener if the value differs from the
            // current one, so a default of false leaves the description from setText in place.
            accessibilityHint = styleable.getString(0)
            setText(styleable.getString(2))
            setChecked(
                styleable.getBoolean(1, false)
            )
            setTextAppearance(styleable.getResourceId(3, R.style.TextView))
        } finally {
            styleable.recycle()
        }
    }

    private fun updateAccessibilityDescription() {
        val switchDescription = context.getString(R.string.accessibility_switch)
        val switchAccessibilityText = if (isSwitchChecked())
            context.getString(R.string.accessibility_switch_enabled)
        else context.getString(R.string.accessibility_switch_disabled)
        val contentDescription = switchDescription
                .format(getText(), switchAccessibilityText)

        // With hint H and description D, the result is H, a space, a line break, a space and D.
        layout.contentDescription = accessibilityHint?.let { "$it " +
                "\n $contentDescription" } ?: contentDescription
    }

    fun isSwitchChecked() = switchControl.isChecked

    fun toggle() {
        setChecked(!isSwitchChecked())
    }

    fun getText() =
            textView.text

    fun setText(text: CharSequence?) {
        textView.setText(text)

        updateAccessibilityDescription()
    }

    fun setTextAppearance(resId: Int) {
        if (Build.VERSION.SDK_INT >= 23) { // Marshmallow
            textView.setTextAppearance(resId)
        } else {
            textView.setTextAppearance(context, resId)
        }
    }

    fun setChecked(checked: Boolean) {
        switchControl.isChecked = checked
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        this.checkedChangeListener = listener
    }
}
