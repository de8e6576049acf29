/*
 * Shows one bank-details form element: a radio list of the element's options plus a final "other
 * account" choice that reveals IBAN, first-name and last-name fields. configureBankDetailsView
 * stores the data object, rebuilds the radio buttons from it, calls bind and registers this holder
 * for validation and required-state callbacks. Radio selections and field focus loss write back
 * into that data object, each after callback.bindData. bind clears every error slot, then shows
 * either all offline validation failures or the last online failure. The lateinit data must be set
 * by configureBankDetailsView before the radio, validation or observer methods run; only the focus
 * listener checks for this.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.content.Context
import android.os.Build
import android.text.util.Linkify
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.HtmlTextFormatter
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementBankDetailsInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataBankDetailsInput
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormBankDetailsInputView
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataRequiredObserver
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.custom.EditText
import de.solsavia.meinesbk.ui.custom.RadioButton
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.custom.state.ViewState
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class FormBankDetailsViewHolder(itemView: View, callback: FormElementListener) : FormElementViewHolder(itemView,
    callback), SCFormBankDetailsInputView, SCFormViewDataRequiredObserver, RadioGroup.OnCheckedChangeListener {

    /**
     * Assigned only in configureBankDetailsView; reading it earlier throws, which is why
     * FocusChangeListener checks isInitialized.
     */
    private lateinit var data: SCFormViewDataBankDetailsInput
    private val titleText: TextView = itemView.findViewById(R.id.form_bank_details_text_title)
    private val hintButton: ImageButton = itemView.findViewById(R.id.form_bank_details_hint)
    /**
     * Both values are needed by setupNoticeText during construction.
     */
    private lateinit var backendConfig: SCBackendConfiguration
    private lateinit var urlManager: SCLocalizedUrlManager
    
    //bank details
    private val radioGroup: RadioGroup = itemView.findViewById(R.id.form_bank_details_group_radio_button)
    private val newBankDetailsLayout: LinearLayout = itemView.findViewById(R.id.form_new_bank_details_layout)
    private val ibanTitle: TextView = itemView.findViewById(R.id.form_new_bank_details_iban_text_title)
    private val ibanInput: EditText = itemView.findViewById(R.id.form_new_bank_details_iban_input_edit)
    private val ibanError: TextView = itemView.findViewById(R.id.form_new_bank_details_iban_text_error)
    private val firstNameTitle: TextView = itemView.findViewById(R.id.form_new_bank_details_first_name_text_title)
    private val firstNameInput: EditText = itemView.findViewById(R.id.form_new_bank_details_first_name_input_edit)
    private val firstNameError: TextView = itemView.findViewById(R.id.form_new_bank_details_first_name_text_error)
    private val lastNameTitle: TextView = itemView.findViewById(R.id.form_new_bank_details_last_name_text_title)
    private val lastNameInput: EditText = itemView.findViewById(R.id.form_new_bank_details_last_name_input_edit)
    private val lastNameError: TextView = itemView.findViewById(R.id.form_new_bank_details_last_name_text_error)
    private val noticeText: TextView = itemView.findViewById(R.id.form_new_bank_details_notice_text)
    private val errorText: TextView = itemView.findViewById(R.id.form_bank_details_text_error)

    /**
     * The order matters: the two lateinit services are assigned first because setupNoticeText
     * reads them. If the application context is not a MeineSBKApplication, they stay unassigned
     * and that call throws.
     */
    init {
        itemContext.applicationContext.let {
            if (it is MeineSBKApplication) {
                backendConfig = it.backendConfiguration
                urlManager = it.urlManager
            }
        }
        setupFocusListeners()
        setupNoticeText(itemContext)
        setupEditorActionListener()
    }


    /**
     * One shared instance watches all three manual fields and uses the view id to decide which
     * data setter gets the typed text.
     */
    private inner class FocusChangeListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            when {
                // Gaining focus only enables this holder through the callback. Nothing is written
                // to the data object until focus is lost.
                hasFocus -> callback.setEnabled(this@FormBankDetailsViewHolder, true)
                this@FormBankDetailsViewHolder::data.isInitialized -> {
                    // bindData is called before the field value is written. If data is not yet
                    // set, losing focus does nothing.
                    callback.bindData(this@FormBankDetailsViewHolder, data)
                    when (v?.id) {
                        R.id.form_new_bank_details_iban_input_edit -> data.setIban(ibanInput.text.toString())

                        R.id.form_new_bank_details_first_name_input_edit -> data.setFirstname(firstNameInput.text.toString())

                        R.id.form_new_bank_details_last_name_input_edit  -> data.setName(lastNameInput.text.toString())
                    }
                }
            }
        }

    }

    private fun setupFocusListeners() {
        val focusListener = FocusChangeListener()
        ibanInput.onFocusChangeListener = focusListener
        firstNameInput.onFocusChangeListener = focusListener
        lastNameInput.onFocusChangeListener = focusListener
    }

    /**
     * Ends manual entry from the last-name field. Either an Enter key event or the IME Done action
     * counts.
     */
    private fun setupEditorActionListener() {
        lastNameInput.setOnEditorActionListener { v, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus fires FocusChangeListener, which stores the last name in data
                // before setVisible is called.
                lastNameInput.clearFocus()
                callback.setVisible(this, true)
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return@setOnEditorActionListener false
        }
    }

    private fun setupNoticeText(context: Context) {
        // The link target joins the environment's base URL and the localized profile path with no
        // separator added.
        val url = "${backendConfig.meineSbkUrlForEnvironment()}${urlManager.getProfileUrl()}"
        val dummy = context.getString(R.string.form_bank_details_notice_dummy)
        val replacement = "<b><a href=\"$url\">$dummy</a></b>"
        val template = context.getString(R.string.form_bank_details_notice)
        // Every occurrence of the placeholder string in the template becomes a bold link showing
        // that same text. For example, the template "Edit X here" with placeholder "X" becomes
        // "Edit <b><a href=…>X</a></b> here".
        val textHtml = template.replace(dummy, replacement)
        val formatted = HtmlTextFormatter.fromHtml(textHtml)

        Linkify.addLinks(noticeText, Linkify.WEB_URLS)
        // Both a tap and a long press on a link go to onUrlClicked. Returning true marks the click
        // as handled, so the link is not opened by the default handling.
        noticeText.movementMethod = BetterLinkMovementMethod.newInstance().apply {
            setOnLinkClickListener { _, url -> onUrlClicked(url); true }
            setOnLinkLongClickListener { _, url -> onUrlClicked(url); true }
        }
        noticeText.text = formatted
    }

    private fun showNewBankDetailsLayout() {
        newBankDetailsLayout.visibility = View.VISIBLE
    }

    /**
     * Showing the option list also empties and hides the manual fields through clearInputs, so a
     * choice must be made before they reappear.
     */
    private fun showRadioGroup() {
        radioGroup.visibility = View.VISIBLE
        clearInputs()
    }

    /**
     * With no options to choose from, the manual fields become the only way to enter data, so they
     * are shown directly.
     */
    private fun hideRadioGroup() {
        radioGroup.visibility = View.GONE
        showNewBankDetailsLayout()
    }

    // forward the clicked link to the callback
    private fun onUrlClicked(url: String) {
        callback.setLabel(this, url)
    }

    override fun onOnlineValidationError(validationResult: SCFormOnlineValidationFailureCause) {
        super.onOnlineValidationError(validationResult)
        // The cast requires the element to be a SCAPIFormElementBankDetailsInput. The text comes
        // from this class's getErrorMessage, so an empty-code failure gets the bank-details
        // wording.
        data.let {
            val element = it.element as SCAPIFormElementBankDetailsInput
            errorText.text = getErrorMessage(element.validatorConfiguration, validationResult)
        }
    }


    /**
     * Resets the general slot and the three per-field slots to normal state, hidden, with no text,
     * so errors from earlier binds do not linger.
     */
    override fun clearState() {
        super.clearState()
        titleText.state = ViewState.Normal
        errorText.state = ViewState.Normal
        errorText.visibility = View.GONE
        errorText.text = null

        ibanTitle.state = ViewState.Normal
        ibanError.state = ViewState.Normal
        ibanError.visibility = View.GONE
        ibanError.text = null

        firstNameTitle.state = ViewState.Normal
        firstNameError.state = ViewState.Normal
        firstNameError.visibility = View.GONE
        firstNameError.text = null

        lastNameTitle.state = ViewState.Normal
        lastNameError.state = ViewState.Normal
        lastNameError.visibility = View.GONE
        lastNameError.text = null
    }

    override fun bind(viewData: SCFormViewData) {
        // The state is cleared first so that only the results passed in now stay visible.
        this.clearState()

        viewData
            .allOfflineValidationResults
            .let { offlineValidationResults ->
                if (offlineValidationResults.isNotEmpty()) { // call offline validation if present
                    for (offlineValidationError in offlineValidationResults) {
                        onOfflineValidationError(offlineValidationError)
                    }
                    // Offline failures take precedence: when any exist, the stored online result
                    // is not shown at all.
                    return
                }
            }
        viewData
            .lastOnlineValidationResult
            ?.let(::onOnlineValidationError)
    }

    /**
     * Nested rather than inner, so it reaches the callback through the holder it is given and
     * forwards that one hint.
     */
    private class HintClickListener(private val hint: SCAPIFormInputElementHint, private val holder: FormBankDetailsViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            holder.callback.showHint(holder, hint)
        }
    }

    override fun configureBankDetailsView(data: SCFormViewDataBankDetailsInput) {
        this.data = data
        val element = data.element as SCAPIFormElementBankDetailsInput

        val holder = itemContext.getString(R.string.form_bank_details_account_holder)
        // The account-holder string is handed to the data object as its placeholder on every
        // configuration.
        data.setPlaceholder(holder)

        val label = formatLabel(element.label, data.isRequired)
        titleText.let {
            it.text = label
            it.contentDescription = label
        }

        // setAutofillHints and importantForAutofill are only available from API 26. Below that,
        // autofill is left unconfigured, and the IBAN field is kept out of autofill on newer
        // versions.
        if (Build.VERSION.SDK_INT >= 26) {
            firstNameInput.setAutofillHints("personGivenName")
            lastNameInput.setAutofillHints("personFamilyName")
            ibanInput.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        }

        if (element.options.isNotEmpty()) {
            showRadioGroup()
        } else {
            hideRadioGroup()
        }

        // The listener is detached before the buttons are rebuilt, so the programmatic check calls
        // below do not reach onCheckedChanged and overwrite data. It is reattached once rebuilding
        // is done.
        radioGroup.removeAllViews()
        radioGroup.setOnCheckedChangeListener (null)

        element.options.forEach {
            val radioButton = RadioButton(itemView.context)
            radioButton.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Generated ids let radioGroup.check and findViewById in onCheckedChanged find each
            // dynamically created button.
            radioButton.id = View.generateViewId()
            // The tag holds the option key, while the button text holds the value that selecting
            // the option stores.
            radioButton.tag = it.key
            radioButton.setText(it.value)

            val formValue = data.value
            // An option is checked only when the stored value equals its text, which is what
            // selecting it stores, and the manual fields are emptied in that case.
            if (!data.isEmpty() && it.value == formValue) {
                radioButton.setChecked(true)
                radioGroup.check(radioButton.id)
                clearInputs()
            }
            radioGroup.addView(radioButton)
        }

        // Always added last, even when the group is hidden because there are no options.
        val otherRadioButton = RadioButton(itemContext)
        otherRadioButton.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        otherRadioButton.id = View.generateViewId()
        // The empty tag is how onCheckedChanged recognises this choice as manual entry.
        otherRadioButton.tag = ""
        otherRadioButton.setText(itemContext.getString(R.string.form_bank_details_other_bank_account_option))
        // This runs after the earlier calls that empty the fields, so the restored IBAN and names
        // are not wiped again.
        if (data.isOwnBankDetail()) {
            otherRadioButton.setChecked(true)
            radioGroup.check(otherRadioButton.id)
            newBankDetailsLayout.visibility = View.VISIBLE
            ibanInput.setText(data.getIban())
            firstNameInput.setText(data.getFirstname())
            lastNameInput.setText(data.getName())
        }
        radioGroup.addView(otherRadioButton)

        radioGroup.setOnCheckedChangeListener(this)

        // The listener is set or cleared on each call so that a hint from an earlier configuration
        // is not left attached.
        val hint = element.hint
        if (hint != null) {
            hintButton.visibility = View.VISIBLE
            hintButton.setOnClickListener(HintClickListener(hint, this))
        } else {
            hintButton.visibility = View.GONE
            hintButton.setOnClickListener(null)
        }

        // Errors are drawn before the observers are registered. Later validation runs redraw them
        // through onValidationEnded.
        bind(data)
        data.registerValidationObserver(this)
        data.registerRequiredObserver(this)
    }

    /**
     * Empties all three fields and hides their layout. It does not touch data directly, but the
     * fields may later write their empty text into it through the focus listener.
     */
    private fun clearInputs() {
        firstNameInput.setText("")
        lastNameInput.setText("")
        ibanInput.setText("")
        newBankDetailsLayout.visibility = View.GONE
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        hideKeyboard()
        // A null group or an id with no matching button leaves everything unchanged.
        val radioButton = group?.findViewById<RadioButton>(checkedId)
        radioButton?.let {
            callback.bindData(this, data)
            val tag = radioButton.tag.toString()
            // Empty tag means the "other" button. It reveals the manual fields and marks data as
            // own bank details.
            if (tag == "") {
                showNewBankDetailsLayout()
                callback.onRemove(this@FormBankDetailsViewHolder)
                data.setOwnBankDetail()
            } else {
                clearInputs()
                callback.onRemove(this@FormBankDetailsViewHolder)
                // A listed option stores its visible text, not its key. For example, an option
                // with key "a" and value "Account 1" sets data.value to "Account 1".
                data.value = radioButton.getText().toString()
            }
        }
    }

    /**
     * The safe cast ignores other element types. The title and its accessibility description are
     * rebuilt with the new required flag.
     */
    override fun onRequiredChanged(formViewData: SCFormViewData, required: Boolean) {
        (formViewData.element as? SCAPIFormElementBankDetailsInput)?.let {
            val label = formatLabel(it.label, required)
            titleText.let { title ->
                title.text = label
                title.contentDescription = label
            }
        }
    }

    /**
     * Re-running bind redraws all error slots from data's current validation results.
     */
    override fun onValidationEnded() {
        bind(data)
    }

    override fun getOfflineErrorMessage(validatorConfig: List<SCAPIFormElementValidatorConfiguration>?,
                                        failureCause: SCFormOfflineValidationFailureCause): String =
        when (failureCause) {
            // An empty failure gets the bank-details wording, and every other cause uses the base
            // message.
            SCFormOfflineValidationFailureCause.EMPTY ->
                itemContext.getString(R.string.form_validator_error_bank_details_empty)
            else                               -> super.getOfflineErrorMessage(validatorConfig, failureCause)
        }


    override fun getErrorMessage(validatorConfig: List<SCAPIFormElementValidatorConfiguration>?,
                                 failureCause: SCFormOnlineValidationFailureCause): String =
        when (failureCause.code) {
            // This matches on the failure code rather than the cause itself; other codes fall back
            // to the base message.
            SCFormOnlineValidationResult.CODE_EMPTY -> itemContext.getString(R.string.form_validator_error_bank_details_empty)
            else -> super.getErrorMessage(validatorConfig, failureCause)
        }

    override fun onOfflineValidationError(validationResult: SCFormOfflineValidationFailureCause) {
        super.onOfflineValidationError(validationResult)

        // Each cause is routed to the slot of the field it concerns. When bind passes several
        // causes, each one updates its own slot, and a later cause for the same slot overwrites
        // the text.
        data.let {
            val element = it.element as SCAPIFormElementBankDetailsInput
            when (validationResult) {
                // The three IBAN causes share one error line under the IBAN field.
                SCFormOfflineValidationFailureCause.BANK_DETAILS_IBAN_EMPTY,
                SCFormOfflineValidationFailureCause.FORMAT_IBAN,
                SCFormOfflineValidationFailureCause.INVALID_IBAN -> {
                    ibanTitle.state = ViewState.Error
                    ibanError.let { tv ->
                        tv.state = ViewState.Error
                        tv.visibility = View.VISIBLE
                        tv.text = getOfflineErrorMessage(element.validatorConfiguration, validationResult)
                    }
                }
                SCFormOfflineValidationFailureCause.BANK_DETAILS_FIRSTNAME_EMPTY -> {
                    firstNameTitle.state = ViewState.Error
                    firstNameError.let { tv ->
                        tv.state = ViewState.Error
                        tv.visibility = View.VISIBLE
                        tv.text = getOfflineErrorMessage(element.validatorConfiguration, validationResult)
                    }
                }
                SCFormOfflineValidationFailureCause.BANK_DETAILS_NAME_EMPTY -> {
                    lastNameTitle.state = ViewState.Error
                    lastNameError.let { tv ->
                        tv.state = ViewState.Error
                        tv.visibility = View.VISIBLE
                        tv.text = getOfflineErrorMessage(element.validatorConfiguration, validationResult)
                    }
                }
                else -> {
                    // Causes not tied to a single field, such as EMPTY, mark the element title and
                    // use the general error line.
                    titleText.state = ViewState.Error
                    errorText.let { tv ->
                        tv.state = ViewState.Error
                        tv.visibility = View.VISIBLE
                        tv.text = getOfflineErrorMessage(element.validatorConfiguration, validationResult)
                    }
                }
            }
        }
    }
}
