/*
 * Compound view that inflates a layout holding a platform check box and a label, and keeps the
 * check state and text in those children. Tapping the inner layout toggles the state. Each change
 * of state or text rebuilds the layout's content description from the label and a selected or
 * unselected phrase. Changes on the inner box are forwarded to one listener set from outside, if
 * any. The enabled state and tag are mirrored onto the children, and accessibility sees the whole
 * view as a CheckBox.
 */
package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton

import androidx.constraintlayout.widget.ConstraintLayout

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.StyleableIds

class CheckBox : ConstraintLayout {

    /**
     * Only one external listener is held: setting a new one replaces the old, and null stops
     * forwarding.
     */
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    var isChecked: Boolean
        get() = checkBox.isChecked
        set(checked) {
            checkBox.isChecked = checked

            val optionFormat = context.getString(R.string.accessibility_select_option)
            val description = String.format(optionFormat, textView.text)
            val selectionText = if (checked)
                context.getString(R.string.accessibility_select_state_selected)
            else
                context.getString(R.string.accessibility_select_state_unselected)
            // The description is the formatted option text and the state phrase joined by a comma,
            // for example "<option with label>, <selected phrase>".
            layout.contentDescription = "$description, $selectionText"
        }

    /**
     * This setter rebuilds the same description as isChecked, using the current check state, so
     * the description stays right whichever setter runs last.
     */
    var text: CharSequence?
        get() = textView.text
        set(text) {
            textView.text = text

            val optionFormat = context.getString(R.string.accessibility_select_option)
            val description = String.format(optionFormat, text)
            val selectionText = if (isChecked)
                context.getString(R.string.accessibility_select_state_selected)
            else
                context.getString(R.string.accessibility_select_state_unselected)
            layout.contentDescription = "$description, $selectionText"
        }

    private lateinit var rootLayout: View
    private lateinit var layout: ConstraintLayout
    private lateinit var checkBox: android.widget.CheckBox
    private lateinit var textView: TextView


    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
        applyAttributes(context, attrs, defStyleAttr)
    }

    private fun initViews() {
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // the lookups below search the inflated children.
        rootLayout = inflate(context, R.layout.view_checkbox, this)
        layout = rootLayout!!.findViewById<View>(R.id.view_checkbox_layout) as ConstraintLayout
        checkBox = rootLayout!!.findViewById<View>(R.id.view_checkbox) as android.widget.CheckBox
        textView = rootLayout!!.findViewById<View>(R.id.view_checkbox_text) as TextView

        // A tap anywhere on the inner layout goes through toggle and isChecked, so the description
        // is refreshed together with the box.
        layout!!.setOnClickListener { toggle() }
        // This fires on any change of the inner box's state, whether it comes from a tap or from
        // the isChecked setter. It does not fire when the new value equals the old one.
        checkBox!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (checkedChangeListener != null) {
                checkedChangeListener!!.onCheckedChanged(buttonView, isChecked)
            }
        }
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) {
        val styledAttributes = context.theme.obtainStyledAttributes(attrs,
                StyleableIds.CheckBox, defStyleAttr, 0)

        try {
            // The label is set before the check state, so the description that the isChecked
            // setter rebuilds already contains it. Index 1 holds the text and index 0 the checked
            // flag, which defaults to unchecked.
            text = styledAttributes.getString(1)
            isChecked = styledAttributes.getBoolean(0, false)
        } finally {
            // The recycle call sits in finally, so the TypedArray is returned even if reading an
            // attribute throws.
            styledAttributes.recycle()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        layout.isEnabled = enabled
        checkBox.isEnabled = enabled
    }

    override fun getAccessibilityClassName(): CharSequence {
        return android.widget.CheckBox::class.java.name
    }

    /**
     * The tag is copied to the inner box, so a forwarded listener can read it from the buttonView
     * it receives.
     */
    override fun setTag(tag: Any?) {
        super.setTag(tag)
        checkBox!!.tag = tag
    }

    fun setOnCheckedChangeListener(checkedChangeListener: CompoundButton.OnCheckedChangeListener?) {
        this.checkedChangeListener = checkedChangeListener
    }

    fun toggle() {
        isChecked = !isChecked
    }
}
