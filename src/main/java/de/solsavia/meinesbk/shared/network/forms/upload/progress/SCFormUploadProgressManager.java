/*
 * Tracks per-item upload start and finish and turns sent bytes into a progress value.
 */
package de.solsavia.meinesbk.shared.network.forms.upload.progress;

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem;

import org.jetbrains.annotations.NotNull;

public interface SCFormUploadProgressManager {
    void onStartUpload(@NotNull SCFormViewDataFileUploadItem item);

    void onFinishUpload();

    /**
     * Because both byte counts are int, sizes above 2,147,483,647 bytes cannot be represented.
     */
    int getUploadProgress(@NotNull SCFormViewDataFileUploadItem item, int bytesSent, int totalBytes);
}
