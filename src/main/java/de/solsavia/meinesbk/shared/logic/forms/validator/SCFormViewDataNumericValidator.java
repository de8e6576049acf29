/*
 * A field validator that also exposes its minimum and maximum length bounds.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator;

public interface SCFormViewDataNumericValidator extends SCFormViewDataValidator {

    int getMinLength();

    int getMaxLength();
}
