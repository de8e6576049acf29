/*
 * Binds one text-area form model to its label, notice, hint button, placeholder and edit field,
 * and writes the user's text back into the model. configureTextAreaView stores the model and fills
 * every view from its element. It then calls bind and registers this holder as validation and
 * required observer. Edits return to the model when focus leaves the field: the trimmed text goes
 * through setValueAndValidate. The validation callbacks then set error states and messages, and
 * onValidationEnded rebinds. The model is held in a lateinit field that only configureTextAreaView
 * sets, so the callbacks depend on it having run first.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.os.Build
import android.text.InputType
import android.view.View
import android.widget.ImageButton
import com.google.android.material.textfield.TextInputLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementAreaInputText
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataAreaTextInput
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormTextAreaInputView
import de.solsavia.meinesbk.shared.logic.forms.helper.SCAutoCompleteTranslatorImpl
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataRequiredObserver
import de.solsavia.meinesbk.ui.custom.EditText
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.custom.state.ViewState

/**
 * view element for a text area view item as defined in the [SCFormViewDataAreaTextInput] data class
 */
class TextAreaFormElement(itemView: View, callback: FormElementListener) : FormElementViewHolder(itemView, callback), SCFormTextAreaInputView, SCFormViewDataRequiredObserver, View.OnFocusChangeListener {

    /**
     * Only onFocusChange checks isInitialized; every other callback reads this directly and so
     * expects configureTextAreaView to have been called.
     */
    private lateinit var data: SCFormViewDataAreaTextInput

    private val labelView: TextView = itemView.findViewById(R.id.form_text_area_input_label)
    private val hintButton: ImageButton = itemView.findViewById(R.id.form_text_area_input_hint)
    private val descView: TextView = itemView.findViewById(R.id.form_text_area_input_desc)
    private val inputLayout: TextInputLayout = itemView.findViewById(R.id.form_text_area_input_layout)
    private val editView: EditText = itemView.findViewById(R.id.form_text_area_input_edit)
    private val errorView: TextView = itemView.findViewById(R.id.form_text_area_input_error)

    init {
        // Set once per holder; the listener reads data when the event fires, so it follows
        // whichever model was configured last.
        editView.onFocusChangeListener = this
    }

    override fun onOnlineValidationError(result: SCFormOnlineValidationFailureCause) {
        super.onOnlineValidationError(result)

        val element = this.data.element as SCAPIFormElementAreaInputText
        // Sets only the message text; onValidationFailed is what makes errorView visible and puts
        // it in the error state.
        val errorMsg = getErrorMessage(element.validatorConfiguration, result)
        errorView.text = errorMsg

    }

    override fun clearState() {
        super.clearState()

        // Undoes what onValidationFailed and the error handlers set: all states back to Normal,
        // and the error view hidden with its text removed.
        editView.state = ViewState.Normal
        labelView.state = ViewState.Normal
        errorView.state = ViewState.Normal
        errorView.visibility = View.GONE
        errorView.text = null
    }

