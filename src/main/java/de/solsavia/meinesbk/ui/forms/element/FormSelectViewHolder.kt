package de.solsavia.meinesbk.ui.forms.element

import android.content.Context
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListAdapter
import android.widget.Spinner
import android.widget.SpinnerAdapter

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementSelectInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataSelectInput
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormSelectView
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataRequiredObserver
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.custom.state.ViewState

/**
 * ViewHolder implementation for select form elements.
 */
class FormSelectViewHolder(itemView: View, callback: FormElementListener) : FormElementViewHolder(itemView, callback), SCFormSelectView, SCFormViewDataRequiredObserver,
    AdapterView.OnItemSelectedListener {
    private val labelView: TextView = itemView.findViewById(R.id.form_text_select_label)
    private val hintButton: ImageButton = itemView.findViewById(R.id.form_text_select_hint)
    private val noticeView: TextView = itemView.findViewById(R.id.form_text_select_desc)
    private val spinner: Spinner = itemView.findViewById(R.id.form_select_spinner)
    private val errorView: TextView = itemView.findViewById(R.id.form_text_select_error)

    /**
     * When true, spinner position 0 is the placeholder and options[i] sits at position i + 1.
     */
    private var hasPlaceholder = false

    private lateinit var viewData: SCFormViewDataSelectInput

    override fun configureSelectView(data: SCFormViewDataSelectInput) {
        viewData = data
        val inputElement = data.element as SCAPIFormElementSelectInput
        // label
        val label = inputElement.label
        if (label.isNotBlank()) {
            val formattedLabel = formatLabel(label, data.isRequired)
            labelView.text = formattedLabel
            labelView.contentDescription = formattedLabel
            labelView.visibility = View.VISIBLE
        } else {
            labelView.text = null
            labelView.contentDescription = null
            labelView.visibility = View.GONE
        }
        // notice
        val notice = inputElement.notice
        if (notice.isNullOrBlank()) {
            noticeView.text = null
            noticeView.contentDescription = null
            noticeView.visibility = View.GONE
        } else {
            noticeView.text = notice
            noticeView.contentDescription = notice
            noticeView.visibility = View.VISIBLE
        }
        // hint
        val hint = inputElement.hint
        if (hint != null) {
            hintButton.visibility = View.VISIBLE
            hintButton.setOnClickListener(HintClickListener(hint, this))
        } else {
            hintButton.visibility = View.GONE
            hintButton.setOnClickListener(null)
        }
        // create adapter with items as the values (not keys)
        val options = inputElement.options
        // Spinner entries show option values, and their indexes match the options list so that
        // positions map back to keys.
        val spinnerValues = options.map { it.value }
        val arrayAdapter = ArrayAdapter(itemContext, R.layout.layout_form_spinner_item, ArrayList(spinnerValues))
        arrayAdapter.setDropDownViewResource(R.layout.layout_form_spinner_dropdown_item)
        // if this element has a prepend option, wrap it in our customized placeholder adapter
        val prependOptionLabel = inputElement.prependOptionLabel
        val adapter = if (prependOptionLabel != null) {
            hasPlaceholder = true
            // A drop-down layout of -1 makes the placeholder's drop-down row an empty View.
            PlaceholderSpinnerAdapter(itemContext, arrayAdapter, prependOptionLabel, R.layout.layout_form_spinner_item_placeholder, -1)
        } else {
            hasPlaceholder = false
            arrayAdapter
        }
        // Detached before the adapter swap and setSelection so that rebinding a recycled holder
        // cannot fire onItemSelected and trigger validation with stale positions.
        spinner.onItemSelectedListener = null
        spinner.adapter = adapter
        // select value
        // if the data already has a value set, try to find that in the options list to select it
        // if the set value was blank, try to use the default
        // if no option could be found, select the first entry
        val selection = if (data.value.isBlank()) {
            // The default is only used when no value is set yet. A non-blank value with no
            // matching key does not fall back to it.
            val defaultValue = inputElement.defaultValue
            if (defaultValue.isNullOrBlank()) {
                -1
            } else {
                options.indexOfFirst { it.key == defaultValue }
            }
        } else {
            options.indexOfFirst { it.key == data.value }
        }
        if (selection != -1) {
            // Writes the matched key back without validating, so a blank value that resolved to
            // the default now holds that default key.
            viewData.value = options[selection].key
            if (hasPlaceholder) {
                // Shift past the placeholder row, e.g. options[2] is shown at spinner position 3.
                spinner.setSelection(selection + 1, false)
            } else {
                spinner.setSelection(selection, false)
            }
        } else {
            // No matching key: position 0 is the placeholder if one exists, otherwise the first
            // option. viewData.value is left as it was.
            spinner.setSelection(0, false)
        }
        // attach listener after setting to avoid that being called
        spinner.onItemSelectedListener = this
        spinner.isEnabled = !data.isReadOnly
        bind(data)
        // observe validation and required changes of the data
        data.registerValidationObserver(this)
        data.registerRequiredObserver(this)
    }

    override fun onValidationEnded() {
        bind(viewData)
    }

    override fun onValidationFailed() {
        super.onValidationFailed()
        labelView.state = ViewState.Error
        errorView.state = ViewState.Error
        errorView.visibility = View.VISIBLE
    }

    // if something is selected, tell the callback that this elements data was changed
    // get the selected item, find its key, then notify the binder about the new data and launch validation
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // hide keyboard
        hideKeyboard()
        // if this was called because of a selection in the list, and the selected position is not the placeholder option
        if (!::viewData.isInitialized || (hasPlaceholder && position == 0)) {
            return
        }
        // Only reached after configureSelectView has set viewData and the chosen position is not
        // the placeholder.
        val callback = getCallback()
        // notify the callback about the changes
        callback.bindData(this, viewData)
        // find the chosen key and set it as the new value
        val selected = if (hasPlaceholder) position - 1 else position
        val selectedItem = (viewData.element as SCAPIFormElementSelectInput).options[selected]
        viewData.setValueAndValidate(selectedItem.key)
    }

    // hide keyboard
    override fun onNothingSelected(parent: AdapterView<*>?) {
        hideKeyboard()
    }

    // only update the label if the element is a select input
    override fun onRequiredChanged(formViewData: SCFormViewData, required: Boolean) {
        val element = formViewData.element
        if (element is SCAPIFormElementSelectInput) {
            val formattedLabel = formatLabel(element.label, required)
            labelView.text = formattedLabel
            labelView.contentDescription = formattedLabel
        }
    }

    override fun onOnlineValidationError(result: SCFormOnlineValidationFailureCause) {
        super.onOnlineValidationError(result)
        // Requires configureSelectView to have run first, since viewData is lateinit.
        val element = viewData.element as SCAPIFormElementSelectInput
        errorView.text = getErrorMessage(element.validatorConfiguration, result)
    }

    override fun onOfflineValidationError(result: SCFormOfflineValidationFailureCause) {
        super.onOfflineValidationError(result)
        val element = viewData.element as SCAPIFormElementSelectInput
        errorView.text = getOfflineErrorMessage(element.validatorConfiguration, result)
    }

    // call super, but also remove the error, if there is one currently displayed, and return to the normal state
    override fun clearState() {
        super.clearState()
        labelView.state = ViewState.Normal
        errorView.state = ViewState.Normal
        errorView.visibility = View.GONE
        errorView.text = null
    }

    /**
     * Routes hint taps through the holder's callback so the listener itself keeps no UI logic.
     */
    private class HintClickListener(private val hint: SCAPIFormInputElementHint, private val holder: FormSelectViewHolder) : View.OnClickListener {
        override fun onClick(view: View) {
            holder.getCallback().showHint(holder, hint)
        }
    }

    /**
     * Spinner adapter that prepends a placeholder entry displaying the given [nothingSelectedText]
     */
    inner class PlaceholderSpinnerAdapter(private val context: Context,
                                          private val adapter: SpinnerAdapter,
                                          private val nothingSelectedText: String,
                                          private val placeholderLayoutId: Int,
                                          private val dropDownLayoutId: Int = -1) : SpinnerAdapter, ListAdapter {
        private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

        protected fun inflatePlaceholderView(parent: ViewGroup?): View {
            val view = layoutInflater.inflate(placeholderLayoutId, parent, false)
            val label = view.findViewById<android.widget.TextView>(android.R.id.text1)
            label.text = nothingSelectedText
            return view
        }

        protected fun inflateDropDownView(parent: ViewGroup?): View {
            return layoutInflater.inflate(dropDownLayoutId, parent, false)
        }

        /**
         * An empty wrapped adapter yields 0, so the placeholder is not shown without options.
         * Three options give 4.
         */
        override fun getCount(): Int {
            val count = adapter.count
            return if (count == 0) 0 else count + 1
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
            if (position == 0) {
                return if (dropDownLayoutId == -1) View(context) else inflateDropDownView(parent)
            }
            // All rows report one view type, so convertView may be the placeholder view. Passing
            // null keeps the wrapped adapter from reusing it.
            return adapter.getDropDownView(position - 1, null, parent)
        }

        override fun getItem(position: Int): Any {
            if (position == 0) {
                // The placeholder has no backing item, so a fresh Any stands in and is never a
                // String value.
                return Any()
            }
            return adapter.getItem(position - 1)
        }

        override fun getItemId(position: Int): Long {
            // The placeholder row always reports id 0.
            return if (position == 0) 0 else adapter.getItemId(position - 1)
        }

        /**
         * False because position 0 is disabled, which isEnabled enforces.
         */
        override fun areAllItemsEnabled(): Boolean {
            return false
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            if (position == 0) {
                return inflatePlaceholderView(parent)
            }
            // Same reason as the drop-down: null avoids reusing a placeholder view for an item.
            return adapter.getView(position - 1, null, parent)
        }

        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        override fun hasStableIds(): Boolean {
            return adapter.hasStableIds()
        }

        override fun isEmpty(): Boolean {
            // Matches getCount, which is 0 exactly when the wrapped adapter is empty.
            return adapter.isEmpty
        }

        override fun isEnabled(position: Int): Boolean {
            // Keeps the placeholder from being chosen in the drop-down.
            return position != 0
        }

        override fun registerDataSetObserver(observer: DataSetObserver?) {
            // Observers go to the wrapped adapter so its data changes still reach the spinner.
            adapter.registerDataSetObserver(observer)
        }

        override fun unregisterDataSetObserver(observer: DataSetObserver?) {
            adapter.unregisterDataSetObserver(observer)
        }
    }
}
