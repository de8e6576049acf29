/*
 * Callback for a whole form upload: progress, whether it can be cancelled, and its end state.
 */
package de.solsavia.meinesbk.shared.network.forms.upload;

import org.jetbrains.annotations.Nullable;

public interface SCFormUploadManagerCallback {
    void uploadManagerUploadProgressChanged(int progress);

    /**
     * Reports each change in whether cancelling is allowed.
     */
    void uploadManagerUploadCancellationChanged(boolean cancellable);

    void uploadManagerUploadCanceled();

    /**
     * Both result and details may be null.
     */
    void uploadManagerUploadFinished(@Nullable String result, @Nullable String details);

    void uploadManagerUploadFailed();
}
