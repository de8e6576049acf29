/*
 * Marker subtype of SCFormViewDataValidator; it inherits validateValue and adds nothing.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator;

public interface SCFormViewDataDateValidator extends SCFormViewDataValidator {
}
