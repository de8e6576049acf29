/*
 * Compound radio option that inflates a layout holding a platform radio button and a text label,
 * and keeps a spoken description of the pair on the outer layout. Taps on the whole row go through
 * setChecked, which sets the inner button and rebuilds the description from the current label and
 * the new state. When the inner button becomes checked, it tells an enclosing RadioGroup, if that
 * group is the direct parent, to check this view's id. initViews must run before any attribute is
 * read, because readAttributes calls setText and setChecked, which use the lateinit views.
 */
package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.StyleableIds

/**
 * Kombination aus RadioButton und TextView
 */
class RadioButton : ConstraintLayout {

    private lateinit var rootLayout: View
    private lateinit var layout: ConstraintLayout
    private lateinit var radioButton: android.widget.RadioButton
    private lateinit var textView: TextView

    /**
     * Built from code without attributes, so no text is set and no description exists until
     * setText or setChecked is called.
     */
    constructor(context: Context) :
            super(context) {
        initViews()
    }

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
        // With this as root, the inflated views are attached to this view and the returned view is
        // this view itself, so the id and parent used in checkParentGroup are those of the custom
        // view.
        rootLayout = inflate(context, R.layout.view_radiobutton, this)

        layout = rootLayout.findViewById(R.id.view_radio_button_layout)
        radioButton = rootLayout.findViewById(R.id.view_radio_button)
        textView = rootLayout.findViewById(R.id.view_radio_button_text)

        layout.setOnClickListener { setChecked(true) }
        radioButton.setOnCheckedChangeListener { _, b ->

            checkParentGroup(b)
        }
    }

    private fun checkParentGroup(b: Boolean) {
        if (b) {

            val parent = rootLayout.parent
            if (parent is RadioGroup) {
                parent.check(rootLayout.id)
            }
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        val styleable = context.theme
            .obtainStyledAttributes(attrs, StyleableIds.styleableSet110, defStyleAttr, 0)

        try {
            // Attribute index 1 supplies the label and index 0 the initial state; the label is set
            // first so the description built by setChecked already contains it.
            setText(styleable.getString(1))
            setChecked(
                styleable.getBoolean(0, false)
            )
        } finally {
            styleable.recycle()
        }
    }

    fun isRadioChecked() = radioButton.isChecked

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        layout.isEnabled = enabled
        radioButton.isEnabled = enabled
    }

    override fun getAccessibilityClassName() =
        android.widget.RadioButton::class.java.name

    override fun setTag(tag: Any?) {
        super.setTag(tag)

        radioButton.tag = tag
    }

    fun getText() =
        textView.text

    fun setText(text: CharSequence?) {
        textView.setText(text)
        val optionDescription =
            context.getString(R.string.accessibility_select_option).format(text)
        val checkStateDescription = if (isRadioChecked())
            context.getString(R.string.accessibility_select_state_selected)
        else context.getString(R.string.accessibility_select_state_unselected)

        layout.contentDescription = "$optionDescription, $checkStateDescription"
    }

    fun setChecked(checked: Boolean) {
        radioButton.isChecked = checked

        val optionDescription =
            context.getString(R.string.accessibility_select_option).format(textView.text)
        val checkStateDescription = if (checked)
            context.getString(R.string.accessibility_select_state_selected)
        else context.getString(R.string.accessibility_select_state_unselected)

        layout.contentDescription = "$optionDescription, $checkStateDescription"
    }
}
