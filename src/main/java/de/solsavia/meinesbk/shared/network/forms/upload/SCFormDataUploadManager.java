/*
 * Uploads a form's data and reports the result through a callback.
 */
package de.solsavia.meinesbk.shared.network.forms.upload;

import de.solsavia.meinesbk.shared.datamodel.forms.view.SCForm;

import org.jetbrains.annotations.NotNull;

public interface SCFormDataUploadManager {
    /**
     * The outcome is delivered through the callback, not returned.
     */
    void startUpload(@NotNull SCForm form, @NotNull SCFormDataUploadManagerCallback callback);
}
