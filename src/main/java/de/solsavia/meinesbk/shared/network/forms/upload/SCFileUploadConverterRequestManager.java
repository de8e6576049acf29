/*
 * Sends file-upload conversion requests and reports the outcome through a callback.
 */
package de.solsavia.meinesbk.shared.network.forms.upload;

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFileUploadConverterRequestParameter;

import org.jetbrains.annotations.NotNull;

public interface SCFileUploadConverterRequestManager {
    /**
     * The result arrives through the callback instead of a return value.
     */
    void convertFileUploads(@NotNull SCAPIFileUploadConverterRequestParameter request, @NotNull SCFileUploadConverterRequestManagerCallback callback);
}
