/*
 * View holder for a form date field. configureDateView binds it to an SCFormViewDataDateInput: it
 * fills the label, notice, hint button and current or default value, then registers the holder for
 * validation and required-state changes. Touches on the text field are consumed and open the date
 * picker through the callback. The picked date comes back through a lambda that writes it to the
 * field and calls setValueAndValidate, and the delete button clears the value the same way.
 * Validation callbacks put the label and error text into the error state, and clearState resets
 * them. formData is lateinit, so every member that reads it depends on configureDateView having
 * run first. Only openDatePicker checks this.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import com.google.android.material.textfield.TextInputLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementDateInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataDateInput
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormDateInputView
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataRequiredObserver
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.custom.state.ViewState

class FormDateInputViewHolder(itemView: View, callback: FormElementListener) :
    FormElementViewHolder(itemView, callback),
    SCFormDateInputView,
    SCFormViewDataRequiredObserver,
    View.OnTouchListener {

    private val labelView: TextView = itemView.findViewById(R.id.form_text_date_select_label)
    private val hintButton: ImageButton = itemView.findViewById(R.id.form_text_date_select_hint)
    private val deleteButton: ImageButton = itemView.findViewById(R.id.form_date_select_delete)
    private val noticeView: TextView = itemView.findViewById(R.id.form_text_date_select_desc)
    private val inputLayout: TextInputLayout = itemView.findViewById(R.id.form_text_date_select_layout)
    private val editText: EditText = itemView.findViewById(R.id.form_text_date_select_edit)
    private val errorView: TextView = itemView.findViewById(R.id.form_text_date_select_error)

    private lateinit var formData: SCFormViewDataDateInput

    init {
        // onTouch consumes every touch event on the field and opens the picker on ACTION_UP.
        editText.setOnTouchListener(this)
        // The click listener gives a second way to open the picker.
        editText.setOnClickListener {
            openDatePicker()
        }
        deleteButton.setOnClickListener {
            editText.setText("")
            deleteButton.visibility = View.GONE
            // Same order as after a pick: the callback gets the data first, then the empty value
            // is set and validated.
            callback.bindData(this, formData)
            formData.setValueAndValidate("")
        }
    }

    /**
     * Keeps the hint and the holder so a click asks the holder's callback to show that hint.
     */
    private class HintClickListener(
        private val hint: SCAPIFormInputElementHint,
        private val holder: FormDateInputViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            holder.callback.showHint(holder, hint)
        }
    }

    private fun openDatePicker() {
        // Guards against opening the picker before configureDateView has set formData.
        if (!::formData.isInitialized) {
            return
        }
        callback.pickDate(this, formData) {
            // The callback hands back a data object, which replaces formData from then on.
            formData = it
            // Datum setzen
            val selectedDate = formData.selectedDate
            // The picked date is taken out of selectedDate, and selectedDate is reset to an empty
            // string. That date then becomes the field text and the validated value, and the
            // delete button is shown.
            formData.selectedDate = ""
            editText.setText(selectedDate)
            deleteButton.visibility = View.VISIBLE
            callback.bindData(this@FormDateInputViewHolder, formData)
            formData.setValueAndValidate(selectedDate)
        }
    }

    override fun onValidationFailed() {
        super.onValidationFailed()
        labelView.state = ViewState.Error
        errorView.state = ViewState.Error
        errorView.visibility = View.VISIBLE
    }

    override fun onOnlineValidationError(result: SCFormOnlineValidationFailureCause) {
        super.onOnlineValidationError(result)
        // The element must be an SCAPIFormElementDateInput. The message is built from its
        // validator configuration and the failure cause.
        val formElement = formData.element as SCAPIFormElementDateInput
        errorView.text = getErrorMessage(formElement.validatorConfiguration, result)
    }

    override fun onOfflineValidationError(result: SCFormOfflineValidationFailureCause) {
        super.onOfflineValidationError(result)
        val formElement = formData.element as SCAPIFormElementDateInput
        errorView.text = getOfflineErrorMessage(formElement.validatorConfiguration, result)
    }

    override fun clearState() {
        super.clearState()
        labelView.state = ViewState.Normal
        errorView.state = ViewState.Normal
        errorView.visibility = View.GONE
        errorView.text = null
    }

    override fun configureDateView(data: SCFormViewDataDateInput) {
        formData = data
        val formElement = data.element as SCAPIFormElementDateInput

        // Bez.
        formElement.label.let {
            if (it.isBlank()) {
                labelView.text = null
                labelView.visibility = View.GONE
            } else {
                val label = formatLabel(it, data.isRequired)
                labelView.text = label
                labelView.contentDescription = label
                labelView.visibility = View.VISIBLE
            }
        }
        // Hinweis
        val notice = formElement.notice
        // Unlike the label, the notice may be null, so null and blank are both treated as no
        // notice.
        if (notice.isNullOrBlank()) {
            noticeView.text = null
            noticeView.contentDescription = null
            noticeView.visibility = View.GONE
        } else {
            noticeView.text = notice
            noticeView.contentDescription = notice
            noticeView.visibility = View.VISIBLE
        }
        // contentDescription
        editText.contentDescription = itemContext.getString(R.string.accessibility_form_select_date)
        // Hint
        formElement.hint?.let { apiHint ->
            hintButton.visibility = View.VISIBLE
            // The listener is replaced on every bind, and set to null when there is no hint, so a
            // reused holder never shows another element's hint.
            hintButton.setOnClickListener(HintClickListener(apiHint, this@FormDateInputViewHolder))
        } ?: run {
            hintButton.visibility = View.GONE
            hintButton.setOnClickListener(null)
        }
        // Value precedence: an existing value first, then a non-blank default, then empty.
        // Example: with value "" and default "X", the field shows X, the delete button appears and
        // data.value becomes X without validation. With a default of "" or null, the field is
        // cleared and the delete button is hidden.
        if (!data.value.isBlank()) {
            editText.setText(data.value)
            deleteButton.visibility = View.VISIBLE
        } else {
            val initialValue = formElement.defaultValue
            if (initialValue != null) {
                if (initialValue.isNotBlank()) {
                    deleteButton.visibility = View.VISIBLE
                    editText.setText(initialValue)
                    data.value = initialValue
                } else {
                    deleteButton.visibility = View.GONE
                    editText.text = null
                }
            } else {
                deleteButton.visibility = View.GONE
                editText.text = null
            }
        }
        // Read-only data disables both the input layout and the delete button.
        inputLayout.isEnabled = !data.isReadOnly
        deleteButton.isEnabled = !data.isReadOnly
        // The base bind runs before the holder registers as validation and required observer.
        bind(data)
        data.registerValidationObserver(this)
        data.registerRequiredObserver(this)
    }

    override fun onRequiredChanged(formViewData: SCFormViewData, required: Boolean) {
        // A safe cast here, so data for other element types leaves the label unchanged.
        val formElement = formViewData.element as? SCAPIFormElementDateInput
        if (formElement != null) {
            // The label is rebuilt with the new required flag, for example adding or dropping the
            // required marking.
            val label = formatLabel(formElement.label, required)
            labelView.text = label
            labelView.contentDescription = label
        }
    }

    override fun onValidationEnded() {
        // After validation, the current formData is bound again through the base class.
        bind(formData)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only releases on the date field open the picker. Every event, on any view, is reported
        // as consumed.
        if (v?.id == R.id.form_text_date_select_edit && event != null) {
            if (event.action == MotionEvent.ACTION_UP) {
                openDatePicker()
            }
        }
        return true
    }
}
