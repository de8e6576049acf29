/*
 * Requests a form by ID and a receipt, each answered through its own callback.
 */
package de.solsavia.meinesbk.shared.network.forms.request;

import org.jetbrains.annotations.NotNull;

public interface SCFormRequestManager {
    void requestFormForID(@NotNull String formID, @NotNull SCFormRequestManagerAPIFormCallback callback);

    /**
     * The receipt request is passed as an already serialized JSON string.
     */
    void requestReceipt(@NotNull String receiptRequestJSON, @NotNull SCFormRequestManagerReceiptCallback callback);
}
