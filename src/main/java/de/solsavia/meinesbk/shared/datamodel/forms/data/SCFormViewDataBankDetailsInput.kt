/*
 * Holds a bank-details form input whose single base string value is either one of the element's
 * predefined options or the user's own bank details, stored as JSON with iban, name and firstname.
 * Each per-field setter decodes the current JSON, changes one field, stores it back quietly,
 * validates only that field into its own failure list and notifies the validation observer.
 * validate() rebuilds all three field lists and then runs the base validators. The value getter
 * shows own details as readable text, using the text from setPlaceholder. The value setter accepts
 * only blank values or predefined options.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementBankDetailsInput
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.validator.special.SCFormBankDetailsInputViewValidator
import de.solsavia.meinesbk.shared.logic.forms.validator.special.SCFormBankDetailsInputViewValidatorImpl
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class SCFormViewDataBankDetailsInput(element: SCAPIFormElementBankDetailsInput) :
    SCFormInputViewData(element) {

    companion object {
        private const val TAG = "SCFormViewDataIbanInput"
    }

    /**
     * Every field defaults to an empty string, so JSON that lacks a key still decodes.
     */
    @Serializable
    private data class WrappedValue(var iban: String = "", var name: String = "", var firstname: String = "")

    private val bankDetailsElement = element

    private val validator: SCFormBankDetailsInputViewValidator =
        SCFormBankDetailsInputViewValidatorImpl()

    private var placeholder: String = ""

    /**
     * Each list holds the failures from the latest check of one field. clearValidationResults
     * empties all three.
     */
    private val lastIBANValidationFailureCause = mutableListOf<SCFormOfflineValidationFailureCause>()
    private val lastFirstNameValidationFailureCause =
        mutableListOf<SCFormOfflineValidationFailureCause>()
    private val lastLastNameValidationFailureCause =
        mutableListOf<SCFormOfflineValidationFailureCause>()

    /**
     * Any decoding failure gives null, including a plain option value that is not a JSON object.
     * isOwnBankDetail and the getters rely on this null to tell the two kinds of value apart.
     */
    private fun unwrapValue(value: String): WrappedValue? {
        return try {
            Json.decodeFromString(WrappedValue.serializer(), value)
        } catch (e: Exception) {
            // value is not wrapped bank details JSON
            null
        }
    }

    private fun wrapValue(value: WrappedValue): String {
        return Json.encodeToString(WrappedValue.serializer(), value)
    }

    override fun clearValidationResults() {
        super.clearValidationResults()
        lastIBANValidationFailureCause.clear()
        lastFirstNameValidationFailureCause.clear()
        lastLastNameValidationFailureCause.clear()
    }

    /**
     * Base failures come first, then IBAN, first name and last name. The result is a read-only
     * copy.
     */
    override val allOfflineValidationResults: List<SCFormOfflineValidationFailureCause> get() {
        val result = mutableListOf<SCFormOfflineValidationFailureCause>()
        result.addAll(super.allOfflineValidationResults)
        result.addAll(lastIBANValidationFailureCause)
        result.addAll(lastFirstNameValidationFailureCause)
        result.addAll(lastLastNameValidationFailureCause)
        return result.toList()
    }

    override val element: SCAPIFormElement
        get() = bankDetailsElement

    fun getFirstname(): String? {
        return unwrapValue(super.value)?.firstname
    }

    fun getIban(): String? {
        return unwrapValue(super.value)?.iban
    }

    override val lastOfflineValidationResult: SCFormOfflineValidationFailureCause? get() {
        // The first non-null result wins in this order: base, IBAN, first name, last name.
        return super.lastOfflineValidationResult
            ?: lastIBANValidationFailureCause.lastOrNull()
            ?: lastFirstNameValidationFailureCause.lastOrNull()
            ?: lastLastNameValidationFailureCause.lastOrNull()
    }

    fun getName(): String? {
        return unwrapValue(super.value)?.name
    }

    override var value: String
        get() {
            val value = super.value
            // For example, iban "123", name "A", firstname "B" and placeholder "P" give "123 (P:
            // A, B)", with two spaces after the colon. An option value is returned unchanged.
            return unwrapValue(value)?.let { "${it.iban} ($placeholder:  ${it.name}, ${it.firstname})" }
                ?: value
        }
        set(value) = setOptionValue(value)

    override val isAvailableForOfflineValidation: Boolean get() {
        // Own bank details can be validated offline even when the base input cannot.
        return super.isAvailableForOfflineValidation || isOwnBankDetail()
    }

    fun isEmpty(): Boolean {
        // This checks the raw stored string. After setOwnBankDetail it holds JSON with empty
        // fields, so it is not blank.
        return super.value.isBlank()
    }

    fun isOwnBankDetail(): Boolean {
        return unwrapValue(super.value) != null
    }

    fun setFirstname(value: String) {
        // If the stored value is not JSON, for example blank or an option, it is replaced by new
        // details that hold only this field, and the option is dropped.
        unwrapValue(super.value)?.let {
            it.firstname = value
            setValueQuiet(wrapValue(it))
        } ?: setValueQuiet(wrapValue(WrappedValue(firstname = value)))

        lastFirstNameValidationFailureCause.clear()
        lastFirstNameValidationFailureCause.addAll(validator.validateFirstName(value))

        notifyValidationObserver()
    }

    fun setIban(value: String) {
        unwrapValue(super.value)?.let {
            // Spaces are removed before storing, so "DE12 34" is stored as "DE1234".
            it.iban = value.replace(" ", "")
            setValueQuiet(wrapValue(it))
        } ?: setValueQuiet(wrapValue(WrappedValue(iban = value.replace(" ", ""))))

        lastIBANValidationFailureCause.clear()
        lastIBANValidationFailureCause.addAll(validator.validateIBAN(value))

        notifyValidationObserver()
    }

    fun setName(value: String) {
        unwrapValue(super.value)?.let {
            it.name = value
            setValueQuiet(wrapValue(it))
        } ?: setValueQuiet(wrapValue(WrappedValue(name = value)))

        lastLastNameValidationFailureCause.clear()
        lastLastNameValidationFailureCause.addAll(validator.validateLastName(value))

        notifyValidationObserver()
    }

    fun setOwnBankDetail() {
        // Switches the input to own details with three empty fields. The value goes straight to
        // super.value, so it skips the option check in setOptionValue.
        super.value = wrapValue(WrappedValue())
        clearValidationResults()
        notifyValidationObserver()
    }

    fun setPlaceholder(text: String) {
        placeholder = text
    }

    /**
     * Blank values and predefined options are accepted here. Any other value is only logged, and
     * the stored value stays as it was. Own bank details JSON is stored through setValueQuiet or
     * super.value, so it does not go through this check.
     */
    private fun setOptionValue(value: String) {
        // A blank value clears the input without any validation.
        if (value.isBlank()) {
            super.value = value
            return
        }

        // only set the value if it is one of the predefined options
        bankDetailsElement.options.firstOrNull { it.value == value }?.let {
            // A matching option is stored and validated by the base class.
            super.setValueAndValidate(value)
        } ?: run {
            SCLog.e(TAG, "setValue: value is not a predefined option")
        }
    }

    /**
     * Blank values reach super.value without validation.
     */
    override fun setValueAndValidate(value: String) {
        // The value is stored only if it is blank or a predefined option.
        setOptionValue(value)
        // don't call validate here, when setValue succeeds, we already validated in there
    }

    override fun validate() {
        SCLog.d(TAG, "validate")
        // Clearing first means the lists hold only the results of this run.
        clearValidationResults()

        // first do the wrapped value validation
        unwrapValue(super.value)?.let { bankDetails ->
            lastIBANValidationFailureCause.addAll(validator.validateIBAN(bankDetails.iban))
            lastLastNameValidationFailureCause.addAll(validator.validateLastName(bankDetails.name))
            lastFirstNameValidationFailureCause.addAll(validator.validateFirstName(bankDetails.firstname))
        }

        // execute other self-defined validators for the whole string value
        for (validator in validators) {
            // Here value uses the overridden getter, so these validators see the display text
            // rather than the raw JSON.
            val result = validator.validateValue(value)
            if (result.isNotEmpty()) {
                lastOfflineValidationFailureCause.addAll(result)
            }
        }

        // Observers are notified once, after both the field checks and the base validator checks
        // have run.
        notifyValidationObserver()
    }

}
