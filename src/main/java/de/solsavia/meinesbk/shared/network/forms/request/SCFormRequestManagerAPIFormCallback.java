/*
 * Callback that receives the result of a form request.
 */
package de.solsavia.meinesbk.shared.network.forms.request;

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIForm;

import org.jetbrains.annotations.Nullable;

public interface SCFormRequestManagerAPIFormCallback {
    /**
     * apiForm may be null, so handlers must cope with receiving no form.
     */
    void receivedForm(@Nullable SCAPIForm apiForm);
}
