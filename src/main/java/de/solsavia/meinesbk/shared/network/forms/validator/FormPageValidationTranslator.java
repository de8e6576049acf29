/*
 * Maps a validator type to an endpoint string.
 */
package de.solsavia.meinesbk.shared.network.forms.validator;

import org.jetbrains.annotations.NotNull;

public interface FormPageValidationTranslator {
    @NotNull
    String getEndpointFor(@NotNull String validatorType);
}
