/*
 * Callback that receives a file upload's events: per-item start, progress, success and failure,
 * then success of all uploads, the finish request and cancellation.
 */
package de.solsavia.meinesbk.shared.network.forms.upload;

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SCFileUploadManagerCallback {
    void fileUploadManagerUploadStarted(@NotNull SCFormViewDataFileUploadItem item);

    /**
     * progress is a plain int; this interface sets no unit or range for it.
     */
    void fileUploadManagerUploadProgress(@NotNull SCFormViewDataFileUploadItem item, int progress);

    void fileUploadManagerUploadSucceeded(@NotNull SCFormViewDataFileUploadItem item);

    /**
     * Unlike the other per-item events, item may be null here, so a failure can arrive without an
     * item.
     */
    void fileUploadManagerUploadFailed(@Nullable SCFormViewDataFileUploadItem item);

    void fileUploadManagerAllUploadsSucceeded();

    /**
     * Signals the request sent after the files, separate from per-item events.
     */
    void fileUploadManagerStartedUploadFinishedRequest();

    void fileUploadManagerUploadCanceled();
}
