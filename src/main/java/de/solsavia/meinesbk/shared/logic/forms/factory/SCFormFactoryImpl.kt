/*
 * Turns an API form description into the view-side SCForm, then gives its view data dependency
 * observers, validators and calculated HTML heights. createForm maps each API page through
 * getPage, which converts input-page elements into view data through the injected view data
 * factory. It keeps the input pages in order plus one summary page. The other public methods work
 * on a form that is already built: they flatten the view data of all input pages and then link or
 * configure it. HTML heights are calculated one element at a time, and counter, callback and
 * htmlData carry the run across htmlFactory callbacks into finishedCalculationHeight.
 */
package de.solsavia.meinesbk.shared.logic.forms.factory

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIForm
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementAreaInputText
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementBankDetailsInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementCheckBoxInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementDateInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementFamilyMembersInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementFileUploadInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHeadline
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHtml
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementInputText
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementList
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementRadioButtonInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementSelectInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementText
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputPage
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormPage
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormSummaryPage
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataHtml
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCForm
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormInputPage
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormPage
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormSummaryPage
import de.solsavia.meinesbk.shared.logic.common.SCLog

/**
 * Implements SCFormViewDataHtmlFactoryCallback so it can pass itself to htmlFactory and be told
 * when each height calculation ends.
 */
