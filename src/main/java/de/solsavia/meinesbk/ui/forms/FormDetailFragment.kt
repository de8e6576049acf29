/*
 * Shows one page of a form in a RecyclerView and carries out what the page's adapter requests
 * through the FormView methods: date pickers, file selection or document scans, hints, URLs and
 * activation. onCreate takes the form handler and page from the hosting OnlineActivity and the
 * fragment arguments, and onViewCreated builds the adapter from them. Activities launched for a
 * result get request code 256 and carry their purpose in an ARG_DIALOG_REQUEST_CODE extra, which
 * onActivityResult uses for routing when the result intent brings it back. Work pending between a
 * launch and its result lives in nullable fields that the result handlers clear once used.
 */
package de.solsavia.meinesbk.ui.forms

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import de.valvono.singleton.DSLogic
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.activation.FlagListener
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.f.lifecycle.Resettable
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.helper.common.UrlUtils
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementDateInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementFileUploadInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMIMEType
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataDateInput
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUpload
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormInputPage
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormPage
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.handler.SCFormHandler
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormInputPageValidationObserver
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.forms.validator.SCFormPageValidationManagerCallback
import de.solsavia.meinesbk.ui.base.BackNavigationListener
import de.solsavia.meinesbk.ui.base.BaseFragment
import de.solsavia.meinesbk.ui.dialog.AppLeavingDialogActivity
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.valvono.ValvonoActivity
import de.solsavia.meinesbk.ui.forms.dialog.FormHintDialogActivity
import de.solsavia.meinesbk.ui.selrira.ActivationActivity
import de.solsavia.meinesbk.ui.online.OnlineActivity
import kotlinx.android.synthetic.main.fragment_form_detail.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Fragment responsible for displaying a specific page of a form.
 * It displays a recycler view with all the items of the page.
 * A page can be an input page or an output page.
 */
