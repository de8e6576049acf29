/*
 * Builds the value sent to online validation for a piece of form data under a validator
 * configuration.
 */
package de.solsavia.meinesbk.shared.network.forms.validator;

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration;
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FormPageValidationParameterFactory {
    /**
     * Returns an untyped Object that may be null, so callers must check and cast it themselves.
     */
    @Nullable
    Object getParameterForData(@NotNull SCFormViewData data, @NotNull SCAPIFormElementValidatorConfiguration configuration);
}
