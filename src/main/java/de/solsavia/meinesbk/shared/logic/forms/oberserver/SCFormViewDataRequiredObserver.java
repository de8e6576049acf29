/*
 * Callback run when a form field's required flag changes; it receives the field and the new flag.
 */
package de.solsavia.meinesbk.shared.logic.forms.oberserver;

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData;

import org.jetbrains.annotations.NotNull;

public interface SCFormViewDataRequiredObserver {

    void onRequiredChanged(@NotNull SCFormViewData formViewData, boolean required);
}
