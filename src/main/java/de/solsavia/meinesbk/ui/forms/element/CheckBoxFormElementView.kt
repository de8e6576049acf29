/*
 * Renders a multi-select form element as one checkbox per option and keeps the chosen option keys
 * in an SCFormViewDataCheckBoxInput. configureCheckBoxView must run first. It stores the data in
 * the lateinit field that every validation callback and onCheckedChanged read, rebuilds the
 * checkboxes, binds the data and registers this holder as validation and required observer. Each
 * toggle goes through onCheckedChanged, which reports to the callback, adds or removes the option
 * key, notifies dependents and validates. The validation callbacks then fill and style the error
 * text. Changes to the required flag rewrite the label and its accessibility description.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementCheckBoxInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataCheckBoxInput
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormCheckBoxView
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataRequiredObserver
import de.solsavia.meinesbk.ui.custom.CheckBox
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.custom.state.ViewState

class CheckBoxFormElementView(itemView: View,
                              callback: FormElementListener) : FormElementViewHolder(itemView, callback), SCFormCheckBoxView, SCFormViewDataRequiredObserver,
    CompoundButton.OnCheckedChangeListener
{
    //region View Access
    private val labelView = itemView.findViewById<TextView>(R.id.form_text_check_box_label)
    private val hintButton = itemView.findViewById<ImageButton>(R.id.form_text_check_box_hint)
    private val descriptionView = itemView.findViewById<TextView>(R.id.form_text_check_box_desc)
    private val optionsGroup = itemView.findViewById<LinearLayout>(R.id.form_layout_check_box_group)
    private val errorView = itemView.findViewById<TextView>(R.id.form_text_check_box_error)
    //endregion

    //region Properties
    private lateinit var checkBoxInput: SCFormViewDataCheckBoxInput
    //endregion

    //region Hint Click Listener
    private class CheckBoxHintClickListener(private val hint: SCAPIFormInputElementHint, private val formElement: CheckBoxFormElementView) : View.OnClickListener
    {
        override fun onClick(v: View?)
        {
            this.formElement.callback.showHint(this.formElement, this.hint)
        }
    }
    //endregion

    override fun configureCheckBoxView(data: SCFormViewDataCheckBoxInput)
    {
        this.checkBoxInput = data
        // The cast throws ClassCastException if the data carries any other element type.
        val element = data.element as SCAPIFormElementCheckBoxInput
        // The accessibility description is built in parts, giving the multi-select phrase, then
        // the formatted label if there is one, then the option count phrase.
        var contentDescription = itemContext.getString(R.string.accessibility_select_multiple)

        if (element.label.isBlank())
        {
            this.labelView.text = null
            this.labelView.visibility = View.GONE
        }
        else
        {
            val formattedLabel = formatLabel(element.label, data.isRequired)
            this.labelView.text = formattedLabel
            this.labelView.visibility = View.VISIBLE

            contentDescription += ", $formattedLabel"
        }

        val numOptions = element.options.size

        if (numOptions > 0)
        {
            // The option count is formatted into the string resource, so an element with 3 options
            // passes 3.
            contentDescription += ", " + String.format(itemContext.getString(R.string.accessibility_select_options), numOptions)
        }

        // The whole combined description sits on the label view, so the group is announced through
        // it.
        this.labelView.contentDescription = contentDescription

        val notice = element.notice

        if (notice.isNullOrBlank())
        {
            this.descriptionView.text = null
            this.descriptionView.contentDescription = null
            this.descriptionView.visibility = View.GONE
        }
        else
        {
            this.descriptionView.text = notice
            this.descriptionView.contentDescription = notice
            this.descriptionView.visibility = View.VISIBLE
        }

        val hint = element.hint

        if (hint != null)
        {
            this.hintButton.visibility = View.VISIBLE
            this.hintButton.setOnClickListener(CheckBoxHintClickListener(hint, this))
        }
        else
        {
            this.hintButton.visibility = View.GONE
            this.hintButton.setOnClickListener(null)
        }

        // Drops checkboxes left from an earlier configuration so options are not added twice.
        this.optionsGroup.removeAllViews()

        for (option in element.options)
        {
            val checkBox = CheckBox(this.itemContext)
            checkBox.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            checkBox.text = option.value
            // The tag holds the option key, which onCheckedChanged reads back with toString to
            // update the selection.
            checkBox.tag = option.key
            // A generated id gives each dynamically created box a distinct id within the
            // hierarchy.
            checkBox.id = View.generateViewId()

            // A selection already in the data wins. An option listed in defaultValues but not yet
            // selected is checked and also selected in the data, so model and display agree.
            if (data.isValueSelected(option.key))
            {
                checkBox.isChecked = true
            }
            else if (element.defaultValues?.contains(option.key) == true)
            {
                checkBox.isChecked = true
                data.selectValue(option.key)
            }
            else
            {
                checkBox.isChecked = false
            }

            checkBox.isEnabled = !data.isReadOnly
            // The listener is attached only after isChecked is set, so setting up the initial
            // state does not run onCheckedChanged.
            checkBox.setOnCheckedChangeListener(this)

            this.optionsGroup.addView(checkBox)
        }

        // Observers are registered only after the views reflect the current selection.
        this.bind(data)

        data.registerValidationObserver(this)
        data.registerRequiredObserver(this)
    }

    override fun clearState()
    {
        // Resets label and error view to the normal style and hides and empties the error text
        // left by an earlier validation.
        super.clearState()

        this.labelView.state = ViewState.Normal
        this.errorView.state = ViewState.Normal
        this.errorView.visibility = View.GONE
        this.errorView.text = null
    }

    override fun onOnlineValidationError(result: SCFormOnlineValidationFailureCause)
    {
        super.onOnlineValidationError(result)

        val checkBoxElement = this.checkBoxInput.element as SCAPIFormElementCheckBoxInput
        // The text comes from this class's getErrorMessage, which replaces the message for empty
        // input.
        this.errorView.text = getErrorMessage(checkBoxElement.validatorConfiguration, result)
    }

    override fun onOfflineValidationError(result: SCFormOfflineValidationFailureCause)
    {
        super.onOfflineValidationError(result)

        val checkBoxElement = this.checkBoxInput.element as SCAPIFormElementCheckBoxInput
        // The text comes from this class's getOfflineErrorMessage, so an EMPTY cause gets the
        // select-specific message.
        this.errorView.text = getOfflineErrorMessage(checkBoxElement.validatorConfiguration, result)
    }

    override fun onValidationFailed()
    {
        super.onValidationFailed()

        // Only the styling and visibility change here; the error text is set by the online or
        // offline error callback.
        this.labelView.state = ViewState.Error
        this.errorView.state = ViewState.Error
        this.errorView.visibility = View.VISIBLE
    }

    override fun onValidationEnded()
    {
        // Rebinds the stored data once validation finishes.
        this.bind(this.checkBoxInput)
    }

    //region Accessibility
    override fun onRequiredChanged(formViewData: SCFormViewData, isRequired: Boolean)
    {
        val element = formViewData.element
        // A safe cast, so a notification for any other element type changes nothing.
        val checkBoxElement = element as? SCAPIFormElementCheckBoxInput

        if (checkBoxElement != null)
        {
            // Rebuilds the same label and description as configureCheckBoxView but with the new
            // required flag. Label visibility is not touched here.
            val formattedLabel = formatLabel(checkBoxElement.label, isRequired)
            this.labelView.text = formattedLabel

            var contentDescription = itemContext.getString(R.string.accessibility_select_multiple)
            if (checkBoxElement.label.isNotBlank())
            {
                contentDescription += ", $formattedLabel"
            }
            if (checkBoxElement.options.isNotEmpty())
            {
                contentDescription += ", " + String.format(itemContext.getString(R.string.accessibility_select_options), checkBoxElement.options.size)
            }
            this.labelView.contentDescription = contentDescription
        }
    }
    //endregion

    //region Error Messages
    override fun getOfflineErrorMessage(validatorConfiguration: List<SCAPIFormElementValidatorConfiguration>?, failureCause: SCFormOfflineValidationFailureCause): String
    {
        // An offline EMPTY failure gets the select-specific message; every other cause uses the
        // base message.
        return when (failureCause)
        {
            SCFormOfflineValidationFailureCause.EMPTY -> this.itemContext.getString(R.string.form_validator_error_empty_select)
            else -> super.getOfflineErrorMessage(validatorConfiguration, failureCause)
        }
    }

    override fun getErrorMessage(validatorConfiguration: List<SCAPIFormElementValidatorConfiguration>?, failureCause: SCFormOnlineValidationFailureCause): String
    {
        // Online failures are matched by their code, not by the cause object.
        return when (failureCause.code)
        {
            SCFormOnlineValidationResult.CODE_EMPTY -> this.itemContext.getString(R.string.form_validator_error_empty_select)
            else -> super.getErrorMessage(validatorConfiguration, failureCause)
        }
    }
    //endregion

    //region Click Listeners
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean)
    {
        this.hideKeyboard()

        if (buttonView != null)
        {
            // The callback is told about this element before the selection changes.
            this.callback.bindData(this, this.checkBoxInput)
            val value = buttonView.tag.toString()

            if (isChecked)
            {
                this.checkBoxInput.selectValue(value)
            }
            else
            {
                this.checkBoxInput.unselectValue(value)
            }

            // Dependents receive the updated value first, and validation runs afterwards on the
            // same data.
            this.checkBoxInput.notifyDependencyObservers(this.checkBoxInput.value)
            this.checkBoxInput.validate()
        }
    }
    //endregion
}
