/*
 * Keeps a checkbox input's selected options as a JSON-encoded list inside the single string value
 * inherited from the base class. Selecting or unselecting decodes that string, changes the list
 * and encodes it back, while the readers decode it again on every access. The init block stores an
 * encoded empty list so that the first decode succeeds.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementCheckBoxInput
import de.solsavia.meinesbk.shared.logic.common.SCLog
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class SCFormViewDataCheckBoxInput(override val element: SCAPIFormElementCheckBoxInput) : SCFormInputViewData(element) {

    // MARK: Support class for wrapping the selected options into one value for submitting
    @Serializable
    private data class WrappedValue(
        val options: MutableList<String> = mutableListOf()
    )

    companion object {
        private const val TAG = "SCFormViewDataCheckBoxInput"
    }

    // MARK: Internal members
    private fun unwrapValue(value: String): WrappedValue? =
        try {
            Json.decodeFromString(WrappedValue.serializer(), value)
        } catch (_: Exception) {
            // Any string that does not decode becomes null, and the readers treat null as an empty
            // selection.
            null
        }

    private fun wrapValue(value: WrappedValue): String =
        Json.encodeToString(WrappedValue.serializer(), value)

    // MARK: Public members
    var lastChangedValue: String? = null
        private set

    val selectedValues: List<String>
        get() = unwrapValue(super.value)?.options ?: emptyList()

    /**
     * Joins the options with newlines, so ["a","b"] reads as "a\nb". The setter stores the string
     * as given, so text that is not in the encoded form reads back as empty.
     */
    override var value: String
        get() = unwrapValue(super.value)?.options?.joinToString("\n") ?: ""
        set(value) { super.value = value }

    val isEmpty: Boolean
        get() = selectedValues.isEmpty()

    // MARK: Lifecycle
    init {
        super.value = wrapValue(WrappedValue())
    }

    // MARK: Public instance methods
    fun isValueSelected(value: String): Boolean =
        unwrapValue(super.value)?.options?.contains(value) ?: false

    /**
     * Select a value of the checkbox input
     * @param value the value to select
     */
    fun selectValue(value: String) {
        // The value is recorded even when the selection ends up unchanged.
        lastChangedValue = value

        unwrapValue(super.value)?.let { wrapped ->
            if (wrapped.options.contains(value)) {
                SCLog.d(TAG, "selectValue: already selected: $value")
            } else {
                wrapped.options.add(value)
                // The decoded list is a copy, so the change only takes effect once it is encoded
                // and written back.
                super.value = wrapValue(wrapped)
            }
        } ?: run {
            // If the stored string does not decode, it is replaced by a list holding only this
            // value.
            val newWrapper = WrappedValue()
            newWrapper.options.add(value)
            super.value = wrapValue(newWrapper)
        }
    }

    /**
     * Unselect a value of the checkbox input
     * @param value the value to unselect
     */
    fun unselectValue(value: String) {
        lastChangedValue = value

        unwrapValue(super.value)?.let { wrapped ->
            if (wrapped.options.contains(value)) {
                wrapped.options.remove(value)
                super.value = wrapValue(wrapped)
            } else {
                SCLog.d(TAG, "unselectValue: not selected: $value")
            }
        } ?: run {
            SCLog.d(TAG, "unselectValue: no values set")
        }
    }
}
