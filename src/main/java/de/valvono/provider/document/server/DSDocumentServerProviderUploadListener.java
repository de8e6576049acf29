/*
 * Callbacks that follow one upload, keyed by document id, from its start through per-page progress
 * to success or a typed error.
 */
package de.valvono.provider.document.server;

public interface DSDocumentServerProviderUploadListener {

    enum DocumentProviderUploadError {
        DOCUMENT_PROVIDER_UPLOAD_ERROR_COMMON,
        DOCUMENT_PROVIDER_UPLOAD_ERROR_CELLULAR,
        DOCUMENT_PROVIDER_UPLOAD_ERROR_OFFLINE,
        DOCUMENT_PROVIDER_UPLOAD_ERROR_CONFLICT
    }

    void documentProviderDidStartUploadDocument(int documentId);

    void documentProviderDidUploadDocumentSuccessfully(int documentId);

    void documentProviderDidUploadDocumentWithIdAndError(int documentId, DocumentProviderUploadError error);

    /**
     * Gives the page id, the document's page count and the number of pages uploaded so far.
     */
    void documentProviderDidUploadPageWithId(int pageId, int totalPages, int documentId, int uploadedPages);
}
