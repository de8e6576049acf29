/*
 * Holds the view state of one form element: its value, visibility, required and read-only flags,
 * its validators, and the causes found by the last offline and online validation. Visibility,
 * required and read-only are computed lazily from the API element and its dependency
 * configuration, then cached until a setter overwrites them. A value change goes through
 * notifyDependencyObservers to each registered dependency observer. Such an observer may be
 * another SCFormViewData, whose onValueChanged shows, hides, requires or relaxes itself when the
 * changed element is its configured referrer. Validation clears both cause lists, runs the
 * validators when the element can be validated offline, and then tells the validation observers.
 * Page-level online results are added between onPageValidationBegin and onPageValidationEnd.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidationResponse
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElement
import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverAction
import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataDependencyObserver
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataPostDependencyObserver
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataRequiredObserver
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataValidationObserver
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataVisibilityObserver
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataRequiredValidator
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataRequiredValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataValidator

abstract class SCFormViewData(element: SCAPIFormElement) : SCFormViewDataDependencyObserver {
    abstract val element: SCAPIFormElement

    /**
     * Taken from the constructor argument rather than the abstract element, because a subclass
     * assigns its override only after this constructor has run.
     */
    val identifier: String = element.identifier

    /**
     * In these backing fields null means not yet set or computed; the getters below then derive a
     * default from element once and store it.
     */
    private var storedValue: String? = null
    private var storedVisible: Boolean? = null
    private var storedRequired: Boolean? = null
    private var storedReadOnly: Boolean? = null

    /**
     * Offline causes from the latest validate run. They are cleared at the start of each run, so
     * they never pile up across runs.
     */
    protected var lastOfflineValidationFailureCause: MutableList<SCFormOfflineValidationFailureCause> =
        mutableListOf()
    /**
     * Returns a copy, so callers cannot change the stored causes.
     */
    open val allOfflineValidationResults: List<SCFormOfflineValidationFailureCause>
        get() = lastOfflineValidationFailureCause.toList()

    /**
     * Online causes added by onPageValidationEnd. clearValidationResults empties them, so every
     * validate call empties them too.
     */
    protected var lastOnlineValidationFailureCause: MutableList<SCFormOnlineValidationFailureCause> =
        mutableListOf()
    val allOnlineValidationResults: List<SCFormOnlineValidationFailureCause>
        get() = lastOnlineValidationFailureCause.toList()

    /**
     * Run in insertion order by validate. registerValidator does not deduplicate, while
     * registerRequiredValidator adds a required validator only when none is present.
     */
    protected val validators: MutableList<SCFormViewDataValidator> = mutableListOf()
    /**
     * Called once on each value change, after all dependency observers have run.
     */
    var postDependencyObserver: SCFormViewDataPostDependencyObserver? = null

    /**
     * Each observer list holds any equal observer at most once, because the register methods check
     * with equals before adding.
     */
    private val validationObservers: MutableList<SCFormViewDataValidationObserver> = mutableListOf()

    private val dependencyObservers: MutableList<SCFormViewDataDependencyObserver> = mutableListOf()

    private val visibilityObservers: MutableList<SCFormViewDataVisibilityObserver> = mutableListOf()

    private val requiredObservers: MutableList<SCFormViewDataRequiredObserver> = mutableListOf()

    /**
     * Never null: an unset value reads as "". Setting notifies dependents only on a real change.
     * A first value = "" still notifies, because "" differs from the unset null.
     */
    open var value: String
        get() = storedValue ?: ""
        set(value) {
            val current = this.storedValue
            this.storedValue = value
            if (value != current) {
                notifyDependencyObservers(value)
            }
        }

    /**
     * Cached after the first read. The three SHOW_IF_REFERRER actions start hidden until a
     * referrer change shows the element; all other cases follow element.isShown. Once cached,
     * later configuration changes are not seen unless setVisibility is called.
     */
    val isVisible: Boolean get() {
        if (storedVisible != null) {
            return storedVisible!!
        }

        val dependencyObserverConfiguration: SCFormElementDependencyObserverConfiguration? =
            this.element.dependencyObserverConfiguration

        if (dependencyObserverConfiguration != null) {
            this.storedVisible = when (dependencyObserverConfiguration.action) {
                SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_EQUALS,
                SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_IS_GREATER_OR_EQUALS,
                SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_IS_LESS_OR_EQUALS -> false

                else -> this.element.isShown
            }
        } else {
            this.storedVisible = this.element.isShown
        }

        return storedVisible!!
    }

    /**
     * Derived once, then cached. REQUIRED_IF_REFERRER_EQUALS starts optional and
     * OPTIONAL_IF_REFERRER_EQUALS starts required, and onValueChanged flips them later. In every
     * other case, either the element flag or an already registered required validator makes the
     * element required.
     */
    val isRequired: Boolean get() {
        if (storedRequired != null) {
            return storedRequired!!
        }

        val dependencyObserverConfiguration: SCFormElementDependencyObserverConfiguration? =
            this.element.dependencyObserverConfiguration

        if (dependencyObserverConfiguration != null) {
            storedRequired = when (dependencyObserverConfiguration.action) {
                SCFormElementDependencyObserverAction.REQUIRED_IF_REFERRER_EQUALS -> false
                SCFormElementDependencyObserverAction.OPTIONAL_IF_REFERRER_EQUALS -> true
                else -> {
                    if (this.element.isRequired) {
                        true
                    } else {
                        this.validators.filterIsInstance<SCFormViewDataRequiredValidator>()
                            .isNotEmpty()
                    }
                }
            }
        } else {
            storedRequired = if (this.element.isRequired) {
                true
            } else {
                this.validators.filterIsInstance<SCFormViewDataRequiredValidator>()
                    .isNotEmpty()
            }
        }

        return storedRequired!!
    }

    /**
     * Cached from element.isReadonly on the first read. After that only setReadOnly changes it,
     * and no observer is notified.
     */
    val isReadOnly: Boolean get() {
        if (storedReadOnly == null) {
            storedReadOnly = this.element.isReadonly
        }

        return storedReadOnly!!
    }

    /**
     * The cause that was added most recently, or null when the last validation found none.
     */
    open val lastOfflineValidationResult: SCFormOfflineValidationFailureCause?
        get() = lastOfflineValidationFailureCause.lastOrNull()

    val lastOnlineValidationResult: SCFormOnlineValidationFailureCause?
        get() = lastOnlineValidationFailureCause.lastOrNull()

    /**
     * Returns snapshots, so later register or unregister calls do not affect a caller iterating
     * the result.
     */
    fun getVisibilityObservers(): List<SCFormViewDataVisibilityObserver> =
        visibilityObservers.toList()

    fun getValidationObservers(): List<SCFormViewDataValidationObserver> =
        validationObservers.toList()

    fun getRequiredObservers(): List<SCFormViewDataRequiredObserver> = requiredObservers.toList()

    fun getDependencyObservers(): List<SCFormViewDataDependencyObserver> =
        dependencyObservers.toList()

    /**
     * Changes the value without notifying dependents and without validating, unlike the value
     * setter.
     */
    protected fun setValueQuiet(value: String) {
        this.storedValue = value
    }

    /**
     * Like the value setter, it notifies dependents only on a real change. It always validates
     * afterwards, even when the value is the same.
     */
    open fun setValueAndValidate(value: String) {
        val current = this.storedValue
        this.storedValue = value
        if (value != current) {
            notifyDependencyObservers(value)
        }
        validate()
    }

    /**
     * Overrides the cached visibility and notifies visibility observers even when the flag did not
     * change.
     */
    fun setVisibility(visible: Boolean) {
        this.storedVisible = visible
        this.notifyVisibilityObserver(visible)
    }

    /**
     * Adds or removes the required validator to match the flag, so isRequired and
     * hasOfflineValidators agree, and then notifies the required observers.
     */
    fun setRequired(required: Boolean) {
        this.storedRequired = required
        if (required) {
            this.registerRequiredValidator()
        } else {
            this.unregisterRequiredValidator()
        }

        this.notifyRequiredObserver(required)
    }

    fun setReadOnly(readOnly: Boolean) {
        this.storedReadOnly = readOnly
    }

    // -- Validation

    fun onPageValidationBegin() {
        // Starts a page round with empty offline and online causes, so onPageValidationEnd only
        // adds to a fresh list.
        clearValidationResults()
    }

    /**
     * Adds a cause only for a code other than the valid one; a valid code leaves the list as it
     * is. Validation observers are not notified here.
     */
    fun onPageValidationEnd(withResult: SCAPIFormElementValidationResponse) {
        val code = withResult.code
        if (code != SCFormOnlineValidationResult.CODE_VALID.code) {
            val result = SCFormOnlineValidationResult.from(code)
            val cause =
                SCFormOnlineValidationFailureCause(result, withResult.message)

            this.lastOnlineValidationFailureCause.add(cause)
        }
    }

    /**
     * Clears both offline and online causes first, so a local validate also drops results from a
     * page round. If the element is not available for offline validation, it returns early without
     * notifying validation observers.
     */
    open fun validate() {
        this.clearValidationResults()
        if (!isAvailableForOfflineValidation) {
            return
        }

        // Each validator checks the current value, and its causes are appended. One run can
        // therefore hold causes from several validators, in validator order.
        for (validator: SCFormViewDataValidator in validators) {
            val vResult: Collection<SCFormOfflineValidationFailureCause> =
                validator.validateValue(value)
            if (vResult.isNotEmpty()) {
                SCLog.d("SCFormViewData", "validate: failed with cause $vResult")
                lastOfflineValidationFailureCause.addAll(vResult.asIterable())
            }
        }

        this.notifyValidationObserver()
    }

    /**
     * True only when this run produced no offline causes; online causes are not considered.
     */
    fun validateWithResult(): Boolean {
        this.validate()
        return this.allOfflineValidationResults.isEmpty()
    }


    open fun clearValidationResults() {
        lastOfflineValidationFailureCause.clear()
        lastOnlineValidationFailureCause.clear()
    }

    /**
     * Reads the stored results without running validation again, so it reflects the latest
     * validate call and page round.
     */
    fun validatedWithoutError(): Boolean {
        return this.allOfflineValidationResults.isEmpty() && this.allOnlineValidationResults.isEmpty()
    }

    /**
     * Needs at least one validator, a visible element and a writable one; hidden or read-only
     * elements are skipped entirely.
     */
    open val isAvailableForOfflineValidation: Boolean get() {
        return this.hasOfflineValidators() && isVisible && !isReadOnly
    }

    /**
     * This is not a pure check. For input elements it first adds or removes the required validator
     * to match isRequired, so the validator list is in sync before validate runs. Non-input
     * elements are never validated offline.
     */
    private fun hasOfflineValidators(): Boolean {
        if (element is SCAPIFormInputElement) {
            if (this.isRequired) {
                this.registerRequiredValidator()
            } else {
                this.unregisterRequiredValidator()
            }

            return this.validators.isNotEmpty()
        } else {
            return false
        }
    }

    // -- Register and unregister

    fun registerVisibilityObserver(observer: SCFormViewDataVisibilityObserver) {
        // Compares with equals, so an observer equal to one already present is not added twice.
        if (!visibilityObservers.any { it == observer }) {
            this.visibilityObservers.add(observer)
        }
    }

    fun unregisterVisibilityObserver(observer: SCFormViewDataVisibilityObserver) {
        // Breaking right after the removal ends the loop before the iterator advances, which
        // avoids a concurrent-modification failure. Only the first equal entry is removed.
        for (enumerator: SCFormViewDataVisibilityObserver in visibilityObservers) {
            if (enumerator == observer) {
                this.visibilityObservers.remove(enumerator)
                break
            }
        }
    }

    fun registerValidationObserver(newObserver: SCFormViewDataValidationObserver) {
        if (!validationObservers.any { it == newObserver }) {
            this.validationObservers.add(newObserver)
        }
    }

    fun unregisterValidationObserver(observer: SCFormViewDataValidationObserver) {
        for (enumerator: SCFormViewDataValidationObserver in validationObservers) {
            if (enumerator == observer) {
                this.validationObservers.remove(enumerator)
                break
            }
        }
    }

    fun registerDependencyObserver(newObserver: SCFormViewDataDependencyObserver) {
        if (dependencyObservers.none { it == newObserver }) {
            this.dependencyObservers.add(newObserver)
        }
    }

    fun unregisterDependencyObserver(observer: SCFormViewDataDependencyObserver) {
        for (enumerator: SCFormViewDataDependencyObserver in dependencyObservers) {
            if (enumerator == observer) {
                this.dependencyObservers.remove(enumerator)
                break
            }
        }
    }

    fun registerRequiredObserver(observer: SCFormViewDataRequiredObserver) {
        if (requiredObservers.none { it == observer }) {
            this.requiredObservers.add(observer)
        }
    }

    fun unregisterRequiredObserver(observer: SCFormViewDataRequiredObserver) {
        for (enumerator: SCFormViewDataRequiredObserver in requiredObservers) {
            if (enumerator == observer) {
                this.requiredObservers.remove(enumerator)
                break
            }
        }
    }

    /**
     * Adds a new required validator only when none is present, so repeated calls leave a single
     * one.
     */
    private fun registerRequiredValidator() {
        val foundValidator: SCFormViewDataValidator? =
            validators.find { it is SCFormViewDataRequiredValidator }
        if (foundValidator == null) {
            this.registerValidator(SCFormViewDataRequiredValidatorImpl())
        }
    }

    /**
     * Removes only the first required validator found. Returning at once stops the loop from
     * continuing over the modified list.
     */
    private fun unregisterRequiredValidator() {
        for (validator: SCFormViewDataValidator in validators) {
            if (validator is SCFormViewDataRequiredValidator) {
                this.validators.remove(validator)
                return
            }
        }
    }

    /**
     * Validation and dependency observers stay registered, so value-driven logic keeps working
     * after UI observers are removed.
     */
    fun removeAllUIObserver() {
        this.visibilityObservers.clear()
        this.requiredObservers.clear()
    }

    /**
     * Appends without any check, so a validator added twice runs twice.
     */
    fun registerValidator(newValidator: SCFormViewDataValidator) {
        this.validators.add(newValidator)
    }

    // -- Observers

    override fun onValueChanged(formViewData: SCFormViewData, simpleValue: String) {
        // An element without a dependency configuration ignores every change.
        val configuration = this.element.dependencyObserverConfiguration ?: return

        // Reacts only to the referrer named in the configuration. Changes from any other element
        // that notifies this observer are dropped.
        if (configuration.referrerIdentifier != formViewData.element.identifier) {
            return
        }

        when (configuration.action) {
            SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_EQUALS -> {
                val isEqual = onValueChangedEqualsReferred(
                    formViewData,
                    simpleValue,
                    configuration.referredValue
                )

                // Acts only on a real visibility change. Hiding or showing empties the value,
                // which can in turn notify this element's own dependents, and drops old causes.
                if (isVisible != isEqual) {
                    setVisibility(isEqual)

                    // Reset the value and clear errors when the visibility changes
                    this.value = ""
                    this.clearValidationResults()

                    // Notify validation observers once the element is shown again
                    if (isEqual) {
                        this.notifyValidationObserver()
                    }
                }
            }

            SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_IS_LESS_OR_EQUALS -> {
                // Numeric comparison when both values are numbers, otherwise string comparison.
                val showState: Boolean =
                    compareReferrerValues(simpleValue, configuration.referredValue) <= 0

                if (isVisible != showState) {
                    setVisibility(showState)

                    // Reset the value and clear errors when the visibility changes
                    this.value = ""
                    this.clearValidationResults()

                    // Notify validation observers once the element is shown again
                    if (showState) {
                        this.notifyValidationObserver()
                    }
                }
            }

            // Mirror of the less-or-equal case: the element is shown when the referrer's value is
            // at least referredValue.
            SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_IS_GREATER_OR_EQUALS -> {
                val showState: Boolean =
                    compareReferrerValues(simpleValue, configuration.referredValue) >= 0
                if (isVisible != showState) {
                    setVisibility(showState)

                    // Reset the value and clear errors when the visibility changes
                    this.value = ""
                    this.clearValidationResults()

                    // Notify validation observers once the element is shown again
                    if (showState) {
                        this.notifyValidationObserver()
                    }
                }
            }

            // The element is required exactly while the referrer matches referredValue. Becoming
            // required does not trigger validation; only becoming optional validates again.
            SCFormElementDependencyObserverAction.REQUIRED_IF_REFERRER_EQUALS -> {
                val isEqual: Boolean = onValueChangedEqualsReferred(
                    formViewData,
                    simpleValue,
                    configuration.referredValue
                )

                if (isRequired != isEqual) {
                    setRequired(isEqual)
                    if (!isEqual) {
                        // Validate again, as the element is no longer required
                        this.validate()
                    }
                }
            }

            // Inverted: isEqual is true when the referrer does not match. For example, with
            // referredValue "yes", a referrer value of "yes" makes the element optional and "no"
            // makes it required.
            SCFormElementDependencyObserverAction.OPTIONAL_IF_REFERRER_EQUALS -> {
                val isEqual: Boolean = !onValueChangedEqualsReferred(
                    formViewData,
                    simpleValue,
                    configuration.referredValue
                )

                if (isRequired != isEqual) {
                    setRequired(isEqual)
                    if (!isEqual) {
                        // Validate again, as the element is no longer required
                        this.validate()
                    }
                }
            }

            else -> {}
        }
    }

    private fun onValueChangedEqualsReferred(
        data: SCFormViewData, value: String, referredValue: String
    ): Boolean {
        // A checkbox referrer matches when referredValue is among its selected values, and
        // simpleValue is ignored. Any other referrer needs exact string equality.
        if (data is SCFormViewDataCheckBoxInput) {
            return data.selectedValues.contains(referredValue)
        } else {
            return value == referredValue
        }
    }

    /**
     * Example: "10" against "9" compares as numbers and gives a positive result, whereas in string
     * order "10" would sort before "9". "10" against "x" falls back to string order, so the result
     * is negative.
     */
    private fun compareReferrerValues(value: String, referredValue: String): Int {
        val number = value.toDoubleOrNull()
        val referredNumber = referredValue.toDoubleOrNull()
        return if (number != null && referredNumber != null) {
            number.compareTo(referredNumber)
        } else {
            value.compareTo(referredValue)
        }
    }

    fun notifyVisibilityObserver(visible: Boolean) {
        for (observer: SCFormViewDataVisibilityObserver in visibilityObservers) {
            observer.onVisibilityChanged(this, visible)
        }
    }

    /**
     * Dependency observers run first, in registration order, and the post observer runs last,
     * after every dependent has already reacted to the change.
     */
    fun notifyDependencyObservers(forSimpleValue: String) {
        for (observer: SCFormViewDataDependencyObserver in dependencyObservers) {
            observer.onValueChanged(this, forSimpleValue)
        }

        this.postDependencyObserver?.onPostValueChanged(this)
    }

    /**
     * Within this class it is called by validate only when validators actually ran, and by
     * onValueChanged when an element becomes visible again.
     */
    fun notifyValidationObserver() {
        for (observer: SCFormViewDataValidationObserver in validationObservers) {
            observer.onValidationEnded()
        }
    }

    fun notifyRequiredObserver(required: Boolean) {
        for (observer: SCFormViewDataRequiredObserver in requiredObservers) {
            observer.onRequiredChanged(this, required)
        }
    }

    companion object {
        private const val TAG = "SCFormViewData"
    }
}
