/*
 * Base contract for field validators: a string value is checked and its failure causes are
 * returned as a non-null list.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator;

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SCFormViewDataValidator {

    @NotNull
    List<SCFormOfflineValidationFailureCause> validateValue(@NotNull String value);
}
