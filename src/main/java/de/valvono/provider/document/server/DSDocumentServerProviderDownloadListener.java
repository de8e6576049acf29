/*
 * Callbacks for the end of a status list download; the error kind separates being offline from
 * other failures.
 */
package de.valvono.provider.document.server;

public interface DSDocumentServerProviderDownloadListener {

    enum DocumentProviderDownloadError {
        DOCUMENT_PROVIDER_DOWNLOAD_ERROR_COMMON,
        DOCUMENT_PROVIDER_DOWNLOAD_ERROR_OFFLINE
    }

    void documentProviderDidFinishDownloadingDocumentStatusListSuccessfully();

    void documentProviderDidFinishDownloadingDocumentStatusListWithError(DocumentProviderDownloadError error);
}