class SCFormFactoryImpl(
    private val formViewDataFactory: SCFormViewDataFactory,
    private val validatorFactory: SCFormViewDataValidatorFactory,
    private val htmlFactory: SCFormViewDataHtmlFactory
) : SCFormFactory, SCFormViewDataHtmlFactoryCallback
{

    // region private properties

    companion object
    {
        private const val TAG = "SCFormFactoryImpl"
    }

    // Index into htmlData of the HTML view data whose height is being calculated. It returns to
    // zero after the last one reports.
    private var counter : Int = 0

    // Set only while a height run with at least one HTML element is in progress, and cleared after
    // onFinishedCalculation is called.
    private var callback : SCFormFactoryHtmlHeightCallback? = null

    // Queue of HTML view data for the current run. createFormViewHtmlHeight appends to it and it
    // is emptied only when the run ends, so a second call before then adds to the same queue.
    private var htmlData : MutableList<SCFormViewDataHtml> = mutableListOf()

    // endregion

    // region private methods

    private fun getAllViewDataFromForm(form: SCForm) : List<SCFormViewData>
    {
        // Input pages are walked in order, so the result lists all their view data page by page.
        // The summary page adds nothing.
        return mutableListOf<SCFormViewData>().apply {
            for (inputPage in form.inputPages)
            {
                addAll(inputPage.viewData)
            }
        }.toList()
    }

    private fun getPage(form : SCAPIForm, page : SCAPIFormPage) : SCFormPage
    {
        return when (page)
        {
            is SCAPIFormSummaryPage ->
            {
                SCFormSummaryPage(
                    pageTitle = page.label,
                    formTitle = form.label,
                    identifier = page.identifier
                )
            }
            is SCAPIFormInputPage ->
            {
                // Set when any element of the page is required, even an element whose type yields
                // no view data, because the flag is checked before the conversion.
                var requiredFound = false

                val elements = mutableListOf<SCFormViewData>().apply {
                    for (element in page.elements)
                    {
                        if (element.isRequired)
                        {
                            requiredFound = true
                        }

                        val viewData = getViewDataForApiElement(element)
                        // Elements of types that getViewDataForApiElement does not handle come
                        // back as null and are left out of the page.
                        if (viewData != null)
                        {
                            add(viewData)
                        }
                    }
                }

                SCFormInputPage(
                    showRequirementHint = requiredFound,
                    viewData = elements,
                    pageTitle = page.label,
                    formTitle = form.label,
                    identifier = page.identifier
                )
            }
            else ->
            {
                // createForm stores such a plain page neither as an input page nor as the summary
                // page, so it is dropped.
                SCFormPage(
                    pageTitle = page.label,
                    formTitle = form.label,
                    identifier = page.identifier
                )
            }
        }
    }

    private fun getViewDataForApiElement(element: SCAPIFormElement) : SCFormViewData?
    {
        // The first matching branch wins, and any element type not listed yields null.
        return when(element)
        {
            is SCAPIFormElementHeadline -> formViewDataFactory.getViewDataForHeadline(element)
            is SCAPIFormElementList -> formViewDataFactory.getViewDataForList(element)
            is SCAPIFormElementText -> formViewDataFactory.getViewDataForText(element)
            is SCAPIFormElementHtml -> formViewDataFactory.getViewDataForHtml(element)
            is SCAPIFormElementCheckBoxInput -> formViewDataFactory.getViewDataForCheckBoxInput(element)
            is SCAPIFormElementDateInput -> formViewDataFactory.getViewDataForDateInput(element)
            is SCAPIFormElementFileUploadInput -> formViewDataFactory.getViewDataForFileUpload(element)
            is SCAPIFormElementRadioButtonInput -> formViewDataFactory.getViewDataForRadioButtonInput(element)
            is SCAPIFormElementFamilyMembersInput -> formViewDataFactory.getViewDataForFamilyMemberInput(element)
            is SCAPIFormElementSelectInput -> formViewDataFactory.getViewDataForSelectionInput(element)
            is SCAPIFormElementInputText -> formViewDataFactory.getViewDataForDefaultTextInput(element)
            is SCAPIFormElementAreaInputText -> formViewDataFactory.getViewDataForAreaTextInput(element)
            is SCAPIFormElementBankDetailsInput -> formViewDataFactory.getViewDataForBankDetailsInput(element)
            else -> null
        }
    }

    // endregion

    // region SCFormFactory methods

    override fun createForm(fromAPIForm: SCAPIForm): SCForm
    {
        SCLog.d(TAG, "createForm")

        val inputPages = mutableListOf<SCFormInputPage>()
        var summaryPage : SCFormSummaryPage? = null

        // If the API form has several summary pages, the last one wins. With none, summaryPage
        // stays null.
        for (page in fromAPIForm.pages)
        {
            val tempPage = getPage(form = fromAPIForm, page = page)

            if (tempPage is SCFormSummaryPage)
            {
                summaryPage = tempPage
            }
            else if (tempPage is SCFormInputPage)
            {
                inputPages.add(tempPage)
            }
        }

        return SCForm(
            inputPages = inputPages,
            summaryPage = summaryPage,
            identifier = fromAPIForm.identifier,
            title = fromAPIForm.label,
            name = fromAPIForm.name,
            is2FA = fromAPIForm.is2FA,
            surveyLink = fromAPIForm.surveyLink,
            metadata = fromAPIForm.metaData
        )
    }

    override fun createFormViewDependencies(form: SCForm)
    {
        SCLog.d(TAG, "createFormViewDependencies")

        getAllViewDataFromForm(form = form).let { all ->
            for (data in all)
            {
                // The first view data anywhere in the form whose element identifier equals the
                // referrer identifier gets this one registered as an observer. The lambda
                // parameter data shadows the loop variable only inside the search. If no
                // identifier matches, nothing is registered.
                data.element.dependencyObserverConfiguration?.let { configuration ->
                    all.firstOrNull { data -> data.element.identifier == configuration.referrerIdentifier }?.let {
                        it.registerDependencyObserver(newObserver = data)
                    }
                }
            }
        }
    }

    override fun createFormViewHtmlHeight(form: SCForm, callback: SCFormFactoryHtmlHeightCallback)
    {
        SCLog.d(TAG, "createFormViewHtmlHeight")

        for (inputPage in form.inputPages)
        {
            // Collects the HTML view data of every input page, in page order, before the first
            // calculation starts.
            htmlData.addAll(
                inputPage.viewData.filterIsInstance<SCFormViewDataHtml>()
            )
        }

        // Only the item at counter is started here, and each later item is started from
        // finishedCalculationHeight. With no HTML element at all, the callback is told at once and
        // never stored.
        htmlData.getOrNull(index = counter)?.let {
            this.callback = callback
            // The cast holds for view data built by getViewDataForHtml, which wraps an
            // SCAPIFormElementHtml.
            this.htmlFactory.calculateHeight(
                html = it.element as SCAPIFormElementHtml,
                callback = this
            )
        } ?: kotlin.run {
            callback.onFinishedCalculation()
            return
        }
    }

    override fun createFormViewValidators(form: SCForm)
    {
        SCLog.d(TAG, "createFormViewValidators")

        getAllViewDataFromForm(form = form).let { all ->
            for (data in all)
            {
                // Only input elements carry validator configurations, so other view data gets no
                // validators.
                when (val element = data.element)
                {
                    is SCAPIFormInputElement ->
                    {
                        SCLog.d(TAG, "createFormViewValidators: ${element.identifier}")
                        element.validatorConfiguration?.let {
                            for (configuration in it)
                            {
                                // A null result from the factory is skipped, so view data can end
                                // up with fewer validators than configurations.
                                validatorFactory.getValidatorForConfiguration(
                                    validatorConfiguration = configuration
                                )?.let { validator ->
                                    data.registerValidator(
                                        newValidator = validator
                                    )
                                }
                            }
                        }
                    }
                    else -> { }
                }
            }
        }
    }

    // endregion

    // region SCFormViewDataHtmlFactoryCallback

    override fun finishedCalculationHeight()
    {
        SCLog.d(TAG, "finishedCalculationHeight:")

        // With two HTML elements, the first report moves counter from 0 to 1, which is below the
        // size of 2, so element 1 is started. The second report makes counter 2, equal to the
        // size, which ends the run.
        counter += 1

        if (counter == htmlData.size)
        {
            // The outer callback runs before the reset, so counter and queue are still filled
            // while it runs. Resetting htmlFactory and clearing the state afterwards makes the
            // next run start at index zero with an empty queue.
            callback?.onFinishedCalculation()
            callback = null

            htmlFactory.reset()

            counter = 0
            htmlData.clear()
        }
        else
        {
            htmlData.getOrNull(index = counter)?.let {
                htmlFactory.calculateHeight(
                    html = it.element as SCAPIFormElementHtml,
                    callback = this
                )
            }
        }
    }

    // endregion
}
