/*
 * Callbacks telling whether syncing documents succeeded; on failure there is a single common error
 * kind.
 */
package de.valvono.provider.document.server;

public interface DSDocumentServerProviderSyncListener {

    enum DocumentProviderSyncError {
        DOCUMENT_PROVIDER_SYNC_ERROR_COMMON
    }

    void documentProviderDidSyncDocumentsWithSuccess();

    void documentProviderDidSyncDocumentsWithError(DocumentProviderSyncError error);
}
