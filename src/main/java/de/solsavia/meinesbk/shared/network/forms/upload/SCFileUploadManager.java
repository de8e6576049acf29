/*
 * Manages uploading a list of form file uploads, with reset and cancel controls.
 */
package de.solsavia.meinesbk.shared.network.forms.upload;

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUpload;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SCFileUploadManager {
    void reset();

    /**
     * Upload events for the given files are reported through the callback.
     */
    void startUpload(@NotNull List<SCFormViewDataFileUpload> fileUploads, @NotNull SCFileUploadManagerCallback callback);

    /**
     * Cancellation is reported through the callback passed to startUpload.
     */
    void cancelUpload();
}
