/*
 * Callback with no arguments that only signals that a validation run has ended.
 */
package de.solsavia.meinesbk.shared.logic.forms.oberserver;

public interface SCFormViewDataValidationObserver {

    void onValidationEnded();
}
