/*
 * Callback pair that reports how validating a page turned out: failure passes the failing form
 * field data, success passes nothing.
 */
package de.solsavia.meinesbk.shared.logic.forms.oberserver;

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData;

import org.jetbrains.annotations.NotNull;

public interface SCFormInputPageValidationObserver {

    void pageValidationFailed(@NotNull SCFormViewData formViewData);

    void pageValidationSucceeded();
}
