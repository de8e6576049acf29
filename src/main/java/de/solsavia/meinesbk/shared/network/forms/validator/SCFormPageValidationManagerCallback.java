/*
 * Callback for online page validation, with success and failure paths.
 */
package de.solsavia.meinesbk.shared.network.forms.validator;

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData;

import org.jetbrains.annotations.Nullable;

public interface SCFormPageValidationManagerCallback {
    void validationSucceeded();

    /**
     * invalidData may be null, so a failure may not name the offending data.
     */
    void validationFailed(@Nullable SCFormViewData invalidData);
}
