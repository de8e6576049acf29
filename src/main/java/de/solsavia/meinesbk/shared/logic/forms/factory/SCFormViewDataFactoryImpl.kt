/*
 * Builds the view data object for each kind of API form element, with one method per element type.
 * Each method returns a new instance that wraps the given element. SCFormFactoryImpl picks the
 * method by element type in getViewDataForApiElement. Only file upload view data needs more than
 * the element: it also receives the file size calculator, file name generator and file reader that
 * this factory holds.
 */
package de.solsavia.meinesbk.shared.logic.forms.factory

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
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileNameGenerator
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileReader
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileSizeCalculator

/**
 * The three helpers are not used by the factory itself; they are only passed on to each file
 * upload view data it creates.
 */
class SCFormViewDataFactoryImpl(
    private val fileSizeCalculator: SCFileSizeCalculator,
    private val fileNameGenerator: SCFileNameGenerator,
    private val fileReader: SCFileReader
)
    : SCFormViewDataFactory
{
    // region SCFormViewDataFactory

    override fun getViewDataForAreaTextInput(apiFromElement: SCAPIFormElementAreaInputText): SCFormViewDataAreaTextInput
    {
        // Every call creates a new view data, so two calls with the same element give two
        // independent objects.
        return SCFormViewDataAreaTextInput(element = apiFromElement)
    }

    override fun getViewDataForBankDetailsInput(apiFormElement: SCAPIFormElementBankDetailsInput): SCFormViewDataBankDetailsInput
    {
        // The result keeps the given element as its element, and the form factory later reads that
        // for identifiers, dependency and validator configurations.
        return SCFormViewDataBankDetailsInput(element = apiFormElement)
    }

    override fun getViewDataForCheckBoxInput(apiFromElement: SCAPIFormElementCheckBoxInput): SCFormViewDataCheckBoxInput
    {
        return SCFormViewDataCheckBoxInput(element = apiFromElement)
    }

    override fun getViewDataForDateInput(apiFromElement: SCAPIFormElementDateInput): SCFormViewDataDateInput
    {
        return SCFormViewDataDateInput(element = apiFromElement)
    }

    override fun getViewDataForDefaultTextInput(apiFromElement: SCAPIFormElementInputText): SCFormViewDataTextInput
    {
        return SCFormViewDataTextInput(element = apiFromElement)
    }

    override fun getViewDataForFamilyMemberInput(apiFormElement: SCAPIFormElementFamilyMembersInput): SCFormViewDataFamilyMemberInput
    {
        return SCFormViewDataFamilyMemberInput(element = apiFormElement)
    }

    override fun getViewDataForFileUpload(apiFromElement: SCAPIFormElementFileUploadInput): SCFormViewDataFileUpload
    {
        // Every file upload view data built by this factory gets the same helper instances rather
        // than its own.
        return SCFormViewDataFileUpload(
            fileSizeCalculator = fileSizeCalculator,
            fileNameGenerator = fileNameGenerator,
            fileReader = fileReader,
            element = apiFromElement
        )
    }

    override fun getViewDataForHeadline(apiFormElement: SCAPIFormElementHeadline): SCFormViewDataHeadline
    {
        return SCFormViewDataHeadline(element = apiFormElement)
    }

    override fun getViewDataForHtml(apiFromElement: SCAPIFormElementHtml): SCFormViewDataHtml
    {
        // createFormViewHtmlHeight later finds this object by its type and casts its element back
        // to SCAPIFormElementHtml. The cast holds because that is the element passed in here.
        return SCFormViewDataHtml(element = apiFromElement)
    }

    override fun getViewDataForList(apiFormElement: SCAPIFormElementList): SCFormViewDataList
    {
        return SCFormViewDataList(element = apiFormElement)
    }

    override fun getViewDataForRadioButtonInput(apiFromElement: SCAPIFormElementRadioButtonInput): SCFormViewDataRadioButtonInput
    {
        return SCFormViewDataRadioButtonInput(element = apiFromElement)
    }

    override fun getViewDataForSelectionInput(apiFromElement: SCAPIFormElementSelectInput): SCFormViewDataSelectInput
    {
        // The element is passed by position here, unlike the named element argument used by the
        // other methods.
        return SCFormViewDataSelectInput(apiFromElement)
    }

    override fun getViewDataForText(apiFromElement: SCAPIFormElementText): SCFormViewDataText
    {
        // SCFormFactoryImpl keeps each returned object in the page's view data list. That object
        // is what later gets dependency observers and, for input elements, validators registered
        // on it.
        return SCFormViewDataText(element = apiFromElement)
    }

    // endregion
}
