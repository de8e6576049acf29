/*
 * Base RecyclerView view holder for form elements: it marks labels as required and turns
 * validation failures into localized error messages. bind resets the row through clearState, then
 * passes the stored offline failure (or, only if there is none, the online failure) to overridable
 * hooks that by default call onValidationFailed. Offline causes map straight to messages in
 * getOfflineErrorMessage. Online causes go through getErrorMessage, which first asks
 * getOnlineErrorMessage for a validator-specific message and otherwise falls back on the result
 * code alone. The private helpers read "minimum"/"maximum" options from the first matching
 * validator configuration, fill in defaults, and return the general error message when there is no
 * config or no matching validator.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormElementValidatorIdentifier
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult
import de.solsavia.meinesbk.shared.helper.SCFileSizeUtil

/**
 * The listener is reachable by subclasses both as the internal property and through getCallback,
 * so replacing one means keeping the other in step.
 */
open class FormElementViewHolder(itemView: View, internal val callback: FormElementListener) :
    RecyclerView.ViewHolder(itemView) {

    init {
        // A tap anywhere on the row reports this holder to the listener with the flag true.
        itemView.setOnClickListener { callback.setVisible(this@FormElementViewHolder, true) }
        // Only the row view itself is left out for accessibility services;
        // IMPORTANT_FOR_ACCESSIBILITY_NO does not hide its child views, so the fields inside stay
        // reachable.
        itemView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Resolved from itemView on every read, so it follows whatever context the view currently has
     * rather than one captured at construction.
     */
    protected val itemContext: Context
        get() = itemView.context

    protected fun formatLabel(labelText: String, isRequired: Boolean): String {
        return if (isRequired) addRequiredMarker(labelText) else removeRequiredMarker(labelText)
    }

    /**
     * No-op hook; the default offline and online error handlers both end here, so a subclass can
     * override just this one method to react to either kind of failure.
     */
    open fun onValidationFailed() {
    }

    private fun addRequiredMarker(labelText: String) =
        if (!labelText.contains(NDS + itemView.context.getString(R.string.form_title_required))) {
            labelText + NDS + itemView.context.getString(R.string.form_title_required)
        } else labelText

    private fun removeRequiredMarker(labelText: String) =
        if (labelText.contains(NDS + itemView.context.getString(R.string.form_title_required))) {
            // The marker is removed by cutting the combined marker length off the end of the
            // label, not by searching for its position.
            labelText.dropLast((NDS + itemView.context.getString(R.string.form_title_required)).length)
        } else labelText

    protected fun hideKeyboard() {
        // Uses the item context, so the keyboard is hidden for whatever window this row belongs
        // to.
        ActionUtils.hideKeyboard(itemContext)
    }

    /**
     * Called first in bind, so a recycled holder can drop the error display of the item it showed
     * before the new item's errors are applied.
     */
    open fun clearState() {}

    /**
     * Subclasses overriding bind should call super so that clearState runs and the stored failures
     * are shown.
     */
    open fun bind(viewData: SCFormViewData) {
        clearState()

        // The offline result wins. The elvis branch runs only when lastOfflineValidationResult is
        // null, because the let block yields Unit, which is non-null. With both results null, no
        // error hook is called.
        viewData.lastOfflineValidationResult?.let {
            onOfflineValidationError(it)
        } ?: viewData.lastOnlineValidationResult?.let {
            onOnlineValidationError(it)
        }
    }

    /**
     * Default handling ignores the cause; subclasses that show a message are expected to override
     * this hook.
     */
    open fun onOfflineValidationError(result: SCFormOfflineValidationFailureCause) {
        onValidationFailed()
    }

    open fun onOnlineValidationError(result: SCFormOnlineValidationFailureCause) {
        onValidationFailed()
    }

    /**
     * Returns the options map of the first FILE_SIZE validator in the list, or null if there is
     * none or it has no options.
     */
    private fun getFileSizeOptions(validator: List<SCAPIFormElementValidatorConfiguration>) =
        validator.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.FILE_SIZE.value }
            ?.options

    /**
     * Whichever of STRING_LENGTH or NUMERIC appears first in the list supplies the options. A
     * numeric validator listed ahead of a string-length one therefore sets the bounds shown by
     * getLengthInvalidError.
     */
    private fun getLengthOptions(validator: List<SCAPIFormElementValidatorConfiguration>) =
        validator.firstOrNull {
            it.identifier == SCFormElementValidatorIdentifier.STRING_LENGTH.value ||
                    it.identifier == SCFormElementValidatorIdentifier.NUMERIC.value
        }?.options

    /**
     * Several causes share one message. The bank-details format uses the IBAN message, and
     * unlisted causes get the empty message, like EMPTY.
     */
    open fun getOfflineErrorMessage(
        config: List<SCAPIFormElementValidatorConfiguration>?,
        failureCause: SCFormOfflineValidationFailureCause
    ) = when (failureCause) {
        // The four length causes need configured bounds. With a null config, or no validator of
        // the right type, their helpers return the general error message.
        SCFormOfflineValidationFailureCause.LENGTH_TOO_SHORT -> getStringTooShortError(config)
        SCFormOfflineValidationFailureCause.NUMERIC_TOO_SHORT -> getNumericTooShortError(config)
        SCFormOfflineValidationFailureCause.LENGTH_TOO_LONG -> getStringTooLongError(config)
        SCFormOfflineValidationFailureCause.NUMERIC_TOO_LONG -> getNumericTooLongError(config)
        SCFormOfflineValidationFailureCause.EMPTY -> itemContext.getString(R.string.form_validator_error_empty)
        SCFormOfflineValidationFailureCause.FORMAT_IBAN -> itemContext.getString(R.string.form_validator_error_format_iban)
        SCFormOfflineValidationFailureCause.INVALID_IBAN -> itemContext.getString(R.string.form_validator_error_format_iban)
        SCFormOfflineValidationFailureCause.FORMAT_NUMERIC -> itemContext.getString(R.string.form_validator_error_format_numeric)
        SCFormOfflineValidationFailureCause.FORMAT_URL -> itemContext.getString(R.string.form_validator_error_format_url)
        SCFormOfflineValidationFailureCause.FORMAT_EMAIL -> itemContext.getString(R.string.form_validator_error_format_email)
        SCFormOfflineValidationFailureCause.FORMAT_ZIP -> itemContext.getString(R.string.form_validator_error_format_zip)
        SCFormOfflineValidationFailureCause.FORMAT_DATE -> itemContext.getString(R.string.form_validator_error_format_date)
        SCFormOfflineValidationFailureCause.FORMAT_MONTH_YEAR -> itemContext.getString(R.string.form_validator_error_format_month_year)
        SCFormOfflineValidationFailureCause.FORMAT_BANK_DETAILS -> itemContext.getString(R.string.form_validator_error_format_iban)
        SCFormOfflineValidationFailureCause.FORMAT_TELEPHONE -> itemContext.getString(R.string.form_validator_error_format_telephone)
        SCFormOfflineValidationFailureCause.INTEGER_NEGATIVE -> itemContext.getString(R.string.form_validator_error_integer_negative)
        SCFormOfflineValidationFailureCause.INTEGER_FLOAT -> itemContext.getString(R.string.form_validator_error_integer_float)
        SCFormOfflineValidationFailureCause.DATE_IS_NOT_A_WORKING_DAY -> itemContext.getString(R.string.form_validator_error_date_weekday)
        SCFormOfflineValidationFailureCause.DATE_FUTURE -> itemContext.getString(R.string.form_validator_error_date_future)
        SCFormOfflineValidationFailureCause.DATE_PAST -> itemContext.getString(R.string.form_validator_error_date_past)
        SCFormOfflineValidationFailureCause.BIRTHDAY_FUTURE -> itemContext.getString(R.string.form_validator_error_birthday_future)
        SCFormOfflineValidationFailureCause.BIRTHDAY_TOO_OLD -> itemContext.getString(R.string.form_validator_error_birthday_too_old)
        // File-size causes read their bounds from the FILE_SIZE validator options; the other file
        // causes use fixed messages.
        SCFormOfflineValidationFailureCause.FILE_SIZE_TOO_SMALL -> getFileSizeTooSmallError(config)
        SCFormOfflineValidationFailureCause.FILE_SIZE_TOO_LARGE -> getFileSizeTooLargeError(config)
        SCFormOfflineValidationFailureCause.FILE_INVALID_MEDIA_TYPE -> itemContext.getString(R.string.form_validator_error_file_media_type)
        SCFormOfflineValidationFailureCause.FILE_NAME_INVALID -> itemContext.getString(R.string.form_validator_error_file_name_invalid)
        SCFormOfflineValidationFailureCause.FILE_ENCRYPTED -> itemContext.getString(R.string.form_validator_error_file_encrypted)
        SCFormOfflineValidationFailureCause.FILE_SIGNED -> itemContext.getString(R.string.form_validator_error_file_signed)
        else -> itemContext.getString(R.string.form_validator_error_empty)
    }

    /**
     * Validator types are checked in this fixed order, and the first one present whose code
     * matches wins. The same CODE_INVALID code therefore gives the URL, working-day, telephone or
     * integer message depending on which validator the list holds first in this order. Each
     * `return` inside `let` leaves the whole function.
     */
    open fun getOnlineErrorMessage(
        config: List<SCAPIFormElementValidatorConfiguration>,
        failureCause: SCFormOnlineValidationFailureCause
    ): String? {
        // For a string-length validator only CODE_INVALID gives a message; any other code falls
        // through to the checks below instead of returning.
        config.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.STRING_LENGTH.value }
            ?.let {
                when (failureCause.code) {
                    SCFormOnlineValidationResult.CODE_INVALID -> return getLengthInvalidError(config)
                    else -> {}
                }
            }
        // A numeric validator handles three codes, so a TOO_SHORT or TOO_LONG code returns here
        // before the URL check further down is reached.
        config.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.NUMERIC.value }
            ?.let {
                when (failureCause.code) {
                    SCFormOnlineValidationResult.CODE_INVALID -> return getNumericLengthInvalidError(config)
                    SCFormOnlineValidationResult.CODE_TOO_SHORT -> return getNumericTooShortError(config)
                    SCFormOnlineValidationResult.CODE_TOO_LONG -> return getNumericTooLongError(config)
                    else -> {}
                }
            }
        // The URL validator maps CODE_INVALID and CODE_TOO_SHORT; other codes continue to the next
        // validator type.
        config.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.URL.value }?.let {
            when (failureCause.code) {
                SCFormOnlineValidationResult.CODE_INVALID -> return itemContext.getString(R.string.form_validator_error_url_invalid)
                SCFormOnlineValidationResult.CODE_TOO_SHORT -> return itemContext.getString(R.string.form_validator_error_url_too_short)
                else -> {}
            }
        }
        config.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.WORKING_DAY.value }
            ?.let {
                when (failureCause.code) {
                    SCFormOnlineValidationResult.CODE_INVALID -> return itemContext.getString(R.string.form_validator_error_workingday)
                    else -> {}
                }
            }
        // Either telephone identifier selects the same telephone format message.
        config.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.MMS_TELEPHONE.value || it.identifier == SCFormElementValidatorIdentifier.TELEPHONE.value }
            ?.let {
                when (failureCause.code) {
                    SCFormOnlineValidationResult.CODE_INVALID -> return itemContext.getString(R.string.form_validator_error_format_telephone)
                    else -> {}
                }
            }
        // For an integer validator, CODE_INVALID maps to the integer-float message.
        config.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.INTEGER.value }
            ?.let {
                when (failureCause.code) {
                    SCFormOnlineValidationResult.CODE_INVALID -> return itemContext.getString(R.string.form_validator_error_integer_float)
                    else -> {}
                }
            }
        // Null means no validator-specific message applies, which tells getErrorMessage to use its
        // code-only fallback.
        return null
    }

    /**
     * Always returns text. Example: with validators that match nothing and code CODE_TOO_SHORT,
     * the online lookup gives null, so getStringTooShortError runs, and without a STRING_LENGTH
     * validator that yields the general message.
     */
    open fun getErrorMessage(
        config: List<SCAPIFormElementValidatorConfiguration>?,
        failureCause: SCFormOnlineValidationFailureCause
    ): String {
        // A null config skips the validator-specific lookup entirely and goes straight to the
        // code-based fallback.
        if (config != null) {
            getOnlineErrorMessage(config, failureCause)?.let {
                return it
            }
        }

        // Codes not listed here, including codes the online lookup did not handle, produce the
        // general error message.
        return when (failureCause.code) {
            SCFormOnlineValidationResult.CODE_EMPTY -> itemContext.getString(R.string.form_validator_error_empty)
            SCFormOnlineValidationResult.CODE_TOO_SHORT -> getStringTooShortError(config)
            SCFormOnlineValidationResult.CODE_TOO_LONG -> getStringTooLongError(config)
            SCFormOnlineValidationResult.CODE_REQUIRED_ERROR -> itemContext.getString(R.string.form_validator_error_empty_select)
            else -> itemContext.getString(R.string.form_validator_error_general)
        }
    }

    /**
     * The return inside the inner let leaves the whole function. Missing or non-integer options
     * default to 0 and 999999; for example, minimum "3" with no maximum gives the bounds 3 and
     * 999999.
     */
    private fun getLengthInvalidError(config: List<SCAPIFormElementValidatorConfiguration>?): String {
        config?.let {
            val options = getLengthOptions(it)?.let { options ->
                val min = options["minimum"]?.toIntOrNull() ?: 0
                val max = options["maximum"]?.toIntOrNull() ?: 999999
                return itemContext.getString(
                    R.string.form_validator_error_length_invalid,
                    min,
                    max
                )
            }
        }

        return itemContext.getString(R.string.form_validator_error_general)
    }

    /**
     * The raw maximum string, or "15M" when the key is absent, is handed unchanged to
     * SCFileSizeUtil.formattedSize; it is not parsed here.
     */
    private fun getFileSizeTooLargeError(config: List<SCAPIFormElementValidatorConfiguration>?): String {
        config?.let {
            val options = getFileSizeOptions(it)?.let { options ->
                val max = options["maximum"] ?: "15M"
                val formatted = SCFileSizeUtil.formattedSize(max)
                return itemContext.getString(
                    R.string.form_validator_error_file_size_too_large,
                    formatted
                )
            }
        }

        return itemContext.getString(R.string.form_validator_error_general)
    }

    /**
     * Like the too-large case, but it uses the minimum option, with "0B" when the key is absent.
     */
    private fun getFileSizeTooSmallError(config: List<SCAPIFormElementValidatorConfiguration>?): String {
        config?.let {
            val options = getFileSizeOptions(it)?.let { options ->
                val min = options["minimum"] ?: "0B"
                val formatted = SCFileSizeUtil.formattedSize(min)
                return itemContext.getString(
                    R.string.form_validator_error_file_size_too_small,
                    formatted
                )
            }
        }

        return itemContext.getString(R.string.form_validator_error_general)
    }

    /**
     * Unlike getLengthInvalidError, only a NUMERIC validator counts here, so a string-length
     * validator's bounds are never used for this message.
     */
    private fun getNumericLengthInvalidError(config: List<SCAPIFormElementValidatorConfiguration>?): String {
        config?.let {
            val options =
                it.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.NUMERIC.value }?.options?.let { options ->
                    val min = options["minimum"]?.toIntOrNull() ?: 0
                    val max = options["maximum"]?.toIntOrNull() ?: 999999
                    return itemContext.getString(
                        R.string.form_validator_error_numeric_length_invalid,
                        min,
                        max
                    )
                }
        }

        return itemContext.getString(R.string.form_validator_error_general)
    }

    /**
     * The minimum comes from the first NUMERIC validator; a value that is missing or not an
     * integer shows as 0.
     */
    private fun getNumericTooShortError(config: List<SCAPIFormElementValidatorConfiguration>?): String {
        config?.let {
            val options =
                it.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.NUMERIC.value }?.options?.let { options ->
                    val min = options["minimum"]?.toIntOrNull() ?: 0
                    return itemContext.getString(
                        R.string.form_validator_error_numeric_too_short,
                        min
                    )
                }
        }

        return itemContext.getString(R.string.form_validator_error_general)
    }

    /**
     * The maximum comes from the first NUMERIC validator; a value that is missing or not an
     * integer shows as 999999.
     */
    private fun getNumericTooLongError(config: List<SCAPIFormElementValidatorConfiguration>?): String {
        config?.let {
            val options =
                it.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.NUMERIC.value }?.options?.let { options ->
                    val max = options["maximum"]?.toIntOrNull() ?: 999999
                    return itemContext.getString(
                        R.string.form_validator_error_numeric_too_long,
                        max
                    )
                }
        }

        return itemContext.getString(R.string.form_validator_error_general)
    }

    /**
     * Only the first STRING_LENGTH validator is consulted, and its minimum defaults to 0. Both the
     * offline LENGTH_TOO_SHORT cause and the online CODE_TOO_SHORT fallback end here.
     */
    private fun getStringTooShortError(config: List<SCAPIFormElementValidatorConfiguration>?): String {
        config?.let {
            val options =
                it.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.STRING_LENGTH.value }?.options?.let { options ->
                    val min = options["minimum"]?.toIntOrNull() ?: 0
                    return itemContext.getString(R.string.form_validator_error_length_too_short, min)
                }
        }

        return itemContext.getString(R.string.form_validator_error_general)
    }

    /**
     * Only the first STRING_LENGTH validator is consulted, and its maximum defaults to 999999.
     * Both the offline LENGTH_TOO_LONG cause and the online CODE_TOO_LONG fallback end here.
     */
    private fun getStringTooLongError(config: List<SCAPIFormElementValidatorConfiguration>?): String {
        config?.let {
            val options =
                it.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.STRING_LENGTH.value }?.options?.let { options ->
                    val max = options["maximum"]?.toIntOrNull() ?: 999999
                    return itemContext.getString(R.string.form_validator_error_length_too_long, max)
                }
        }

        return itemContext.getString(R.string.form_validator_error_general)
    }

    /**
     * Shared by addRequiredMarker and removeRequiredMarker, so both build exactly the same marker
     * text; changing it leaves labels marked with the old separator unrecognised.
     */
    companion object {
        // non-breaking space placed before the required marker of a label
        private val NDS = "\u00A0"
    }

    /**
     * Subclasses reach the callback through this accessor as well.
     */
    protected fun getCallback(): FormElementListener {
        return callback
    }
}
