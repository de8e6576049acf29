/*
 * Relays a documents screen's lifecycle events and row actions to a document provider and a
 * document-server provider, keeping a DocumentsAdapter in step. The four lateinit properties must
 * be set before other methods run, or access throws UninitializedPropertyAccessException. The
 * adapter is built by createDocumentsAdapter, which needs documentProvider and
 * documentServerProvider already assigned.
 */
package de.valvono.viewmodel

import androidx.lifecycle.ViewModel
import de.valvono.adapter.DocumentsAdapter
import de.valvono.domain.DSDocument
import de.valvono.provider.contracts.DSContractsProvider
import de.valvono.provider.document.DSDocumentProvider
import de.valvono.provider.document.server.DSDocumentServerProvider
import de.valvono.singleton.DSWorkflow
import de.valvono.utils.DSLogUtils
import org.slf4j.Logger

class MyDocumentsViewModel : ViewModel() {

    private val LOG: Logger = DSLogUtils.getLogger(MyDocumentsViewModel::class.java)

    lateinit var documentsAdapter: DocumentsAdapter
    lateinit var documentProvider: DSDocumentProvider
    lateinit var contractsProvider: DSContractsProvider
    lateinit var documentServerProvider: DSDocumentServerProvider

    fun viewLoaded() {
        documentProvider.viewLoaded()
        documentServerProvider.viewLoaded()
    }

    fun viewAppeared() {
        documentServerProvider.viewAppeared()
        // On each appearance, any unfinished document creation is cancelled before document
        // statuses are refreshed and validated.
        documentProvider.viewAppeared()
        documentProvider.cancelCurrentDocumentCreation()
        documentProvider.refreshAndValidateDocumentsStatus()
    }

    fun viewDisappeared() {
        documentProvider.viewDisappeared()
        documentServerProvider.viewDisappeared()
    }

    fun createDocumentsAdapter() {
        documentsAdapter = DocumentsAdapter(documentProvider)
        documentsAdapter.setDocumentUploadListenerService(documentServerProvider)
    }

    fun didSelectItem(rowIndex: Int) {
        val document: DSDocument = documentsAdapter.getDocumentAtPosition(rowIndex)
        // Only editable documents become the current document and advance the workflow; selecting
        // a non-editable row does nothing.
        if (document.isEditable) {
            documentProvider.setCurrentDocumentId(document.id)
            DSWorkflow.getInstance().onDocumentSelected()
        }
    }

    fun deleteDocument(rowIndex: Int) {
        val document: DSDocument = documentsAdapter.getDocumentAtPosition(rowIndex)
        documentProvider.deleteDocument(document)
        documentsAdapter.refreshDataset()
    }

    fun uploadDocument(rowIndex: Int) {
        val document: DSDocument =
            documentsAdapter.getDocumentAtPosition(rowIndex)
        documentServerProvider.doUploadDocumentWithUploadType(
            document,
            DSDocumentServerProvider.DocumentServerProviderUploadTypes.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND
        )
        // Only notifies the adapter, rather than calling refreshDataset as deleteDocument does.
        documentsAdapter.notifyDataSetChanged()
    }

    /**
     * After a successful upload, the adapter reloads its data and a fresh status list is requested
     * from the server.
     */
    fun onDocumentUploadSuccess(documentId: Int) {
        LOG.info("document upload was successful, document id = $documentId")
        documentsAdapter.refreshDataset()
        documentServerProvider.doFetchDocumentsStatusList()
    }
}
