/*
 * Callback run when a form field's visibility changes; it receives the field and the new visible
 * flag.
 */
package de.solsavia.meinesbk.shared.logic.forms.oberserver;

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData;

import org.jetbrains.annotations.NotNull;

public interface SCFormViewDataVisibilityObserver {

    void onVisibilityChanged(@NotNull SCFormViewData formViewData, boolean visible);
}
