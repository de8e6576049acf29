/*
 * Callback run when a form field's value changes; it receives the field data and the new string
 * value.
 */
package de.solsavia.meinesbk.shared.logic.forms.oberserver;

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData;

import org.jetbrains.annotations.NotNull;

public interface SCFormViewDataDependencyObserver {

    void onValueChanged(@NotNull SCFormViewData formViewData, @NotNull String value);
}
