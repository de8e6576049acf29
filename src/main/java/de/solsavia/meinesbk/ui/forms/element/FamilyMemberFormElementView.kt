/*
 * Renders a single-choice family member element as radio buttons and stores the chosen option key
 * in an SCFormViewDataFamilyMemberInput. configureFamilyMemberView first decides whether the
 * element appears at all. With show2FAHint it shows the hint view and the content. Otherwise it
 * shows the content when is2FA is set and family members exist. In every other case with at least
 * one option it silently stores the first option's key, hides everything and returns without
 * building buttons or registering observers. When the element is shown, it builds one radio button
 * per option, checks the one matching the stored value or the preselected item, binds and
 * registers as validation and required observer. A selection reaches the data through
 * onCheckedChanged and setValueAndValidate.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementFamilyMembersInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFamilyMemberInput
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormFamilyMemberView
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataRequiredObserver
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.custom.state.ViewState

class FamilyMemberFormElementView(itemView: View,
                                  callback: FormElementListener) : FormElementViewHolder(itemView, callback), SCFormFamilyMemberView, SCFormViewDataRequiredObserver,
    RadioGroup.OnCheckedChangeListener
{
    //region View Access
    private val rootLayout = itemView.findViewById<LinearLayout>(R.id.form_layout_family_member_root)
    private val hintView = itemView.findViewById<FormFamilyMemberHint>(R.id.form_family_member_hint)
    private val labelView = itemView.findViewById<TextView>(R.id.form_text_family_member_label)
    private val hintButton = itemView.findViewById<ImageButton>(R.id.form_text_family_member_hint)
    private val descriptionView = itemView.findViewById<TextView>(R.id.form_text_family_member_desc)
    private val optionsGroup = itemView.findViewById<RadioGroup>(R.id.form_radio_group_family_member)
    private val errorView = itemView.findViewById<TextView>(R.id.form_text_family_member_error)
    //endregion

    //region Properties
    private lateinit var familyMemberInput: SCFormViewDataFamilyMemberInput
    //endregion

    //region Hint Click Listener
    private class FamilyMemberHintClickListener(private val hint: SCAPIFormInputElementHint, private val formElement: FamilyMemberFormElementView) : View.OnClickListener
    {
        override fun onClick(v: View?)
        {
            this.formElement.callback.showHint(this.formElement, this.hint)
        }
    }
    //endregion

    override fun configureFamilyMemberView(data: SCFormViewDataFamilyMemberInput)
    {
        this.familyMemberInput = data
        // The cast throws ClassCastException for any other element type.
        val element = data.element as SCAPIFormElementFamilyMembersInput

        if (element.show2FAHint)
        {
            this.hintView.visibility = View.VISIBLE
            // Tapping the hint view reports a focus on this element to the callback.
            this.hintView.setOnClickListener(object: View.OnClickListener {

                override fun onClick(v: View?)
                {
                    this@FamilyMemberFormElementView.callback.onFocus(this@FamilyMemberFormElementView)
                }
            })

            // Makes every content view visible; the steps below hide the label, description or
            // hint button again where the element has none.
            this.showContent()
        }
        else
        {
            this.hintView.visibility = View.GONE
            this.hintView.setOnClickListener(null)

            val hasFamilyMember : Boolean = data.hasFamilyMembers()

            if (element.is2FA && hasFamilyMember)
            {
                this.showContent()
            }
            else
            {
                // For example, with options A and B and no 2FA display, the value becomes A's key
                // and the row collapses. With no options this branch falls through, and the
                // content visibility is left as it was.
                val defaultOption = element.options.firstOrNull()

                if (defaultOption != null)
                {
                    data.value = defaultOption.key
                    this.hideContent()
                    // Returning here skips building the buttons, bind and observer registration
                    // for the hidden element.
                    return
                }
            }
        }

        val label = element.label
        if (label.isBlank())
        {
            this.labelView.text = null
            this.labelView.contentDescription = null
            this.labelView.visibility = View.GONE
        }
        else
        {
            val formattedLabel = formatLabel(label, data.isRequired)
            this.labelView.text = formattedLabel
            this.labelView.contentDescription = formattedLabel
            this.labelView.visibility = View.VISIBLE
        }

        val description = element.notice
        if (description.isNullOrBlank())
        {
            this.descriptionView.visibility = View.GONE
            this.descriptionView.contentDescription = null
            this.descriptionView.text = null
        }
        else
        {
            this.descriptionView.visibility = View.VISIBLE
            this.descriptionView.contentDescription = description
            this.descriptionView.text = description
        }

        val hint = element.hint
        if (hint != null)
        {
            this.hintButton.visibility = View.VISIBLE
            this.hintButton.setOnClickListener(FamilyMemberHintClickListener(hint, this))
        }
        else
        {
            this.hintButton.visibility = View.GONE
            this.hintButton.setOnClickListener(null)
        }

        this.optionsGroup.removeAllViews()
        // The listener stays detached while the old buttons are removed and the new ones are
        // built.
        this.optionsGroup.setOnCheckedChangeListener(null)
        // Taken once before the loop and compared with each option below.
        val preselected = data.preselectedItem()

        for (option in element.options)
        {
            val button = AppCompatRadioButton(this.itemView.context)
            button.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            button.text = option.value
            button.tag = option.key
            button.id = View.generateViewId()

            // A button is checked only when its key equals the stored value. A blank value leaves
            // every button unchecked.
            val resultValue = data.value
            if (resultValue.isNotBlank())
            {
                button.isChecked = option.key == resultValue
            }
            else
            {
                button.isChecked = false
            }

            // The preselected option is checked even if another value was stored, and its key is
            // written into the data.
            if (option == preselected)
            {
                button.isChecked = true
                data.value = option.key
            }

            button.isEnabled = !data.isReadOnly
            // The listener is reattached inside the loop, so it is in place before the first
            // button is added to the group.
            this.optionsGroup.setOnCheckedChangeListener(this)
            this.optionsGroup.addView(button)
        }

        // The group is disabled as well as each button when the data is read-only.
        this.optionsGroup.isEnabled = !data.isReadOnly

        this.bind(data)

        data.registerValidationObserver(this)
        data.registerRequiredObserver(this)
    }

    override fun clearState()
    {
        // Resets label and error view to normal style and hides and empties the error text.
        super.clearState()

        this.labelView.state = ViewState.Normal
        this.errorView.state = ViewState.Normal
        this.errorView.visibility = View.GONE
        this.errorView.text = null
    }

    override fun onOnlineValidationError(result: SCFormOnlineValidationFailureCause)
    {
        super.onOnlineValidationError(result)

        val element = this.familyMemberInput.element as SCAPIFormElementFamilyMembersInput
        // Online failures use the base getErrorMessage, since this class overrides only the
        // offline message.
        this.errorView.text = getErrorMessage(element.validatorConfiguration, result)
    }

    override fun onOfflineValidationError(result: SCFormOfflineValidationFailureCause)
    {
        super.onOfflineValidationError(result)

        val element = this.familyMemberInput.element as SCAPIFormElementFamilyMembersInput
        this.errorView.text = getOfflineErrorMessage(element.validatorConfiguration, result)
    }

    override fun onValidationFailed()
    {
        // Only the style and visibility change here; the error text comes from the online or
        // offline error callback.
        super.onValidationFailed()

        this.labelView.state = ViewState.Error
        this.errorView.state = ViewState.Error
        this.errorView.visibility = View.VISIBLE
    }

    override fun onValidationEnded()
    {
        // Rebinds the stored data once validation finishes.
        this.bind(this.familyMemberInput)
    }

    //region Accessibility
    override fun onRequiredChanged(formViewData: SCFormViewData, isRequired: Boolean)
    {
        val element = formViewData.element
        // A safe cast, so notifications for other element types are ignored.
        val familyMemberElement = element as? SCAPIFormElementFamilyMembersInput

        if (familyMemberElement != null)
        {
            val formattedLabel = formatLabel(familyMemberElement.label, isRequired)
            this.labelView.text = formattedLabel
            // Unlike the checkbox element, the description here is just the formatted label.
            this.labelView.contentDescription = formattedLabel
        }
    }
    //endregion

    //region Error Messages
    override fun getOfflineErrorMessage(validatorConfiguration: List<SCAPIFormElementValidatorConfiguration>?, failureCause: SCFormOfflineValidationFailureCause): String
    {
        // An offline EMPTY failure gets the option-specific message; every other cause falls back
        // to the base message.
        return when (failureCause)
        {
            SCFormOfflineValidationFailureCause.EMPTY -> this.itemContext.getString(R.string.form_validator_error_empty_option)
            else -> super.getOfflineErrorMessage(validatorConfiguration, failureCause)
        }
    }
    //endregion

    //region Click Listeners
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int)
    {
        this.hideKeyboard()

        // The guard keeps a check event that arrives before configuration from touching the
        // uninitialised lateinit field.
        if (this::familyMemberInput.isInitialized && group != null)
        {
            // A cleared group reports -1, for which findViewById finds no button, so nothing is
            // stored.
            val checkedRadioButton = group.findViewById<AppCompatRadioButton>(checkedId)

            if (checkedRadioButton != null)
            {
                // The callback is told about this element before the new key is stored and
                // validated.
                this.callback.bindData(this, this.familyMemberInput)
                val value = checkedRadioButton.tag.toString()
                this.familyMemberInput.setValueAndValidate(value)
            }
        }
    }
    //endregion

    private fun hideContent()
    {
        // Zero padding together with gone children collapses the row. The 2FA hint view is left as
        // configure set it.
        this.rootLayout.setPadding(0, 0, 0, 0)
        this.labelView.visibility = View.GONE
        this.hintButton.visibility = View.GONE
        this.descriptionView.visibility = View.GONE
        this.optionsGroup.visibility = View.GONE
        this.errorView.visibility = View.GONE
    }

    private fun showContent()
    {
        val resources = this.itemContext.resources
        // The same commonMargin size is applied to all four sides.
        val padding = resources.getDimensionPixelSize(R.dimen.commonMargin)
        this.rootLayout.setPadding(padding, padding, padding, padding)

        // Every content view, the error view included, is made visible here; configure then hides
        // parts that the element lacks.
        this.labelView.visibility = View.VISIBLE
        this.hintButton.visibility = View.VISIBLE
        this.descriptionView.visibility = View.VISIBLE
        this.optionsGroup.visibility = View.VISIBLE
        this.errorView.visibility = View.VISIBLE
    }
}
