/*
 * Validates an input page online and reports the result through a callback.
 */
package de.solsavia.meinesbk.shared.network.forms.validator;

import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormInputPage;

import org.jetbrains.annotations.NotNull;

public interface SCFormPageValidationManager {
    /**
     * The result comes back through the callback.
     */
    void validatePageOnline(@NotNull SCFormInputPage page, @NotNull SCFormPageValidationManagerCallback callback);
}
