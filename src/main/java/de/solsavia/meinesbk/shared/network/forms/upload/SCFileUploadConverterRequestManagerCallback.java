/*
 * Callback for a file-upload conversion request, with separate success and failure paths.
 */
package de.solsavia.meinesbk.shared.network.forms.upload;

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFileUploadConverterRequestResponse;

import org.jetbrains.annotations.NotNull;

public interface SCFileUploadConverterRequestManagerCallback {
    /**
     * Success carries a non-null response.
     */
    void onFileUploadSucceeded(@NotNull SCAPIFileUploadConverterRequestResponse response);

    /**
     * Failure carries no details about the error.
     */
    void onFileUploadFailed();
}
