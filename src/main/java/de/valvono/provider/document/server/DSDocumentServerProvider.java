/*
 * A contract for sending documents by a chosen upload type and fetching the server's status list.
 * Results are reported to download, sync and upload listeners, which are registered separately.
 * The provider is set up from a builder and follows the view's load, appear and disappear calls.
 */
package de.valvono.provider.document.server;

import de.valvono.domain.DSDocument;

/**
 * Exchange of documents with the document server: sending a document with its pages and
 * fetching the processing state of the sent ones.
 */
public interface DSDocumentServerProvider {

    enum DocumentServerProviderUploadTypes {
        DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND,
        DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_WEBDAV
    }

    void doUploadDocumentWithUploadType(DSDocument document, DocumentServerProviderUploadTypes uploadType);

    /**
     * Returns the configured provider, so it can be used directly after setup.
     */
    DSDocumentServerProvider initWithBuilder(DSDocumentServerProviderBuilder builder);

    void registerDownloadListener(DSDocumentServerProviderDownloadListener downloadListener);

    void registerSyncListener(DSDocumentServerProviderSyncListener listener);

    void registerUploadListener(DSDocumentServerProviderUploadListener listener);

    /**
     * Download and sync listeners are removed without an argument, while an upload listener is
     * removed by passing its instance.
     */
    void unRegisterDownloadListener();

    void unRegisterSyncListener();

    void unRegisterUploadListener(DSDocumentServerProviderUploadListener listener);

    void doFetchDocumentsStatusList();

    boolean isUploadInProgressForDocument(DSDocument document);

    void viewAppeared();

    void viewDisappeared();

    void viewLoaded();
}
