/*
 * Binds one text-input form element to a label, notice, optional hint button, editable field and
 * error line, and writes the user's edits back into the form data. configureTextInputView must run
 * first: it stores the SCFormViewDataTextInput that the focus, validation and required callbacks
 * later read, fills every view from the element, and registers this holder as validation and
 * required observer. When the field loses focus, including after Enter or Done clears it, the
 * trimmed text is stored with setValueAndValidate. Validation results then arrive through the
 * error callbacks, onValidationFailed switches the views to error state, and onValidationEnded
 * rebinds the stored data.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.os.Build
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton

import com.google.android.material.textfield.TextInputLayout

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIAutoCompleteType
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementInputText
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataTextInput
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormTextInputView
import de.solsavia.meinesbk.shared.logic.forms.helper.SCAutoCompleteTranslatorImpl
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataRequiredObserver
import de.solsavia.meinesbk.ui.custom.EditText
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.custom.state.ViewState

internal class FormTextInputViewHolder
(
    itemView: View,
    callback: FormElementListener
) : FormElementViewHolder(itemView, callback), SCFormTextInputView, SCFormViewDataRequiredObserver, View.OnFocusChangeListener {
    private val labelView: TextView

    private val hintButton: ImageButton

    private val noticeView: TextView

    private val inputLayout: TextInputLayout

    private val editText: EditText

    private val errorView: TextView

    // Set only by configureTextInputView. The focus listener checks isInitialized because focus
    // can change before configuration, while the validation callbacks read it unchecked and so
    // need configuration to have happened first.
    private lateinit var formData: SCFormViewDataTextInput

    // Captures the hint of the element configured at that moment, so a reused holder gets a new
    // listener on each configure.
    private class HintClickListener(
        private val hint: SCAPIFormInputElementHint,
        private val holder: FormTextInputViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            holder.getCallback().showHint(holder, hint)
        }
    }


    // Gaining focus only notifies the callback through setEnabled. Losing focus first hands the
    // current data to bindData, then stores the trimmed text and validates it, so "  abc " is
    // saved as "abc".
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            getCallback().setEnabled(this, true)
        } else {
            if(this::formData.isInitialized) {
                getCallback().bindData(this, formData)
                val text = editText.getText().toString().trim()
                formData.setValueAndValidate(text)
            }
        }
    }

    init {
        labelView = itemView.findViewById(R.id.form_text_input_label) as TextView
        hintButton = itemView.findViewById(R.id.form_text_input_hint) as ImageButton
        noticeView = itemView.findViewById(R.id.form_text_input_desc) as TextView
        inputLayout = itemView.findViewById(R.id.form_text_input_layout) as TextInputLayout
        editText = itemView.findViewById(R.id.form_text_input_edit) as EditText
        errorView = itemView.findViewById(R.id.form_text_input_error) as TextView

        // Clearing focus in the editor action below goes through this listener, so Enter and Done
        // also save and validate the text.
        editText.setOnFocusChangeListener(this)
        editText.setOnEditorActionListener(object : android.widget.TextView.OnEditorActionListener{
            override fun onEditorAction(v: android.widget.TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // For IME actions the event is usually null, the safe call then compares null with
                // KEYCODE_ENTER and yields false, and actionId decides.
                if((event?.keyCode == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Enter or Done ends editing of this field
                    editText.clearFocus()
                    callback.setVisible(this@FormTextInputViewHolder, true)
                }
                // The action is left unconsumed, so the framework's default handling still runs
                // after focus is cleared.
                return false
            }
        })
    }

    override fun configureTextInputView(data: SCFormViewDataTextInput) {
        formData = data

        // Throws ClassCastException if the configured element is not a text-input element.
        val element = data.element as SCAPIFormElementInputText

        //
        // Label
        //
        val token = element.label
        if (token.isBlank()) {
            labelView.text = null
            labelView.contentDescription = null
            labelView.visibility = View.GONE
        } else {
            // formatLabel gets the required flag so the label reflects it; onRequiredChanged
            // rebuilds the label the same way when the flag changes.
            val text = formatLabel(token, data.isRequired)
            labelView.text = text
            labelView.contentDescription = text
            labelView.visibility = View.VISIBLE
        }

        //
        // Notice
        //
        val notice: String? = element.notice
        if (notice != null && notice.isNotBlank()) {
            noticeView.text = notice
            noticeView.contentDescription = notice
            noticeView.visibility = View.VISIBLE
        } else {
            noticeView.text = null
            noticeView.contentDescription = null
            noticeView.visibility = View.GONE
        }

        //
        // Hint Button
        //
        val hint = element.hint
        if (hint != null) {
            hintButton.visibility = View.VISIBLE
            hintButton.setOnClickListener(HintClickListener(hint, this))
        } else {
            hintButton.visibility = View.GONE
            hintButton.setOnClickListener(null)
        }

        //
        // Placeholder
        //
        val placeholder = element.placeholder
        // Null, empty and whitespace-only placeholders all clear the hint, so a reused view never
        // keeps a previous element's placeholder.
        if (placeholder != null) {
            if (placeholder.isNotBlank()) {
                editText.hint = placeholder
            } else {
                editText.hint = null
            }
        } else {
            editText.hint = null
        }

        //
        // Value
        //
        val value = data.value
        // A stored non-blank value wins. Only when it is blank is a non-blank default shown and
        // also written to data.value, e.g. value "" with default "DE" shows "DE" and sets the
        // value to "DE"; a value of "  " counts as blank.
        if (value.isNotBlank()) {
            editText.setText(value)
        } else {
            // Check for default value. If a default value was given, set it as the current value
            val defaultValue = element.defaultValue
            if (defaultValue != null) {
                if (defaultValue.isNotBlank()) {
                    editText.setText(defaultValue)
                    data.value = defaultValue
                } else {
                    editText.setText(null)
                }
            } else {
                editText.setText(null)
            }
        }

        //
        // Editable
        //
        val readOnly = data.isReadOnly
        editText.isEnabled = !readOnly

        //
        // Input Type
        //
        val autoCompleteTranslator = SCAutoCompleteTranslatorImpl()
        val autoCompleteType: SCAPIAutoCompleteType? = element.autoCompleteType
        // Autofill hints are set only on API 26 and later, where setAutofillHints exists, and only
        // when the translator returns some. Without an autocomplete type the field falls back to
        // plain text with the auto-complete flag.
        if (autoCompleteType != null) {
            editText.inputType = autoCompleteTranslator.inputType(autoCompleteType)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val autoCompleteHints = autoCompleteTranslator.autoCompleteHints(autoCompleteType)
                if(autoCompleteHints != null) {
                    editText.setAutofillHints(*autoCompleteHints)
                }
            }
        } else {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
        }

        // Binds the data before this holder registers as observer.
        bind(data)
        data.registerValidationObserver(this)
        data.registerRequiredObserver(this)
    }

    // The message comes from the element's validator configuration and the failure cause; the
    // focused accessibility event makes the error line announce it.
    override fun onOnlineValidationError(result: SCFormOnlineValidationFailureCause) {
        super.onOnlineValidationError(result)
        val element = formData.element as SCAPIFormElementInputText
        val message = getErrorMessage(element.validatorConfiguration, result)
        errorView.text = message
        errorView.contentDescription = message
        errorView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    override fun onOfflineValidationError(result: SCFormOfflineValidationFailureCause) {
        super.onOfflineValidationError(result)
        val element = formData.element as SCAPIFormElementInputText
        val message = getOfflineErrorMessage(
            element.validatorConfiguration,
            result
        )
        errorView.text = message
        errorView.contentDescription = message
        errorView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    // Marks label and error line as errors; the edit text's state is not changed here but is reset
    // in clearState.
    override fun onValidationFailed() {
        super.onValidationFailed()

        labelView.state = ViewState.Error
        errorView.state = ViewState.Error
        errorView.visibility = View.VISIBLE
    }

    override fun clearState() {
        super.clearState()

        val state = ViewState.Normal
        editText.state = state
        labelView.state = state
        errorView.state = state
        errorView.visibility = View.GONE
        errorView.text = null
    }

    // Elements of other types are ignored. Only the label text changes, so a label hidden because
    // it was blank stays hidden.
    override fun onRequiredChanged(formViewData: SCFormViewData, required: Boolean) {
        (formViewData.element as? SCAPIFormElementInputText)?.let { element ->
            val text = formatLabel(element.label, required)
            labelView.text = text
            labelView.contentDescription = text
        }
    }

    // Rebinds the stored data after each validation run.
    override fun onValidationEnded() {
        bind(formData)
    }
}
