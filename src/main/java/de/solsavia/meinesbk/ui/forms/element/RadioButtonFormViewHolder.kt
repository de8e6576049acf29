/*
 * Shows a single-choice form element as a RadioGroup whose buttons are rebuilt at each bind, and
 * writes the user's choice back into the form data. configureRadioButtonView stores the data in
 * mdata and fills in the label, notice and hint. It then creates one button per option, with the
 * option key in the button's tag, and registers this holder for validation and required-flag
 * changes. A checked change reads the tag and passes it to setValueAndValidate. The validation
 * callbacks then switch the label and error text into error state and pick the message. Only
 * configureRadioButtonView sets mdata, so it must run before anything that reads it.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementRadioButtonInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataRadioButtonInput
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormRadioButtonView
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataRequiredObserver
import de.solsavia.meinesbk.ui.custom.RadioButton
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.custom.state.ViewState

class RadioButtonFormViewHolder(itemView: View, callback: FormElementListener) :
    FormElementViewHolder(itemView, callback), SCFormRadioButtonView, SCFormViewDataRequiredObserver,
    RadioGroup.OnCheckedChangeListener {
    /**
     * Set only by configureRadioButtonView and read by the change listener and all validation
     * callbacks.
     */
    private lateinit var mdata: SCFormViewDataRadioButtonInput

    private val label: TextView = itemView.findViewById(R.id.form_text_radio_button_label)
    private val hintButton: ImageButton = itemView.findViewById(R.id.form_text_radio_button_hint)
    private val description: TextView = itemView.findViewById(R.id.form_text_radio_button_desc)
    private val radioGroup: RadioGroup = itemView.findViewById(R.id.form_group_radio_button)
    private val errorView: TextView = itemView.findViewById(R.id.form_text_radio_button_error)

    /**
     * Undoes the error presentation left from an earlier binding: the label and error text go back
     * to Normal, and the error text is hidden and emptied.
     */
    override fun clearState() {
        super.clearState()
        label.state = ViewState.Normal
        errorView.state = ViewState.Normal
        errorView.visibility = View.GONE
        errorView.text = null
    }

    override fun configureRadioButtonView(data: SCFormViewDataRadioButtonInput) {
        mdata = data
        val element = data.element as SCAPIFormElementRadioButtonInput
        // Accessibility text for the label, built in parts: the single-select string, then ", "
        // plus the formatted label if one exists, then ", " plus the options string filled with
        // the count. A labelled element with 3 options ends up with three comma-joined parts.
        var descSuffix = itemContext.getString(R.string.accessibility_select_single)

        // label
        val labelText = element.label
        if (labelText.isBlank()) {
            label.text = null
            label.visibility = View.GONE
        } else {
            val formatted = formatLabel(labelText, data.isRequired)
            label.text = formatted
            label.visibility = View.VISIBLE
            descSuffix += ", $formatted"
        }
        val optionCount = element.options.size
        if (optionCount > 0) {
            descSuffix += ", " + String.format(itemContext.getString(R.string.accessibility_select_options), optionCount)
        }
        label.contentDescription = descSuffix

        // description
        val descr = element.notice
        if (descr.isNullOrBlank()) {
            description.text = null
            description.contentDescription = null
            description.visibility = View.GONE
        } else {
            description.text = descr
            description.contentDescription = descr
            description.visibility = View.VISIBLE
        }

        // hint
        val hint = element.hint
        if (hint != null) {
            hintButton.visibility = View.VISIBLE
            // The listener is replaced on every bind, or removed when there is no hint, so the
            // button always refers to the current element's hint.
            hintButton.setOnClickListener(HintClickListener(hint, this))
        } else {
            hintButton.visibility = View.GONE
            hintButton.setOnClickListener(null)
        }

        // set options
        radioGroup.removeAllViews()
        // Detached while the buttons are rebuilt, so checking them here does not reach
        // onCheckedChanged and write a value through setValueAndValidate. It is attached again
        // after the loop.
        radioGroup.setOnCheckedChangeListener(null)
        for (option in element.options) {
            val rb = RadioButton(itemContext)
            rb.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            rb.setText(option.value)
            // The option key travels in the tag, and onCheckedChanged reads it back with
            // toString() as the new value.
            rb.tag = option.key
            // A unique id lets the RadioGroup track which button is checked, and lets
            // onCheckedChanged find that button by checkedId.
            rb.id = View.generateViewId()

            // A stored value wins, and only the button whose key equals it is checked. Otherwise
            // the default applies. For example, with value blank, default "b" and options "a","b",
            // "b" is checked and data.value becomes "b" directly, without validation; later
            // options then take the first branch. With no default, setChecked is not called at
            // all.
            if (data.value.isNotBlank()) {
                rb.setChecked(option.key == data.value)
            } else {
                val defaultValue = element.defaultValue
                if (defaultValue != null) {
                    if (option.key == defaultValue) {
                        rb.setChecked(true)
                        data.value = defaultValue
                    } else {
                        rb.setChecked(false)
                    }
                }
            }
            // Read-only is set on each button as well as on the group, because disabling a
            // ViewGroup does not disable its children.
            rb.isEnabled = !data.isReadOnly
            radioGroup.addView(rb)
        }
        radioGroup.setOnCheckedChangeListener(this)
        radioGroup.isEnabled = !data.isReadOnly
        bind(data)
        // Registration happens after mdata is assigned, so validation callbacks always find it
        // initialized.
        data.registerValidationObserver(this)
        data.registerRequiredObserver(this)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        hideKeyboard()
        // Skips a checked change that arrives before any configuration.
        if (this::mdata.isInitialized) {
            if (group != null) {
                val checkedRadioButton = group.findViewById<RadioButton>(checkedId)
                // checkedId is -1 when the group's check is cleared, and no view matches that id,
                // so nothing is written.
                if (checkedRadioButton != null) {
                    callback.bindData(this, mdata)
                    mdata.setValueAndValidate(checkedRadioButton.tag.toString())
                }
            }
        }
    }

    /**
     * Rebuilds the label text and accessibility text for the new required flag from the same parts
     * configureRadioButtonView uses. Visibility is left unchanged, and elements of other types are
     * ignored through the safe cast.
     */
    override fun onRequiredChanged(formViewData: SCFormViewData, required: Boolean) {
        val el = formViewData.element as? SCAPIFormElementRadioButtonInput
        if (el != null) {
            val formatted = formatLabel(el.label, required)
            label.text = formatted
            var descSuffix = itemContext.getString(R.string.accessibility_select_single)
            if (el.label.isNotBlank()) {
                descSuffix += ", $formatted"
            }
            if (el.options.isNotEmpty()) {
                descSuffix += ", " + String.format(itemContext.getString(R.string.accessibility_select_options), el.options.size)
            }
            label.contentDescription = descSuffix
        }
    }

    /**
     * Rebinds mdata after each validation so the view reflects the validated data.
     */
    override fun onValidationEnded() {
        bind(mdata)
    }

    /**
     * Puts the label and error view into error state and shows the error view. Its text comes from
     * onOnlineValidationError or onOfflineValidationError.
     */
    override fun onValidationFailed() {
        super.onValidationFailed()
        label.state = ViewState.Error
        errorView.state = ViewState.Error
        errorView.visibility = View.VISIBLE
    }

    override fun onOnlineValidationError(result: SCFormOnlineValidationFailureCause) {
        super.onOnlineValidationError(result)
        // This cast is unchecked and throws ClassCastException if the element is not a radio
        // input.
        val config = (mdata.element as SCAPIFormElementRadioButtonInput).validatorConfiguration
        errorView.text = getErrorMessage(config, result)
    }

    override fun onOfflineValidationError(result: SCFormOfflineValidationFailureCause) {
        super.onOfflineValidationError(result)
        val config = (mdata.element as SCAPIFormElementRadioButtonInput).validatorConfiguration
        errorView.text = getOfflineErrorMessage(config, result)
    }

    override fun getErrorMessage(
        validatorConfig: List<SCAPIFormElementValidatorConfiguration>?,
        failureCause: SCFormOnlineValidationFailureCause
    ): String {
        // An online empty result gets the option-specific message, and every other code falls back
        // to the parent's text.
        return when (failureCause.code) {
            SCFormOnlineValidationResult.CODE_EMPTY -> itemContext.getString(R.string.form_validator_error_empty_option)
            else -> super.getErrorMessage(validatorConfig, failureCause)
        }
    }

    override fun getOfflineErrorMessage(
        validatorConfig: List<SCAPIFormElementValidatorConfiguration>?,
        failureCause: SCFormOfflineValidationFailureCause
    ): String {
        // Same mapping for offline causes: EMPTY gets the option-specific message, and all others
        // go to the parent.
        return when (failureCause) {
            SCFormOfflineValidationFailureCause.EMPTY -> itemContext.getString(R.string.form_validator_error_empty_option)
            else -> super.getOfflineErrorMessage(validatorConfig, failureCause)
        }
    }

}
