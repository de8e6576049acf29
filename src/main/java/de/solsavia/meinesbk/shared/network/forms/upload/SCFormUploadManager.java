/*
 * Starts and cancels the upload of a whole form, reporting through a callback.
 */
package de.solsavia.meinesbk.shared.network.forms.upload;

import de.solsavia.meinesbk.shared.datamodel.forms.view.SCForm;

import org.jetbrains.annotations.NotNull;

public interface SCFormUploadManager {
    void startUpload(@NotNull SCForm form, @NotNull SCFormUploadManagerCallback callback);

    /**
     * The outcome of cancelling is reported as uploadManagerUploadCanceled on the callback.
     */
    void cancelUpload();
}
