/*
 * A form row for file uploads: it shows a label, an optional notice and a hint button, lists the
 * selected files through FileUploadAdapter, and shows or hides a select button.
 * configureFileSelectView stores the view data and must run before anything else, because the
 * click, validation and removal callbacks all read the lateinit fileData. Picking a file goes out
 * through the listener's pickFile, and removal comes back through onElementChanged; both replace
 * the adapter's items and recompute the button. Validation errors set the error text from
 * element-specific messages, and the file-specific empty message replaces the superclass text only
 * for the empty case.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementFileUploadInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUpload
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormFileSelectView
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataRequiredObserver
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.custom.state.ViewState

class FormFileSelectViewHolder(
        itemView: View,
        callback: FormElementListener
) : FormElementViewHolder(itemView, callback),
        SCFormFileSelectView,
        SCFormViewDataRequiredObserver,
        View.OnClickListener,
        ElementChangeHandler {

    private val label
            = itemView.findViewById<TextView>(R.id.form_text_file_select_label)
    private val hintButton
            = itemView.findViewById<ImageButton>(R.id.form_text_file_select_hint)
    private val descriptionView
            = itemView.findViewById<TextView>(R.id.form_text_file_select_desc)
    private val fileListView
            = itemView.findViewById<RecyclerView>(R.id.form_recyclerview_file_select)
    private val selectButton
            = itemView.findViewById<Button>(R.id.form_button_file_select)
    private val errorView
            = itemView.findViewById<TextView>(R.id.form_text_file_select_error)

    private lateinit var fileData: SCFormViewDataFileUpload
    /**
     * Set once in init with this holder as its change handler, so it survives rebinding to other
     * data.
     */
    private val fileAdapter: FileUploadAdapter

    init {
        fileAdapter = FileUploadAdapter(itemContext, this)

        selectButton.setOnClickListener(this)
        val layoutManager = LinearLayoutManager(itemContext)
        layoutManager.orientation = RecyclerView.VERTICAL
        fileListView.layoutManager = layoutManager
        fileListView.setHasFixedSize(true)
        // Turning off nested scrolling lets the file list move with the enclosing form instead of
        // scrolling on its own.
        fileListView.isNestedScrollingEnabled = false
        fileListView.adapter = fileAdapter
    }

    /**
     * Recomputes the button from the current fileData. For example, multiple = false with value
     * "a.pdf" hides and disables it, while multiple = true keeps it visible and enables it unless
     * the data is read-only.
     */
    private fun updateSelectButton() {
        val elementInput
                = fileData.element as SCAPIFormElementFileUploadInput

        if (!elementInput.multiple && !fileData.value.isBlank()) {
            // single file form element
            // hide select button if value is already set
            selectButton.visibility = View.GONE
            selectButton.isEnabled = false
        } else {
            selectButton.visibility = View.VISIBLE
            selectButton.isEnabled = !fileData.isReadOnly
        }
    }

    /**
     * Rebinds every part of the row for new data. A blank label or notice hides its view and
     * clears its text, so no text from an earlier binding stays visible after recycling.
     */
    override fun configureFileSelectView(data: SCFormViewDataFileUpload) {
        this.fileData = data

        val elementInput = data.element as SCAPIFormElementFileUploadInput
        val labelFormatted = elementInput.label

        if (labelFormatted.isBlank()) {
            label.text = null
            label.contentDescription = null
            label.visibility = View.GONE
        } else {
            val title = formatLabel(labelFormatted, data.isRequired)
            label.text = title
            label.contentDescription = title
            label.visibility = View.VISIBLE
        }

        val description = elementInput.notice

        if (description.isNullOrBlank()) {
            descriptionView.text = null
            descriptionView.contentDescription = null
            descriptionView.visibility = View.GONE
        } else {
            descriptionView.text = description
            descriptionView.contentDescription = description
            descriptionView.visibility = View.VISIBLE
        }

        val hint = elementInput.hint

        if (hint != null) {
            hintButton.visibility = View.VISIBLE
            hintButton.setOnClickListener(HintClickListener(hint, this))
        } else {
            hintButton.visibility = View.GONE
            hintButton.setOnClickListener(null)
        }

        // The adapter gets a separate copy, so it only sees later changes to itemList after the
        // next explicit refresh.
        fileAdapter.items = data.itemList.toList()
        fileAdapter.notifyDataSetChanged()

        updateSelectButton()

        if (elementInput.multiple) {
            selectButton.text = itemContext.getText(R.string.form_file_select_button_title_multi)
        } else {
            selectButton.text = itemContext.getText(R.string.form_file_select_button_title)
        }

        bind(data)

        // Registering here routes the data's validation-end and required-flag events to
        // onValidationEnded and onRequiredChanged.
        data.registerValidationObserver(this)
        data.registerRequiredObserver(this)
    }

    /**
     * Only rewrites the label text and its content description for the new required flag. Data for
     * other element types is ignored, and the label's visibility stays as configureFileSelectView
     * set it.
     */
    override fun onRequiredChanged(formViewData: SCFormViewData, required: Boolean) {
        val elementInput = formViewData.element as? SCAPIFormElementFileUploadInput ?: return

        val labelFormatted = elementInput.label
        val title = formatLabel(labelFormatted, required)
        label.text = title
        label.contentDescription = title
    }

    override fun onValidationEnded() {
        bind(fileData)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.form_button_file_select -> {
                openFileChooser()
            }
        }
    }

    private fun openFileChooser() {
        // The picker reports back with view data that replaces the stored data. Only the file list
        // and the button are refreshed; the label and notice stay as they were.
        callback.pickFile(this, fileData) { viewData: SCFormViewDataFileUpload ->
            fileData = viewData
            fileAdapter.items = fileData.itemList.toList()
            fileAdapter.notifyDataSetChanged()

            updateSelectButton()
        }
    }

    /**
     * An empty result maps to the file-specific message, and every other cause falls back to the
     * superclass text.
     */
    override fun getOfflineErrorMessage(
            validatorConfigurations: List<SCAPIFormElementValidatorConfiguration>?,
            failureCause: SCFormOfflineValidationFailureCause
    ): String {
        return when (failureCause) {
            SCFormOfflineValidationFailureCause.EMPTY -> {
                itemContext.getString(R.string.form_validator_error_file_empty)
            }
            else -> {
                super.getOfflineErrorMessage(validatorConfigurations, failureCause)
            }
        }
    }

    override fun getErrorMessage(validatorConfigurations: List<SCAPIFormElementValidatorConfiguration>?,
                                 failureCause: SCFormOnlineValidationFailureCause): String {
        return when {
            // Online failures are matched by their code, not by type, so only CODE_EMPTY gets the
            // file-specific message.
            failureCause.code == SCFormOnlineValidationResult.CODE_EMPTY -> {
                itemContext.getString(R.string.form_validator_error_file_empty)
            }
            else -> {
                super.getErrorMessage(validatorConfigurations, failureCause)
            }
        }
    }

    /**
     * Runs after the superclass reset and also clears the error text, so a later failure does not
     * show a message left over from before.
     */
    override fun clearState() {
        super.clearState()

        label.state = ViewState.Normal
        errorView.state = ViewState.Normal
        errorView.visibility = View.GONE
        errorView.text = null
    }

    /**
     * Only switches the label and error view to the error state; the message itself is set by the
     * offline or online error handler.
     */
    override fun onValidationFailed() {
        super.onValidationFailed()

        label.state = ViewState.Error
        errorView.state = ViewState.Error
        errorView.visibility = View.VISIBLE
    }

    override fun onOfflineValidationError(result: SCFormOfflineValidationFailureCause) {
        super.onOfflineValidationError(result)

        val elementInput
                = fileData.element as SCAPIFormElementFileUploadInput

        errorView.text = getOfflineErrorMessage(
                elementInput.validatorConfiguration,
                result
        )
    }

    override fun onOnlineValidationError(result: SCFormOnlineValidationFailureCause) {
        super.onOnlineValidationError(result)

        val elementInput = fileData.element as SCAPIFormElementFileUploadInput
        errorView.text = getErrorMessage(elementInput.validatorConfiguration, result)
    }

    /**
     * FileUploadAdapter calls this for the row whose item should be removed. The item is dropped
     * from the data, and then the list and the select button are refreshed, so a single-file
     * element gets its button back once it is empty.
     */
    override fun onElementChanged(view: FileSelectViewHolder) {
        fileData.removeItem(view.item)
        fileAdapter.items = fileData.itemList.toList()
        fileAdapter.notifyDataSetChanged()

        updateSelectButton()
    }

    /**
     * A static nested class with an explicit holder reference, so the click can reach the holder's
     * callback and forward this element's hint.
     */
    private class HintClickListener(
            private val hint: SCAPIFormInputElementHint,
            private val holder: FormFileSelectViewHolder
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            holder.callback.showHint(holder, hint)
        }
    }
}