class FormDetailFragment :
    BaseFragment(),
    BackNavigationListener,
    Resettable,
    FormView,
    SCFormPageValidationManagerCallback,
    SCFormInputPageValidationObserver {

    /**
     * The backend configuration is used to verify if url are internal for the backend or external
     */
    private var backendConfiguration: SCBackendConfiguration? = null
    /**
     * Taken from the application in onCreate, together with backendConfiguration.
     */
    private var userManager: SCUserManager? = null

    /**
     * The SCFormHandler this fragment is associated to, gets set in onCreate.
     */
    private var formHandler: SCFormHandler? = null
    /**
     * The SCFormPage this fragment is showing, gets set in onCreate.
     */
    private var formPage: SCFormPage? = null

    /**
     * The adapter associated with the recycler view of this fragment
     */
    private var adapter: FormPageAdapter? = null

    /**
     * Completion for a pending upload, stored by openFileChooser; the creation or selection result
     * handler invokes and clears it, or a CANCELED file-select dialog clears it.
     */
    private var fileUploadCallback: ((SCFormViewDataFileUpload) -> Unit)? = null
    /**
     * View data of the pending upload; its element must be an SCAPIFormElementFileUploadInput,
     * because handleDialogResult and startDocumentScan cast it without a check.
     */
    private var fileUploadViewData: SCFormViewDataFileUpload? = null

    /**
     * Set by hideError before ActivationActivity starts; handleActivationResult reports the
     * outcome to it and then clears it.
     */
    private var activationCallback: FlagListener? = null
    /**
     * Set by setErrorText for external URLs and run by onActivityResult once the app-leaving
     * dialog returns; it posts the actual ACTION_VIEW launch.
     */
    private var afterActivityCallback: (() -> Unit)? = null

    /**
     * Backs isReady; set to false by reset while leaving the page.
     */
    private var enabled: Boolean = true

    /**
     * The method scrolls smoothly to the SCFormViewData which follows a failed validation
     * @param data the SCFormViewData to be scrolled to
     */
    private fun scrollToElement(data: SCFormViewData?) {
        // calculate position of the SCFormViewData within the RecyclerView
        val foundIndex = if (data == null) -1 else adapter?.viewData?.indexOfFirst { it.element.identifier == data.element.identifier } ?: -1
        // A failed lookup or a null argument both give -1, so this resolves to foundIndex
        // unchanged.
        val index = when {
            foundIndex != -1 -> foundIndex
            else -> -1
        }
        // Elements are matched by element.identifier, not by reference; for example, a match at
        // adapter index 4 scrolls to row 4, and no match scrolls back to the top.
        if (index != -1) {
            form_recyclerview?.smoothScrollToPosition(index)
        } else {
            form_recyclerview?.smoothScrollToPosition(0)
        }
    }

    /**
     * setup RecyclerView
     * @param context context used by the adapter
     * @param formHandler the handler providing the page configuration
     * @param formPage the current page of the forms API
     */
    private fun configureRecyclerView(context: Context, formHandler: SCFormHandler, formPage: SCFormPage) {
        // Needs form_recyclerview, so this may only run after onCreateView has inflated the
        // layout.
        val pageConfiguration = formHandler.pageConfigurationForIdentifier(formPage.identifier)
        adapter = FormPageAdapter(context, form_recyclerview, formPage, pageConfiguration, this)
        form_recyclerview.adapter = adapter
    }

    /**
     * Builds the adapter only when restoreFormState found both a handler and a page; otherwise the
     * list stays empty and the missing piece is logged.
     */
    private fun configureView(view: View) {
        formHandler?.let { handler ->
            val page = formPage
            page?.let {
                val context = view.context
                configureRecyclerView(context, handler, page)
            } ?: run {
                SCLog.e(TAG, "configureView: form page is not initialized")
            }
        } ?: run {
            SCLog.e(TAG, "configureView: form handler is not initialized")
        }
    }

    private fun createFileChooserIntent(mimeTypes: List<SCMIMEType>, allowMultiple: Boolean): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"

        // Each SCMIMEType is passed on as its raw value string.
        val strings = mimeTypes.map { it.value }.toTypedArray()
        intent.putExtra(Intent.EXTRA_MIME_TYPES, strings)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        return intent
    }

    /**
     * Converts a date from the fixed "dd.MM.yyyy" form into outputFormat, and returns the input
     * unchanged when it cannot be parsed.
     */
    private fun formatDate(inputDate: String, outputFormat: String): String {
        return try {
            // SimpleDateFormat parses leniently by default, so single-digit parts as built in
            // openDatePicker are accepted: day 5 with month index 2 arrives as "5.3.<year>" and is
            // parsed as the 5th of March.
            var date = SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).parse(inputDate)

            // convert date and pass string to method argument
            date?.let {
                val result = SimpleDateFormat(outputFormat, Locale.GERMANY).format(it)

                result
            } ?: run {
                inputDate
            }
        } catch (e: ParseException) {
            SCLog.e(TAG, "formatDate: can not parse date to format: ", e)

            inputDate
        }
    }

    /**
     * Passes the result of the activation to the pending activation callback
     */
    private fun handleActivationResult(result: DialogResult) {
        // Any result other than POSITIVE, including CANCELED, reports false to the listener.
        activationCallback?.let {
            if (result == DialogResult.POSITIVE) {
                it.onFlagChanged(true)
            } else {
                it.onFlagChanged(false)
            }
        }
        // The listener is cleared even when none was pending, so one activation result is never
        // delivered twice.
        activationCallback = null
    }

    /**
     * The hint dialog can return a URL; a positive result with ARGS_KEY_URL in its extras opens
     * that URL through setErrorText, so internal links stay in the app and external ones pass the
     * app-leaving dialog.
     */
    private fun handleHintDialogResult(resultCode: Int, data: Intent?) {
        val dialogResult = DialogResult.fromValue(resultCode)
        if (dialogResult == DialogResult.POSITIVE) {
            if (data == null) {
                SCLog.e(TAG, "handleHintDialogResult: data intent should not be null")
                return
            }

            // open the url passed back by the hint dialog
            data.extras?.let { extras ->
                extras.getString(ARGS_KEY_URL)?.let { urlString ->
                    setErrorText(urlString)
                } ?: run {
                    SCLog.e(TAG, "handleHintDialogResult: extras doesn't contain a url key")
                }
            } ?: run {
                SCLog.e(TAG, "handleHintDialogResult: data intent doesn't provide extras")
            }
        }
    }

    /**
     * Despite the name, this only tells an OnlineActivity host onToggled(false) and hides the soft
     * keyboard.
     */
    private fun hideLoadingIndicator() {
        val activity = activity
        if (activity is OnlineActivity) {
            activity.onToggled(false)
        }
        ActionUtils.hideKeyboard(context)
    }

    /**
     * Runs before every user-triggered action so that no loading state, keyboard or focused input
     * remains while a dialog or another screen opens.
     */
    private fun prepareForAction() {
        hideLoadingIndicator()
        clearFocus()
    }

    /**
     * Only an OnlineActivity host supplies the handler; with another host, or when the page
     * identifier argument is missing or unknown to the handler, formPage stays null, configureView
     * logs the missing page, and showNextPage and pageValidationSucceeded only log instead of
     * acting.
     */
    private fun restoreFormState() {
        // initialize variables from activity
        val activity = activity
        if (activity is OnlineActivity) {
            formHandler = activity.formHandler

            val arguments = arguments
            arguments?.let { bundle ->
                bundle.getString(ARGS_KEY_PAGE_IDENTIFIER)?.also { formPageIdentifier ->
                    formHandler?.let {
                        it.pageForIdentifier(formPageIdentifier)?.let { page ->
                            formPage = page
                        }
                    }
                }
            }
        }
    }

    /**
     * Clearing the focused child first and then focusing the root layout keeps focus from jumping
     * to another input field that would reopen the keyboard.
     */
    private fun clearFocus() {
        val focusView = clFragmentFormDetail?.findFocus()
        if (focusView != null) {
            focusView.clearFocus()
        }

        // request focus for the constraint layout
        clFragmentFormDetail?.requestFocus()
    }

    /**
     * Result of the file-select dialog: POSITIVE starts a document scan, NEGATIVE opens the system
     * file chooser, and CANCELED drops the pending upload without calling its completion.
     */
    private fun handleDialogResult(result: DialogResult) {
        when (result) {
            DialogResult.POSITIVE -> startDocumentScan()
            DialogResult.NEGATIVE -> {
                fileUploadViewData?.let { viewData ->
                    (viewData.element as SCAPIFormElementFileUploadInput).let { fileUploadInput ->
                        val fileChooserIntent = createFileChooserIntent(fileUploadInput.allowedMimeTypes, fileUploadInput.multiple)
                        // The system chooser does not return this extra, so its result falls back
                        // to request code 256 in onActivityResult and reaches
                        // handleImageSelectionResult.
                        fileChooserIntent.putExtra(ARG_DIALOG_REQUEST_CODE, REQUEST_CODE_DIALOG_FILE_SELECTION)
                        // Does nothing when no upload is pending, because the chooser is built
                        // from fileUploadViewData.
                        launchIntentOnce(fileChooserIntent, FRAGMENT_REQUEST_CODE_DEFAULT)
                    }
                }
            }
            DialogResult.CANCELED -> {
                fileUploadViewData = null
                fileUploadCallback = null
            }
        }
    }

    /**
     * Handles the result of the document scan activity; only clipData entries are read, and
     * data.data is ignored here.
     */
    private fun handleImageCreationResult(resultCode: Int, data: Intent?) {
        // point the valvono library to the current activity
        val activity = activity
        if (activity is OnlineActivity) {
            // The valvono singleton is pointed at the current activity before the scan result is
            // consumed.
            DSLogic.getInstance().setCurrentActivity(activity)
        }

        // Both pending fields are copied to locals first, because they are cleared at the end of
        // this method whatever happens.
        val callback = fileUploadCallback
        val viewData = fileUploadViewData
        if (callback != null && viewData != null) {
            // On cancel or on a missing intent no items are added, but the completion still runs
            // with the unchanged view data so the caller can update its row.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val items = mutableListOf<SCFormViewDataFileUploadItem>()
                data.clipData?.let { clipData ->
                    for (i in 0 until clipData.itemCount) {
                        val item = clipData.getItemAt(i)
                        val uri = item.uri
                        items.add(SCFormViewDataFileUploadItem(uri))
                    }
                }
                items.forEach { item ->
                    viewData.addItemFromImageCreation(item)
                }
            }
            callback(viewData)
        }

        // Cleared on every path, so a later result cannot reach a completion that has already been
        // used.
        fileUploadCallback = null
        fileUploadViewData = null
    }

    /**
     * Handles results that arrive with request code 256 and no dialog extra, which includes the
     * system file chooser; the first URI comes from data.data, or from dataString when data is
     * null.
     */
    private fun handleImageSelectionResult(resultCode: Int, data: Intent?) {
        val viewData = fileUploadViewData
        val callback = fileUploadCallback
        if (viewData != null && callback != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val items = mutableListOf<SCFormViewDataFileUploadItem>()
                data.data?.let { uri ->
                    items.add(SCFormViewDataFileUploadItem(uri))
                } ?: run {
                    data.dataString?.let { urlString ->
                        val uri = Uri.parse(urlString)
                        items.add(SCFormViewDataFileUploadItem(uri))
                    }
                }

                // With multiple selection the first URI can appear both in data.data and in
                // clipData; clip entries equal to data.data are skipped, so a selection of three
                // files whose first also sits in data yields three items, not four.
                data.clipData?.let { clipData ->
                    for (i in 0 until clipData.itemCount) {
                        val item = clipData.getItemAt(i)
                        val uri = item.uri
                        if (uri != data.data) {
                            items.add(SCFormViewDataFileUploadItem(uri))
                        }
                    }
                }
                items.forEach { item ->
                    viewData.addItemFromImageSelection(item)
                }
            }
            // Called even when nothing was selected, mirroring handleImageCreationResult.
            callback(viewData)
        }

        // Reset on every path, including when no upload was pending.
        fileUploadCallback = null
        fileUploadViewData = null
    }

    /**
     * The dialog extras are built by DialogFactory from the fragment arguments; the page-selection
     * code routes its answer to handleDialogResult.
     */
    private fun startDialogActivity() {
        context?.let { ctx ->
            val dialogIntent = Intent(ctx, DialogActivity::class.java)
            dialogIntent.putExtras(DialogFactory.createFileSelectDialog(arguments, ctx))
            dialogIntent.putExtra(ARG_DIALOG_REQUEST_CODE, REQUEST_CODE_DIALOG_PAGE_SELECTION)
            launchIntentOnce(dialogIntent, FRAGMENT_REQUEST_CODE_DEFAULT)
        }
    }

    /**
     * The loading overlay shown here is hidden only by pageValidationFailed, validationFailed or
     * validationSucceeded, so each validation path has to end in one of them.
     */
    private fun validateAndProceed(formHandler: SCFormHandler, pageToValidate: SCFormPage) {
        showValidationSpinner()
        // only input pages can be validated offline
        (pageToValidate as? SCFormInputPage)?.let { inputPage ->
            // check if offline validation is possible and start it
            if (inputPage.isAvailableForOfflineValidation) {
                // Offline validation reports back through this fragment's observer callbacks; on
                // success pageValidationSucceeded then hands the page to pageWillContinue, so
                // pageWillContinue runs on every path once validation passes.
                inputPage.validate(this)
            } else {
                formHandler.pageWillContinue(pageToValidate, this)
            }
        } ?: run {
            formHandler.pageWillContinue(pageToValidate, this)
        }
    }

    /**
     * Starts the scan activity with the document name and the multi-page flag; without a context
     * nothing starts and the pending upload stays stored until a later result clears it.
     */
    private fun startDocumentScan() {
        context?.let { ctx ->
            val startValvonoIntent = Intent(ctx, ValvonoActivity::class.java)
            formHandler?.let { handler ->
                handler.uploadConfigurationForForm()?.let { uploadConfiguration ->
                    startValvonoIntent.putExtra(ARGS_KEY_DOCUMENT_NAME, uploadConfiguration.formKennung)
                } ?: run {
                    // Here the handler exists but provides no upload configuration, so the scan
                    // starts without a document name.
                    SCLog.e(TAG, "startDocumentScan: form handler is not initialized")
                }
            } ?: run {
                SCLog.e(TAG, "startDocumentScan: form handler is not initialized")
            }
            // The multi-page flag follows the multiple setting of the pending upload element;
            // without pending view data the extra is left out.
            fileUploadViewData?.let { viewData ->
                (viewData.element as SCAPIFormElementFileUploadInput).let { fileUploadInput ->
                    startValvonoIntent.putExtra(ARGS_KEY_DOCUMENT_ALLOW_MULTIPLE_PAGES, fileUploadInput.multiple)
                }
            }
            startValvonoIntent.putExtra(ARG_DIALOG_REQUEST_CODE, REQUEST_CODE_DIALOG_VALVONO)
            // Started with startActivityForResult directly rather than launchIntentOnce; the
            // VALVONO code in the extras routes the result to handleImageCreationResult when the
            // activity returns it.
            startActivityForResult(startValvonoIntent, FRAGMENT_REQUEST_CODE_DEFAULT)
        }
    }

    /**
     * showValidationSpinner and hideValidationSpinner work only when the host is an
     * OnlineActivity; with another host they do nothing.
     */
    private fun showValidationSpinner() {
        val activity = activity
        if (activity is OnlineActivity) {
            activity.showLoadingOverlay()
        }
    }

    private fun hideValidationSpinner() {
        val activity = activity
        if (activity is OnlineActivity) {
            activity.hideLoadingOverlay()
        }
    }

    /**
     * Reads the flag that reset switches off before navigating back.
     */
    override fun isReady(): Boolean {
        return enabled
    }

    /**
     * Displays a hint existing in the current INPUT_HINT element by creating an intent with extras
     * for serialized hint. The intent starts the FormHintDialogActivity.
     * In case of JSON serialisation fails, the error is logged.
     *
     * @param formInputElementHint element that can be understood as (structured) hint for the given input element
     */
    override fun setHint(formInputElementHint: SCAPIFormInputElementHint) {
        // Clears focus and the keyboard before the hint dialog opens.
        prepareForAction()

        try {
            // If serialization throws, the error is logged and no dialog opens.
            val serializedHint = SCJson.encodeToString(SCAPIFormInputElementHint.serializer(), formInputElementHint)
            val args = Bundle()

            args.apply {
                putString(ARGS_KEY_HINT, serializedHint)
            }

            Intent(context, FormHintDialogActivity::class.java).also { intent ->
                intent.putExtras(args)
                intent.putExtra(ARG_DIALOG_REQUEST_CODE, REQUEST_CODE_SHOW_HINT)
                launchIntentOnce(intent, FRAGMENT_REQUEST_CODE_DEFAULT)
            }
        } catch (e: Exception) {
            SCLog.e("FormDetailFragment", "recyclerViewWillShowHint: can't serialize hint", e)
        }
    }

    /**
     * The loading indicator is hidden only when required is true, but focus is cleared on every
     * call.
     */
    override fun setRequired(required: Boolean) {
        if (required) {
            hideLoadingIndicator()
        }

        clearFocus()
    }

    /**
     * The readOnly argument is not read; every call tells an OnlineActivity host onToggled(true).
     */
    override fun setReadOnly(readOnly: Boolean) {
        val onlineActivity = activity as? OnlineActivity
        onlineActivity?.onToggled(true)
    }

    /**
     * Opens the given url, internal urls within the app and external ones after the app leaving dialog
     */
    override fun setErrorText(url: String) {
        // Runs before the blank check, so a blank URL still clears focus and the keyboard.
        prepareForAction()
        if (url.isBlank()) {
            // there is no URL to load
            return
        }

        // Without a backend configuration the URL cannot be classified and nothing is opened; only
        // a log entry is written.
        backendConfiguration?.let { configuration ->
            if (UrlUtils.isInternalUrl(url, configuration)) {
                // -> open the url within the app
                val activity = activity
                if (activity is OnlineActivity) {
                    // Internal URLs go to the host activity; a host other than OnlineActivity
                    // opens nothing.
                    activity.loadUrlOrNavigate(url)
                } else Unit
            } else {
                // -> open the url within some external program and return to the current fragment
                afterActivityCallback = {
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The launch is delayed by 200 ms after the app-leaving dialog returns; if
                        // no app can handle the URI, the error is only logged.
                        val uriIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try {
                            startActivity(uriIntent)
                        } catch (e: ActivityNotFoundException) {
                            SCLog.e(TAG, "shouldShowUrl: the url $url can not be opened for form ${formHandler?.requestedFormUrl}", e)
                        }
                        // Runs inside the delayed runnable, after onActivityResult has already
                        // cleared the field; the runnable keeps its own reference to url.
                        afterActivityCallback = null
                    }, 200)
                }

                context?.let { ctx ->
                    // show pop up which informs the user that he leaves the app
                    val leavingIntent = Intent(ctx, AppLeavingDialogActivity::class.java)
                    // The IBAN_FINDER_INFO code makes onActivityResult run afterActivityCallback
                    // once this dialog returns, whatever its result code.
                    leavingIntent.putExtra(ARG_DIALOG_REQUEST_CODE, REQUEST_CODE_IBAN_FINDER_INFO)
                    launchIntentOnce(leavingIntent, FRAGMENT_REQUEST_CODE_DEFAULT)
                }
            }
        } ?: run {
            SCLog.e(TAG, "shouldShowUrl: backendConfiguration is not initialized")
        }
    }

    /**
     * Leaves the current page, the form gets reset when the first step is left
     */
    override fun reset() {
        // Leaving the page resets the whole form only on step 1, the step number computed for the
        // progress bar in onResume.
        prepareForAction()
        formHandler?.let { handler ->
            formPage?.let { pageToSubmit ->
                if (handler.pageProgressForIdentifier(pageToSubmit.identifier).step == 1) {
                    handler.reset()
                }
            }
        }

        // isReady returns false from here on, before the back navigation starts.
        setEnabled(false)
        activity?.onBackPressed()
    }

    /**
     * Also public, so others can re-enable the fragment after reset.
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Opens the date picker at the page's value, or the element's default when the value is blank;
     * when neither can be parsed with expectedDateFormat, today's date is used.
     */
    override fun openDatePicker(viewData: SCFormViewDataDateInput, completion: (SCFormViewDataDateInput) -> Unit) {
        prepareForAction()

        context?.let { ctx ->
            // create date object
            val calendar = Calendar.getInstance()
            val dateInputElement = viewData.element as SCAPIFormElementDateInput
            // A blank viewData.value falls back to the element's defaultValue.
            val defaultDate = if (viewData.value.isBlank()) dateInputElement.defaultValue else viewData.value

            defaultDate?.let { defaultDateValue ->
                if (defaultDateValue.isBlank()) {
                    return@let
                }
                try {
                    SimpleDateFormat(viewData.expectedDateFormat(), Locale.GERMANY).parse(defaultDateValue)?.let { formattedDate ->
                        calendar.time = formattedDate
                    }
                } catch (e: ParseException) {
                    SCLog.e(TAG, "recyclerViewWillShowDateSelection: can not parse date to format: ", e)
                }
            }

            // show user date select dialog
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so no
            // adjustment is needed here.
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            DatePickerDialog(
                ctx,
                R.style.SBKDialogTheme,
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    val selectedDate = "$dayOfMonth.${month + 1}.$year"

                    // Stored in the layout that viewData.expectedDateFormat() names, or left as
                    // the unpadded string if formatDate cannot parse it.
                    viewData.selectedDate = formatDate(selectedDate, viewData.expectedDateFormat())

                    completion(viewData)
                },
                year,
                month,
                day
            ).apply {
                // Cancelling still calls the completion, with the view data unchanged.
                setOnCancelListener {
                    completion(viewData)
                }
                show()
            }
        }
    }

    /**
     * Stores the view data and completion until the chain of file-select dialog and chooser or
     * scan reports back; a second call before then replaces the pending pair.
     */
    override fun openFileChooser(viewData: SCFormViewDataFileUpload, completion: (SCFormViewDataFileUpload) -> Unit) {
        prepareForAction()

        fileUploadViewData = viewData
        fileUploadCallback = completion

        startDialogActivity()
    }

    /**
     * Dispatches results of the child activities this fragment launches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // dialog activities may pass back their own request code within the extras
        val intentRequestCode = data?.extras?.getInt(ARG_DIALOG_REQUEST_CODE, requestCode) ?: requestCode
        when (intentRequestCode) {
            REQUEST_CODE_DIALOG_PAGE_SELECTION -> handleDialogResult(DialogResult.fromValue(resultCode))
            REQUEST_CODE_DIALOG_VALVONO -> handleImageCreationResult(resultCode, data)
            FRAGMENT_REQUEST_CODE_DEFAULT -> handleImageSelectionResult(resultCode, data)
            // The result code is not checked, so the external URL also opens when the app-leaving
            // dialog is cancelled.
            REQUEST_CODE_IBAN_FINDER_INFO -> {
                afterActivityCallback?.let { opener ->
                    opener()
                }
                // Clearing here only stops a second run; the launch posted by the callback still
                // happens.
                afterActivityCallback = null
            }
            REQUEST_CODE_SHOW_HINT -> handleHintDialogResult(resultCode, data)
            REQUEST_CODE_ACTIVATION -> handleActivationResult(DialogResult.fromValue(resultCode))
        }
    }

    /**
     * Request codes and intent keys shared with the launched activities.
     */
    companion object {
        private const val TAG = "FormDetailFragment"

        private const val ARGS_KEY_DOCUMENT_NAME = "ARGS_KEY_DOCUMENT_NAME"
        private const val ARGS_KEY_DOCUMENT_ALLOW_MULTIPLE_PAGES = "ARGS_KEY_DOCUMENT_ALLOW_MULTIPLE_PAGES"
        private const val ARG_DIALOG_REQUEST_CODE = "ARG_DIALOG_REQUEST_CODE"
        private const val ARGS_KEY_URL = "ARGS_KEY_URL"
        private const val ARGS_KEY_PAGE_IDENTIFIER = "ARGS_KEY_PAGE_IDENTIFIER"
        private const val ARGS_KEY_HINT = "ARGS_KEY_HINT"

        /**
         * Passed as the real request code for launches; the other codes travel only in the
         * ARG_DIALOG_REQUEST_CODE extra and select the handler in onActivityResult.
         */
        private const val FRAGMENT_REQUEST_CODE_DEFAULT = 256
        private const val REQUEST_CODE_IBAN_FINDER_INFO = 260
        private const val REQUEST_CODE_DIALOG_ACTIVATION = 305
        private const val REQUEST_CODE_ACTIVATION = 311
        private const val REQUEST_CODE_DIALOG_PAGE_SELECTION = 352
        private const val REQUEST_CODE_DIALOG_VALVONO = 354
        private const val REQUEST_CODE_SHOW_HINT = 356
        private const val REQUEST_CODE_DIALOG_FILE_SELECTION = 368
    }

    /**
     * Runs before onViewCreated, so restoreFormState has already loaded handler and page when
     * configureView needs them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the list can still scroll
        // to every field.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setHasOptionsMenu(true)
        sbkApplication()?.let { app ->
            this.backendConfiguration = app.backendConfiguration
            this.userManager = app.userManager
        }

        // Needs a host activity, which is always attached by the time onCreate runs.
        restoreFormState()
    }

    /**
     * Adds the service menu to the options already supplied by the host.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_service, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_form_detail, container, false)
    }

    /**
     * Marks this page as current in the handler every time it returns to the foreground, then
     * updates title and progress on an OnlineActivity host.
     */
    override fun onResume() {
        super.onResume()
        formPage?.let { pageToResume ->
            formHandler?.let { handler ->
                handler.setCurrentPageForIdentifier(pageToResume.identifier)
                val activity = activity
                if (activity is OnlineActivity) {
                    if (pageToResume is SCFormInputPage) {
                        activity.supportActionBar?.title = pageToResume.pageTitle
                    } else {
                        // A page that is not an input page gets the summary title.
                        activity.supportActionBar?.title = getString(R.string.form_summary_title)
                    }

                    // The step counts here also drive reset's first-step check.
                    val pageProgress = handler.pageProgressForIdentifier(pageToResume.identifier)
                    // For example step 2 of countOfSteps 5 sets the progress bar to 2 of 5,
                    // animated.
                    activity.getProgressLayout()?.setProgress(pageProgress.step, pageProgress.countOfSteps, true)
                }
            }
        }
    }

    /**
     * A tap on the page background hides the keyboard and the loading indicator.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener {
            hideLoadingIndicator()
        }
        setHasOptionsMenu(true)
        val manager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        form_recyclerview.layoutManager = manager
        // With no extra cache of off-screen rows and no item animator, rows are always rebound
        // from the current view data instead of reusing stale cached views.
        form_recyclerview.setItemViewCacheSize(0)
        form_recyclerview.setHasFixedSize(true)
        form_recyclerview.itemAnimator = null

        configureView(view)
    }

    /**
     * Hides the overlay shown by validateAndProceed and scrolls to the element that failed.
     */
    override fun pageValidationFailed(byElement: SCFormViewData) {
        SCLog.d(TAG, "pageValidationFailed:")
        hideValidationSpinner()

        scrollToElement(byElement)
    }

    /**
     * Does not hide the overlay; that is left to the validation callbacks that follow
     * pageWillContinue.
     */
    override fun pageValidationSucceeded() {
        SCLog.d(TAG, "pageValidationSucceeded:")
        formHandler?.let { handler ->
            formPage?.let {
                handler.pageWillContinue(it, this)
            } ?: run {
                SCLog.e(TAG, "pageValidationSucceeded: form page is not initialized")
            }
        } ?: run {
            SCLog.e(TAG, "pageValidationSucceeded: form handler is not initialized")
        }
    }

    /**
     * Validates the current page and continues to the next page
     */
    override fun showNextPage() {
        // Clears focus first, so an edit still in progress is finished before the page is
        // validated.
        prepareForAction()
        formHandler?.let { handler ->
            formPage?.let { pageToValidate ->
                validateAndProceed(handler, pageToValidate)
            } ?: run {
                SCLog.e(TAG, "shouldShowNextPage: form page is not initialized")
            }
        } ?: run {
            SCLog.e(TAG, "shouldShowNextPage: form handler is not initialized")
        }
    }

    /**
     * Gets called by the validator when the validation has failed
     */
    override fun validationFailed(viewData: SCFormViewData?) {
        // A null viewData scrolls the list back to the top.
        SCLog.d(TAG, "validationFailed:")
        scrollToElement(viewData)
        hideValidationSpinner()
    }

    /**
     * Gets called by the validator when the validation has succeeded
     */
    override fun validationSucceeded() {
        // Only hides the overlay; no navigation happens here.
        SCLog.d(TAG, "validationSucceeded:")
        hideValidationSpinner()
    }

    /**
     * Despite the name, this starts the activation flow: the form is reloaded only when activation
     * reports success.
     */
    override fun hideError() {
        prepareForAction()

        activationCallback = object : FlagListener {
            override fun onFlagChanged(isActivated: Boolean) {
                if (isActivated) {
                    formHandler?.reloadForm()
                }
            }
        }

        context?.let { ctx ->
            Intent(ctx, ActivationActivity::class.java).also { intent ->
                intent.putExtra(ARG_DIALOG_REQUEST_CODE, REQUEST_CODE_DIALOG_ACTIVATION)
                // Launched with the DIALOG_ACTIVATION code in its extras; handleActivationResult
                // runs only for results that resolve to REQUEST_CODE_ACTIVATION.
                startActivityForResult(intent, FRAGMENT_REQUEST_CODE_DEFAULT)
            }
        }
    }

    override fun showError() {
        // Goes back through the OnBackPressedDispatcher, unlike reset, which calls onBackPressed
        // on the activity directly.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
