/*
 * Feeds a RecyclerView with the rows of one form page, which is either an input page of editable
 * elements or a summary page of titled groups. loadPageData copies the page's rows into viewData
 * or summary, and getItemCount, getItemViewType and onBindViewHolder must all derive the same row
 * layout from them: an optional hint row at position 0, then the element rows, then up to two
 * button rows. onCreateViewHolder builds one holder per view type and passes this adapter in as
 * FormElementListener, so holder events arrive here and are forwarded to the FormView callback.
 * The adapter also observes every visible element and, when one changes, reloads the page and
 * redraws all rows, postponing that while the RecyclerView is computing a layout.
 */
package de.solsavia.meinesbk.ui.forms

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataAreaTextInput
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataBankDetailsInput
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataCheckBoxInput
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataDateInput
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFamilyMemberInput
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUpload
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataHeadline
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataHtml
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataList
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataRadioButtonInput
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataSelectInput
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataText
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataTextInput
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormInputPage
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormPage
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormSummaryPage
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormSummaryPageEntry
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfigurationButtonText
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataPostDependencyObserver
import de.solsavia.meinesbk.ui.forms.element.FormBankDetailsViewHolder
import de.solsavia.meinesbk.ui.forms.element.FormDateInputViewHolder
import de.solsavia.meinesbk.ui.forms.element.FormElementListener
import de.solsavia.meinesbk.ui.forms.element.FormElementViewHolder
import de.solsavia.meinesbk.ui.forms.element.FormFileSelectViewHolder
import de.solsavia.meinesbk.ui.forms.element.FormSelectViewHolder
import de.solsavia.meinesbk.ui.forms.element.FormSummaryTitleViewHolder
import de.solsavia.meinesbk.ui.forms.element.FormSummaryViewHolder
import de.solsavia.meinesbk.ui.forms.element.FormTextInputViewHolder
import de.solsavia.meinesbk.ui.forms.element.FormTextViewHolder
import de.solsavia.meinesbk.ui.forms.element.FamilyMemberFormElementView
import de.solsavia.meinesbk.ui.forms.element.CheckBoxFormElementView
import de.solsavia.meinesbk.ui.forms.element.HeadlineViewHolder
import de.solsavia.meinesbk.ui.forms.element.HtmlViewHolder
import de.solsavia.meinesbk.ui.forms.element.ListViewHolder
import de.solsavia.meinesbk.ui.forms.element.NextButtonViewHolder
import de.solsavia.meinesbk.ui.forms.element.PageButtonViewHolder
import de.solsavia.meinesbk.ui.forms.element.PreviousButtonViewHolder
import de.solsavia.meinesbk.ui.forms.element.RadioButtonFormViewHolder
import de.solsavia.meinesbk.ui.forms.element.SummaryPageHintViewHolder
import de.solsavia.meinesbk.ui.forms.element.TextAreaFormElement
import de.solsavia.meinesbk.ui.forms.element.TextInputPageHintViewHolder

/**
 * context is used only to inflate row layouts, recyclerView to check its layout state and request
 * relayouts, and callback receives every forwarded holder event; page is read again on each
 * reload, so changes to its visible elements show up after onPostValueChanged.
 */
