/*
 * Checks the three parts of a bank-details entry separately (first name, last name and IBAN). Each
 * check returns its own non-null list of failure causes, so errors can be shown for each input.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator.special;

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SCFormBankDetailsInputViewValidator {

    @NotNull
    List<SCFormOfflineValidationFailureCause> validateFirstName(@NotNull String firstName);

    @NotNull
    List<SCFormOfflineValidationFailureCause> validateLastName(@NotNull String lastName);

    @NotNull
    List<SCFormOfflineValidationFailureCause> validateIBAN(@NotNull String iban);
}
