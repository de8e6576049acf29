/*
 * Operations on the stored documents and their pages, plus view lifecycle hooks;
 * DSDocumentProviderImpl implements them.
 */
package de.valvono.provider.document;

import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;

/**
 * Access to the documents kept on the device: metadata in the store's index, each page image as
 * a file. The document being worked on (the "session" document) is shared by all providers.
 */
public interface DSDocumentProvider {

    /**
     * documentListSorted takes the numeric value, which valueOf maps back to a mode.
     */
    enum DocumentSortingMode {
        SORT_DOCUMENTS_BY_DATE_DESC(0),
        SORT_DOCUMENTS_BY_DATE_ASC(1),
        SORT_DOCUMENTS_BY_STATUS(2),
        SORT_DOCUMENTS_BY_CONTRACT(3);

        private final int mValue;

        DocumentSortingMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An int overload beside the generated valueOf(String). Any unknown value, for example 7,
         * falls back to newest first.
         */
        public static DocumentSortingMode valueOf(int value) {
            for (DocumentSortingMode mode : values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            return SORT_DOCUMENTS_BY_DATE_DESC;
        }
    }

    /**
     * Null when there is no session document or the document is gone.
     */
    DSDocument currentDocument();

    DSDocument createDocument();

    void cancelCurrentDocumentCreation();

    void setCurrentDocumentId(int documentId);

    void setCurrentPageId(int pageId);

    DSDocument[] documentList();

    DSDocument[] documentListSorted(int sortingModeValue);

    void deleteDocument(DSDocument document);

    void deleteDocumentList(DSDocument[] documents);

    void saveDocument(DSDocument document);

    DSPage[] pageListForDocumentWithId(int documentId);

    void createPage();

    void deletePageList(DSPage[] pages);

    void movePageWithIdToTargetIndex(int pageId, int targetIndex);

    void moveDocumentToTargetIndex(int documentId, int targetIndex);

    void refreshAndValidateDocumentsStatus();

    void viewLoaded();

    void viewAppeared();

    void viewDisappeared();
}
