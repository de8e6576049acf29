/*
 * Callback that receives the result of a receipt request.
 */
package de.solsavia.meinesbk.shared.network.forms.request;

import de.solsavia.meinesbk.shared.datamodel.forms.request.SCAPIFormReceiptRequestResponse;

import org.jetbrains.annotations.Nullable;

public interface SCFormRequestManagerReceiptCallback {
    /**
     * response may be null; handlers must check it before use.
     */
    void receiveReceipt(@Nullable SCAPIFormReceiptRequestResponse response);
}