class FormPageAdapter(private val context: Context,
                      private val recyclerView: RecyclerView,
                      private val page: SCFormPage,
                      private val config: SCFormViewPageConfiguration,
                      private val callback: FormView) : RecyclerView.Adapter<FormElementViewHolder>(), FormElementListener, SCFormViewDataPostDependencyObserver {

    /**
     * The most recently bound element, set by bindData.
     */
    private var currentViewData: SCFormViewData? = null
    /**
     * Cached from the input page at the last load; getItemViewType and onBindViewHolder use it to
     * decide whether position 0 is the hint row. It is set only for input pages.
     */
    private var showRequirementHint = false
    /**
     * The delayed retry posted by onPostValueChanged, kept so that a later change or a completed
     * refresh can cancel it before it runs.
     */
    private var pendingRefresh: Runnable? = null
    /**
     * Bound to the main looper, so deferred retries run on the UI thread whichever thread reported
     * the change.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The visible elements of an input page, readable from outside; empty on summary pages and
     * replaced only by loadPageData.
     */
    var viewData: List<SCFormViewData> = emptyList()
        private set
    /**
     * Summary groups; each adds one title row plus one row per element it holds.
     */
    private var summary: List<SCFormSummaryPageEntry> = emptyList()

    init {
        // Ids come from getItemId, which returns the position itself.
        setHasStableIds(true)
        loadPageData()
    }

    private fun loadPageData() {
        // Both lists are cleared first so the list that does not match the page type stays empty;
        // the rest of the adapter picks input or summary mode purely by which list is non-empty.
        viewData = emptyList()
        summary = emptyList()

        when (val p = page) {
            is SCFormInputPage -> {
                showRequirementHint = p.showRequirementHint
                viewData = p.visibleViewData
                // Registration is repeated on every reload so elements that became visible after a
                // dependency change also report to onPostValueChanged.
                viewData.forEach { it.postDependencyObserver = this }
            }
            is SCFormSummaryPage -> {
                // On a summary page showRequirementHint is left untouched, and the summary rows
                // always begin with one fixed hint row.
                summary = p.allFormViewData
            }
        }

    }

    override fun getItemCount(): Int {
        // Counts the button rows: each of the next and previous texts that is not NONE adds one
        // row, so both set gives 2.
        val common = listOf(config.nextButtonText, config.previousButtonText).filter { it != SCFormViewPageConfigurationButtonText.NONE }
        return when {
            // Buttons plus optional hint plus elements; with 3 elements, the hint shown and both
            // buttons, that is 2 + 1 + 3 = 6 rows.
            viewData.isNotEmpty() -> common.size + (if (page is SCFormInputPage && page.showRequirementHint) 1 else 0) + viewData.size
            // Buttons plus the summary hint plus one title per group plus all their elements;
            // groups of 2 and 1 elements with both buttons give 2 + 1 + 2 + 3 = 8 rows.
            summary.isNotEmpty() -> common.size + 1 + summary.size + summary.sumOf { it.viewData.size }
            else -> 0
        }
    }

    /**
     * Maps a position to a view type using the same layout as getItemCount; -1 means no match and
     * makes onCreateViewHolder throw.
     */
    override fun getItemViewType(position: Int): Int {
        when {
            viewData.isNotEmpty() -> {
                // hints is 1 when the requirement hint row occupies position 0, otherwise 0, and
                // is subtracted so pos becomes an index into viewData.
                val hints = if (showRequirementHint) 1 else 0

                var pos = position
                when {
                    pos < hints -> return VIEW_TYPE_TEXT_INPUT_HINT
                    else -> pos -= hints
                }

                val indexLast: Int = viewData.lastIndex
                when {
                    pos <= indexLast -> {
                        // Each data class has its own view type here, and onCreateViewHolder must
                        // create the matching holder class for onBindViewHolder to bind it.
                        return when (viewData[pos]) {
                            is SCFormViewDataHtml -> VIEW_TYPE_HTML
                            is SCFormViewDataHeadline -> VIEW_TYPE_HEADLINE
                            is SCFormViewDataText -> VIEW_TYPE_TEXT
                            is SCFormViewDataList -> VIEW_TYPE_LIST
                            is SCFormViewDataFamilyMemberInput -> VIEW_TYPE_FAMILY_MEMBER
                            is SCFormViewDataTextInput -> VIEW_TYPE_TEXT_INPUT
                            is SCFormViewDataAreaTextInput -> VIEW_TYPE_TEXT_AREA_INPUT
                            is SCFormViewDataSelectInput -> VIEW_TYPE_SELECT
                            is SCFormViewDataRadioButtonInput -> VIEW_TYPE_RADIO_BUTTON
                            is SCFormViewDataFileUpload -> VIEW_TYPE_FILE_INPUT
                            is SCFormViewDataDateInput -> VIEW_TYPE_DATE_INPUT
                            is SCFormViewDataCheckBoxInput -> VIEW_TYPE_CHECK_BOX
                            is SCFormViewDataBankDetailsInput -> VIEW_TYPE_BANK_DETAILS
                            else -> -1
                        }
                    }
                    else -> {
                        // Rows after the elements are numbered from 1: with 3 elements and the
                        // hint, position 4 gives pos 3, minus lastIndex 2 is 1, the next button;
                        // position 5 gives 2, the previous button.
                        pos -= indexLast
                        return when (pos) {
                            1 -> VIEW_TYPE_NEXT_BUTTON
                            2 -> VIEW_TYPE_PREVIOUS_BUTTON
                            else -> -1
                        }
                    }
                }
            }
            summary.isNotEmpty() -> {
                // Flattens the groups into one row list, each title String followed by its
                // elements, so the type check below can tell titles from element rows;
                // onBindViewHolder builds the same list.
                val list = mutableListOf<Any>().also { items ->
                    summary.forEach {
                        items.add(it.title)
                        items.addAll(it.viewData)
                    }
                }

                // The summary page always has exactly one hint row at position 0.
                val headers = 1
                var pos = position
                when {
                    pos < headers -> return VIEW_TYPE_SUMMARY_HINT
                    else -> pos -= headers
                }

                val indexLast: Int = list.lastIndex
                when {
                    pos <= indexLast -> {
                        return when (list[pos]) {
                            is String -> VIEW_TYPE_SUMMARY_TITLE
                            is SCFormViewData -> VIEW_TYPE_SUMMARY
                            else -> -1
                        }
                    }
                    else -> {
                        // Same numbering as on input pages: with list [t1, a, b, t2, c] (lastIndex
                        // 4), position 6 gives pos 5 and then 1, the next button, and position 7
                        // the previous button.
                        pos -= indexLast
                        return when (pos) {
                            1 -> VIEW_TYPE_NEXT_BUTTON
                            2 -> VIEW_TYPE_PREVIOUS_BUTTON
                            else -> -1
                        }
                    }
                }
            }
            else -> return -1
        }
    }

    /**
     * Like the other listener methods below, this ignores the viewHolder argument and only
     * forwards to the FormView callback; here isDisabled is passed on as the read-only flag.
     */
    override fun setEnabled(viewHolder: FormElementViewHolder, isDisabled: Boolean) {
        callback.setReadOnly(isDisabled)
    }

    override fun showHint(viewHolder: FormElementViewHolder, hint: SCAPIFormInputElementHint) {
        callback.setHint(hint)
    }

    /**
     * The isVisible flag of the holder is handed to the callback as its required flag.
     */
    override fun setVisible(viewHolder: FormElementViewHolder, isVisible: Boolean) {
        callback.setRequired(isVisible)
    }

    /**
     * The location string is shown through the callback's error text.
     */
    override fun setLabel(viewHolder: FormElementViewHolder, location: String) {
        callback.setErrorText(location)
    }

    override fun onClick(viewHolder: FormElementViewHolder) {
        callback.showNextPage()
    }

    override fun onFocus(viewHolder: FormElementViewHolder) {
        callback.hideError()
    }

    override fun onReset(viewHolder: FormElementViewHolder) {
        callback.showError()
    }

    /**
     * After forwarding, a new layout pass of the list is requested so the rows are measured again.
     */
    override fun onRemove(viewHolder: FormElementViewHolder) {
        callback.setRequired(true)
        recyclerView.requestLayout()
    }

    override fun bindData(viewHolder: FormElementViewHolder, data: SCFormViewData) {
        // Each bind tells the callback that the page is required.
        callback.setRequired(true)
        // Records the most recently bound element. Only the most recently bound data is kept.
        currentViewData = data
    }

    /**
     * The completion is passed through unchanged, so the holder gets its update only when the
     * callback invokes it with the picked date.
     */
    override fun pickDate(viewHolder: FormElementViewHolder, viewData: SCFormViewDataDateInput, completion: (SCFormViewDataDateInput) -> Unit) {
        callback.openDatePicker(viewData, completion)
    }

    /**
     * As with pickDate, the holder's completion is handed to the callback's file chooser
     * untouched.
     */
    override fun pickFile(viewHolder: FormElementViewHolder, viewData: SCFormViewDataFileUpload, completion: (SCFormViewDataFileUpload) -> Unit) {
        callback.openFileChooser(viewData, completion)
    }

    /**
     * Checks summary first, while getItemViewType checks viewData first; the order does not matter
     * because loadPageData leaves at most one of them non-empty.
     */
    override fun onBindViewHolder(holder: FormElementViewHolder, position: Int) {
        when {
            summary.isNotEmpty() -> {
                // Rebuilt on every bind with the same flattening as getItemViewType, so list
                // indices match the positions given there.
                val list = mutableListOf<Any>().also { items ->
                    summary.forEach {
                        items.add(it.title)
                        items.addAll(it.viewData)
                    }
                }

                // 0: Hinweis
                if (position == 0) {
                    return
                }

                // Drops the hint row so pos indexes the flattened list.
                val pos = position - 1

                // Positions past the list are the button rows; a holder of any other class there
                // means the view types and positions disagree, which throws.
                if (pos > list.lastIndex) {
                    // PageButtonViewHolder
                    (holder as? PageButtonViewHolder)?.configure(config) ?: throw IllegalStateException("Unknown page type")
                    return
                }

                // Holder classes other than the two summary holders bind nothing here, and a row
                // whose value is not of the expected kind is skipped.
                when(holder) {
                    is FormSummaryTitleViewHolder -> {
                        val s = list[pos]
                        if (s is String) {
                            holder.setTitle(s)
                        }
                    }
                    is FormSummaryViewHolder -> {
                        val s = list[pos]
                        if (s is SCFormViewData) {
                            holder.bind(s)
                        }
                    }
                }
            }
            // Input page: same offsets as getItemViewType, so a hint row, element rows and then
            // button rows.
            viewData.isNotEmpty() -> {
                val hints = if (showRequirementHint) 1 else 0

                var pos = position
                // The hint row needs no data, so nothing is bound for it.
                if (pos < hints) {
                    return
                }

                pos -= hints // <- 1 wenn Hint oder 0 wenn nicht

                // Past the last element only button rows remain, and their holder must be a
                // PageButtonViewHolder to receive the page configuration.
                if (pos > viewData.lastIndex) {
                    // PageButtonViewHolder
                    (holder as? PageButtonViewHolder)?.configure(config) ?: throw IllegalStateException("Unknown page type")
                    return
                }

                // Each holder is bound only when the element at pos has the data class that
                // getItemViewType mapped to it; any mismatch is silently skipped rather than
                // thrown.
                when(holder) {
                    is HtmlViewHolder -> {
                        (viewData[pos] as? SCFormViewDataHtml)?.let {
                            holder.configureHtmlView(it)
                        }
                    }
                    is HeadlineViewHolder -> {
                        (viewData[pos] as? SCFormViewDataHeadline)?.let {
                            holder.configureHeadlineView(it)
                        }
                    }
                    is FormTextViewHolder -> {
                        (viewData[pos] as? SCFormViewDataText)?.let {
                            holder.configureTextView(it)
                        }
                    }
                    is ListViewHolder -> {
                        (viewData[pos] as? SCFormViewDataList)?.let {
                            holder.configureListView(it)
                        }
                    }
                    is FamilyMemberFormElementView -> {
                        (viewData[pos] as? SCFormViewDataFamilyMemberInput)?.let {
                            holder.configureFamilyMemberView(it)
                        }
                    }
                    is FormBankDetailsViewHolder -> {
                        (viewData[pos] as? SCFormViewDataBankDetailsInput)?.let {
                            holder.configureBankDetailsView(it)
                        }
                    }
                    is CheckBoxFormElementView -> {
                        (viewData[pos] as? SCFormViewDataCheckBoxInput)?.let {
                            holder.configureCheckBoxView(it)
                        }
                    }
                    is FormDateInputViewHolder -> {
                        (viewData[pos] as? SCFormViewDataDateInput)?.let {
                            holder.configureDateView(it)
                        }
                    }
                    is FormFileSelectViewHolder -> {
                        (viewData[pos] as? SCFormViewDataFileUpload)?.let {
                            holder.configureFileSelectView(it)
                        }
                    }
                    is RadioButtonFormViewHolder -> {
                        (viewData[pos] as? SCFormViewDataRadioButtonInput)?.let {
                            holder.configureRadioButtonView(it)
                        }
                    }
                    is FormSelectViewHolder -> {
                        (viewData[pos] as? SCFormViewDataSelectInput)?.let {
                            holder.configureSelectView(it)
                        }
                    }
                    is TextAreaFormElement -> {
                        (viewData[pos] as? SCFormViewDataAreaTextInput)?.let {
                            holder.configureTextAreaView(it)
                        }
                    }
                    is FormTextInputViewHolder -> {
                        (viewData[pos] as? SCFormViewDataTextInput)?.let {
                            holder.configureTextInputView(it)
                        }
                    }
                }
            }
            else -> throw IllegalStateException("Unknown page type")
        }
    }

    /**
     * Creates the holder for each view type from getItemViewType; -1 and any other unknown value
     * throw.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormElementViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADLINE -> {
                // Inflating with the parent but without attaching lets the layout params resolve
                // while the RecyclerView attaches the row itself, as RecyclerView requires; this
                // adapter becomes the holder's listener.
                HeadlineViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_headline, parent, false), this)
            }
            VIEW_TYPE_HTML -> {
                HtmlViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_html, parent, false), this)
            }
            VIEW_TYPE_TEXT_INPUT -> {
                FormTextInputViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_text_input, parent, false), this)
            }
            VIEW_TYPE_FILE_INPUT -> {
                FormFileSelectViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_file_select, parent, false), this)
            }
            VIEW_TYPE_TEXT -> {
                FormTextViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_text, parent, false), this)
            }
            VIEW_TYPE_LIST -> {
                ListViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_list, parent, false), this)
            }
            VIEW_TYPE_TEXT_AREA_INPUT -> {
                TextAreaFormElement(LayoutInflater.from(context).inflate(R.layout.view_form_text_area_input, parent, false), this)
            }
            VIEW_TYPE_FAMILY_MEMBER -> {
                FamilyMemberFormElementView(LayoutInflater.from(context).inflate(R.layout.view_form_family_member, parent, false), this)
            }
            VIEW_TYPE_SELECT -> {
                FormSelectViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_select, parent, false), this)
            }
            VIEW_TYPE_BANK_DETAILS -> {
                FormBankDetailsViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_bank_details, parent, false), this)
            }
            VIEW_TYPE_CHECK_BOX -> {
                CheckBoxFormElementView(LayoutInflater.from(context).inflate(R.layout.view_form_check_box, parent, false), this)
            }
            VIEW_TYPE_RADIO_BUTTON -> {
                RadioButtonFormViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_radio_button, parent, false), this)
            }
            VIEW_TYPE_DATE_INPUT -> {
                FormDateInputViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_date_input, parent, false), this)
            }
            VIEW_TYPE_SUMMARY_TITLE -> {
                FormSummaryTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_summary_title, parent, false), this)
            }
            VIEW_TYPE_SUMMARY -> {
                FormSummaryViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_summary_item, parent, false), this)
            }
            VIEW_TYPE_NEXT_BUTTON -> {
                // Both button holders are created here; onBindViewHolder configures them through
                // PageButtonViewHolder with the page configuration.
                NextButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_next_button, parent, false), this)
            }
            VIEW_TYPE_PREVIOUS_BUTTON -> {
                PreviousButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_previous_button, parent, false), this)
            }
            VIEW_TYPE_TEXT_INPUT_HINT -> {
                TextInputPageHintViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_hint_input_page, parent, false), this)
            }
            VIEW_TYPE_SUMMARY_HINT -> {
                SummaryPageHintViewHolder(LayoutInflater.from(context).inflate(R.layout.view_form_hint_summary_page, parent, false), this)
            }
            else -> throw IllegalStateException("Unknown view type")
        }
    }

    /**
     * The id is the position, so a row's id changes whenever rows before it are added or removed.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Rebuilds the page when the changed data has the same element identifier as any element of
     * the currently visible viewData. Changes to other elements are ignored.
     */
    override fun onPostValueChanged(formViewData: SCFormViewData) {
        // Changes to elements that are not currently visible on this page are ignored, matched by
        // element identifier.
        if (viewData.none { it.element.identifier == formViewData.element.identifier }) {
            return
        }

        // Wenn Layout gerade berechnet wird, warte kurz und versuche es dann erneut
        if (recyclerView.isComputingLayout) {
            // Only the latest retry is kept: an earlier pending one is cancelled so a burst of
            // changes yields one deferred refresh.
            pendingRefresh?.let { handler.removeCallbacks(it) }
            val runnable = Runnable {
                // Erneuter Aufruf wird aus dem Main-Thread heraus gemacht
                onPostValueChanged(formViewData)
            }
            pendingRefresh = runnable
            // Retries after 250 ms; the retry runs the identifier check again against the viewData
            // current at that time and may defer once more if layout is still running.
            handler.postDelayed(runnable, 250)
            return
        }

        // A direct refresh makes any queued retry unnecessary, so it is cancelled first.
        pendingRefresh?.let { handler.removeCallbacks(it) }
        // Reloading picks up the page's current visible elements and registers the observer on
        // them before the whole list is redrawn.
        loadPageData()
        notifyDataSetChanged()
    }

    /**
     * View type ids used by getItemViewType and onCreateViewHolder; all values are distinct and
     * none is -1, so an unmatched row always ends in the exception in onCreateViewHolder.
     */
    companion object {
        internal const val VIEW_TYPE_HEADLINE = 11
        internal const val VIEW_TYPE_TEXT =  12
        internal const val VIEW_TYPE_LIST = 13
        internal const val VIEW_TYPE_HTML =  14
        internal const val VIEW_TYPE_TEXT_INPUT_HINT =  15
        internal const val VIEW_TYPE_SUMMARY_HINT =  16
        internal const val VIEW_TYPE_NEXT_BUTTON =  6
        internal const val VIEW_TYPE_PREVIOUS_BUTTON =  7
        internal const val VIEW_TYPE_TEXT_INPUT = 21
        internal const val VIEW_TYPE_TEXT_AREA_INPUT = 22
        internal const val VIEW_TYPE_SELECT = 23
        internal const val VIEW_TYPE_RADIO_BUTTON = 24
        internal const val VIEW_TYPE_FILE_INPUT = 25
        internal const val VIEW_TYPE_DATE_INPUT = 26
        internal const val VIEW_TYPE_CHECK_BOX = 27
        internal const val VIEW_TYPE_BANK_DETAILS = 28
        internal const val VIEW_TYPE_FAMILY_MEMBER = 29
        internal const val VIEW_TYPE_SUMMARY_TITLE = 1
        internal const val VIEW_TYPE_SUMMARY = 2
    }
}
