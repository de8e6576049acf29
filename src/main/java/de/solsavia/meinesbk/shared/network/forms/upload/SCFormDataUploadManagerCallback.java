/*
 * Callback for a form data upload, with success and failure paths.
 */
package de.solsavia.meinesbk.shared.network.forms.upload;

import de.solsavia.meinesbk.shared.datamodel.forms.request.SCAPIFormUploadResponse;

import org.jetbrains.annotations.NotNull;

public interface SCFormDataUploadManagerCallback {
    /**
     * The response is non-null on success.
     */
    void dataUploadManagerUploadFinished(@NotNull SCAPIFormUploadResponse response);

    /**
     * Failure passes no error details to the handler.
     */
    void dataUploadManagerUploadFailed();
}
