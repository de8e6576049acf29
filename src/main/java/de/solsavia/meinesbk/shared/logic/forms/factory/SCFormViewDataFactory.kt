/*
 * Maps each kind of API form element to the view data its matching view is configured with. There
 * is one method per element type, taking a single API element and returning its counterpart. The
 * thirteen return types are exactly the ones the thirteen form view interfaces take in their
 * configure methods.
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

/**
 * Creates the view data for each kind of API form element.
 */
interface SCFormViewDataFactory {
    /**
     * Multi-line text input; the result is what SCFormTextAreaInputView.configureTextAreaView
     * takes. Single-line text goes through getViewDataForDefaultTextInput instead.
     */
    fun getViewDataForAreaTextInput(apiFromElement: SCAPIFormElementAreaInputText): SCFormViewDataAreaTextInput

    /**
     * Bank details and the other input methods here feed views that also extend
     * SCFormViewDataValidationObserver, so they receive validation results after being configured.
     */
    fun getViewDataForBankDetailsInput(apiFormElement: SCAPIFormElementBankDetailsInput): SCFormViewDataBankDetailsInput

    fun getViewDataForCheckBoxInput(apiFromElement: SCAPIFormElementCheckBoxInput): SCFormViewDataCheckBoxInput

    fun getViewDataForDateInput(apiFromElement: SCAPIFormElementDateInput): SCFormViewDataDateInput

    /**
     * Single-line text input; the result configures SCFormTextInputView.
     */
    fun getViewDataForDefaultTextInput(apiFromElement: SCAPIFormElementInputText): SCFormViewDataTextInput

    /**
     * The API type is the plural family-members element, and the whole element becomes one
     * SCFormViewDataFamilyMemberInput.
     */
    fun getViewDataForFamilyMemberInput(apiFormElement: SCAPIFormElementFamilyMembersInput): SCFormViewDataFamilyMemberInput

    /**
     * The upload element becomes SCFormViewDataFileUpload, which SCFormFileSelectView takes; the
     * naming changes from upload to file select on the view side.
     */
    fun getViewDataForFileUpload(apiFromElement: SCAPIFormElementFileUploadInput): SCFormViewDataFileUpload

    /**
     * This method and the html, list and text methods return data for views that, unlike the other
     * nine, do not extend SCFormViewDataValidationObserver.
     */
    fun getViewDataForHeadline(apiFormElement: SCAPIFormElementHeadline): SCFormViewDataHeadline

    /**
     * The rendered height of html elements is measured separately, one element at a time, through
     * SCFormViewDataHtmlFactory.calculateHeight.
     */
    fun getViewDataForHtml(apiFromElement: SCAPIFormElementHtml): SCFormViewDataHtml

    fun getViewDataForList(apiFormElement: SCAPIFormElementList): SCFormViewDataList

    fun getViewDataForRadioButtonInput(apiFromElement: SCAPIFormElementRadioButtonInput): SCFormViewDataRadioButtonInput

    /**
     * Named for selection, but its input and output are the select types that SCFormSelectView
     * takes.
     */
    fun getViewDataForSelectionInput(apiFromElement: SCAPIFormElementSelectInput): SCFormViewDataSelectInput

    fun getViewDataForText(apiFromElement: SCAPIFormElementText): SCFormViewDataText
}