    override fun configureTextAreaView(data: SCFormViewDataAreaTextInput) {
        this.data = data

        val element = data.element as SCAPIFormElementAreaInputText

        // label
        if (element.label.isNotBlank()) {
            // The current required flag goes into the label; onRequiredChanged rewrites the same
            // text when that flag changes later.
            val labelString = formatLabel(element.label, data.isRequired)
            labelView.text = labelString
            labelView.contentDescription = labelString
            labelView.visibility = View.VISIBLE
        }
        else {
            labelView.text = null
            labelView.contentDescription = null
            labelView.visibility = View.GONE
        }

        // description
        if (!element.notice.isNullOrBlank()) {
            val noticeString = element.notice;
            descView.text = noticeString
            descView.contentDescription = noticeString
            descView.visibility = View.VISIBLE
        } else {
            descView.text = null
            descView.contentDescription = null
            descView.visibility = View.GONE
        }

        // hint
        val hint = element.hint
        if (hint != null) {
            hintButton.visibility = View.VISIBLE
            // The listener is replaced or cleared on every configure, so a reused holder never
            // opens the previous element's hint.
            hintButton.setOnClickListener(HintClickListener(hint, this))
        } else {
            hintButton.visibility = View.GONE
            hintButton.setOnClickListener(null)
        }

        // placeholder
        val placeholder = element.placeholder
        // Both a null and a blank placeholder clear the hint, so a reused field shows no leftover
        // placeholder.
        if (placeholder != null) {
            if (placeholder.isNotBlank()) {
                editView.hint = placeholder
            } else {
                editView.hint = null
            }
        }
        else {
            editView.hint = null
        }

        // input
        val inputValue = data.value
        // The model's value wins; the default applies only when it is blank. For example, value "
        // " and default "n/a" show "n/a" and also store "n/a" in data.value, so view and model
        // agree before any focus change.
        if (inputValue.isNotBlank()) {
            editView.setText(inputValue)
        }
        else {
            val defaultValue = element.defaultValue
            if (defaultValue.isNullOrBlank()) {
                editView.setText(null)
            }
            else {
                editView.setText(defaultValue)
                data.value = defaultValue
            }
        }

        editView.isEnabled = !data.isReadOnly

        // attributes
        val translator = SCAutoCompleteTranslatorImpl()
        val autoCompleteType = element.autoCompleteType
        // With no autocomplete type, input type and autofill hints are left as they were,
        // including whatever a previous binding set.
        if (autoCompleteType != null) {
            // ORing in the multi-line flag keeps the translated type from turning the area into a
            // single-line field.
            val type = translator.inputType(autoCompleteType) or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            editView.setInputType(type)

            // setAutofillHints exists only from API 26, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val hints = translator.autoCompleteHints(autoCompleteType)
                if (hints != null) {
                    editView.setAutofillHints(*hints)
                }
            }
        }

        bind(data)
        data.registerValidationObserver(this)
        data.registerRequiredObserver(this)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Gaining focus only tells the callback to enable this element; the value is committed on
        // focus loss.
        if (hasFocus) {
            callback.setEnabled(this, true)
        }
        else if (this::data.isInitialized) {
            // Trimmed before storing, so "  abc \n" becomes "abc".
            val newValue = editView.text.toString().trim()
            // The callback is handed the model before the new value is set and validated.
            callback.bindData(this, this.data)
            data.setValueAndValidate(newValue)
        }
    }

    override fun onRequiredChanged(formViewData: SCFormViewData, required: Boolean) {
        (formViewData.element as? SCAPIFormElementAreaInputText)?.let {
            val labelString = formatLabel(it.label, required)
            labelView.text = labelString
            labelView.contentDescription = labelString
        }
    }

    override fun onValidationEnded() {
        // Rebinds after each validation round so the views follow the model's updated state.
        bind(this.data)
    }

    override fun onValidationFailed() {
        // Shows the error view; its text comes from onOnlineValidationError or
        // onOfflineValidationError.
        super.onValidationFailed()

        labelView.state = ViewState.Error
        errorView.state = ViewState.Error
        errorView.visibility = View.VISIBLE
    }

    override fun onOfflineValidationError(result: SCFormOfflineValidationFailureCause) {
        super.onOfflineValidationError(result)

        val element = this.data.element as SCAPIFormElementAreaInputText
        val errorMsg = getOfflineErrorMessage(element.validatorConfiguration, result)
        errorView.text = errorMsg
    }

    /**
     * Holds the hint and the owning element, and forwards both to that element's callback on
     * click.
     */
    private class HintClickListener(val hint: SCAPIFormInputElementHint, val textArea: TextAreaFormElement) : View.OnClickListener {
        override fun onClick(v: View?) {
            textArea.callback.showHint(textArea, hint)
        }
    }
}
