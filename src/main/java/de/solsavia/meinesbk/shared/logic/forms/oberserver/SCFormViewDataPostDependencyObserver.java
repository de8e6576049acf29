/*
 * Callback run after a field's value has changed; it receives only the field data, without the
 * value.
 */
package de.solsavia.meinesbk.shared.logic.forms.oberserver;

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData;

import org.jetbrains.annotations.NotNull;

public interface SCFormViewDataPostDependencyObserver {

    void onPostValueChanged(@NotNull SCFormViewData formViewData);
}
