package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementDateInput
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataMonthYearValidator

/**
 * The class handles the logic of the date input.
 */
class SCFormViewDataDateInput(
    override val element: SCAPIFormElementDateInput
) : SCFormInputViewData(element) {

    companion object {
        // MARK: Constants
        const val DEFAULT_DATE_FORMAT = "dd.MM.yyyy"
        /**
         * Chosen when any month-year validator is attached to this input.
         */
        const val MONTH_YEAR_DATE_FORMAT = "MM.yyyy"
    }

    // MARK: Public members
    var selectedDate: String = ""

    // MARK: Public instance methods
    fun expectedDateFormat(): String =
        if (validators.any { it is SCFormViewDataMonthYearValidator }) MONTH_YEAR_DATE_FORMAT
        else DEFAULT_DATE_FORMAT
}
