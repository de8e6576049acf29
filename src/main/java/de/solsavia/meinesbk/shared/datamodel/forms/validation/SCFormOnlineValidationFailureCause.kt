package de.solsavia.meinesbk.shared.datamodel.forms.validation

/**
 * [SCFormOnlineValidationFailureCause] -> The object delared to hold in data which causes failure of online validation .
 * Its value is used for displaying the information for the reason of failure of  online validation  .
 */

class SCFormOnlineValidationFailureCause (
    val code: SCFormOnlineValidationResult,
    val message: String
)
