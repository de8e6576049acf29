/*
 * Holds the state and actions behind a document screen. It wraps a document provider built to use
 * the session's document ID and a server provider for uploads, and it buffers remark, IBAN and
 * depositor text until saving. init must be called before any other method that reads the
 * document, since every lookup goes through the provider it creates. saveDocument first passes
 * buffered input through validateAndSaveCurrentInput, then stores the document unless it was sent
 * successfully or is in an error state.
 */
package de.valvono.ui;

import de.valvono.domain.DSDocument;
import de.valvono.provider.document.DSDocumentProvider;
import de.valvono.provider.document.DSDocumentProviderBuilder;
import de.valvono.provider.document.server.DSDocumentServerProvider;
import de.valvono.provider.document.server.DSDocumentServerProviderBuilder;
import de.valvono.services.DSDocumentService;
import de.valvono.services.DSUserService;
import de.valvono.singleton.DSWorkflow;

import java.util.EnumSet;

public class DocumentFragmentModel {
    /**
     * Combined into an EnumSet by validateAndSaveCurrentInput, for example FAILURE with
     * IBAN_INVALID, or SUCCESS with IBAN_UPDATED.
     */
    public enum SaveResultFlags {
        SUCCESS,
        FAILURE,
        IBAN_UPDATED,
        IBAN_INVALID,
        DEPOSITOR_INVALID
    }

    private DSDocumentProvider mDocumentProvider;
    private DSDocumentServerProvider mDocumentServerProvider;

    /**
     * Null means the field was not set, and validation then leaves it alone; setDocumentRemark
     * turns null into an empty string.
     */
    private String mDocumentRemark;
    private String mDocumentRemarkIban;
    private String mDocumentRemarkDispositor;

    public void addPageToDocument() {
        DSWorkflow.getInstance().onAddPage();
    }

    public void deleteDocument() {
        mDocumentProvider.deleteDocument(getCurrentDocument());
    }

    public void deleteIbanAndDispositor() {
        // Clears the stored account information and both buffered values, so the next validation
        // skips the account checks.
        DSUserService.deleteAccountInformation();
        mDocumentRemarkIban = null;
        mDocumentRemarkDispositor = null;
    }

    public boolean documentIsReadOnly() {
        // Sent or error documents count as read-only, while isDocumentSent uses a different test:
        // sent state or not editable.
        return getCurrentDocument().isInSentState() || getCurrentDocument().isInErrorState();
    }

    public DSDocument getCurrentDocument() {
        return mDocumentProvider.currentDocument();
    }

    public DSDocumentProvider getDocumentProvider() {
        return mDocumentProvider;
    }

    public boolean hasContract() {
        // A contract ID of -1 is treated as having no contract.
        return getCurrentDocument().getContractId() != -1L;
    }

    public void init() {
        DSDocumentProviderBuilder providerBuilder = new DSDocumentProviderBuilder();
        // Builds the provider with the session document ID option switched on; getCurrentDocument
        // reads through this provider afterwards.
        providerBuilder.withUseDocumentIdFromSession(true);
        mDocumentProvider = providerBuilder.createProvider();

        DSDocumentServerProviderBuilder serverProviderBuilder = new DSDocumentServerProviderBuilder();
        mDocumentServerProvider = serverProviderBuilder.createProvider();
    }

    public boolean isDocumentSent() {
        return getCurrentDocument().isInSentState() || !getCurrentDocument().isEditable();
    }

    public int numberOfPages() {
        return mDocumentProvider.currentDocument().getPagesCount();
    }

    public void saveDocument() {
        validateAndSaveCurrentInput();
        // The flags returned by validation are not checked here. The document is stored whenever
        // it has not been sent successfully and is not in an error state.
        if (!getCurrentDocument().hasBeenSentSuccessfully() && !getCurrentDocument().isInErrorState()) {
            mDocumentProvider.saveDocument(getCurrentDocument());
        }
    }

    public void sendDocumentToCompany() {
        // The upload is requested with the backend upload type before the workflow is notified.
        mDocumentServerProvider.doUploadDocumentWithUploadType(getCurrentDocument(), DSDocumentServerProvider.DocumentServerProviderUploadTypes.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        DSWorkflow.getInstance().onSendDocumentToCompany();
    }

    public void setDocumentRemark(String remark) {
        // Null is stored as an empty string, so once this setter has been called the remark is
        // written on every later validation.
        mDocumentRemark = remark != null ? remark : "";
    }

    public void setDocumentRemarkDispositor(String dispositor) {
        mDocumentRemarkDispositor = dispositor;
    }

    public void setDocumentRemarkIban(String iban) {
        mDocumentRemarkIban = iban;
    }

    public EnumSet<SaveResultFlags> validateAndSaveCurrentInput() {
        // The remark is written whenever it has been set, regardless of the account checks below.
        if (null != mDocumentRemark) {
            DSDocumentService.setRemark1ForCurrentDocument(mDocumentRemark);
        }
        // Account fields are checked only when at least one was set. Both must be set, or the
        // result names the missing one; for example, an IBAN alone returns FAILURE with
        // DEPOSITOR_INVALID.
        if (null != mDocumentRemarkIban || null != mDocumentRemarkDispositor) {
            if (null == mDocumentRemarkIban) {
                return EnumSet.of(SaveResultFlags.FAILURE, SaveResultFlags.IBAN_INVALID);
            } else if (null == mDocumentRemarkDispositor) {
                return EnumSet.of(SaveResultFlags.FAILURE, SaveResultFlags.DEPOSITOR_INVALID);
            } else {
                // && binds tighter than ||, so this proceeds when the IBAN is neither empty nor
                // exactly "DE", or when the depositor is non-empty. For example, IBAN "DE" with an
                // empty depositor skips saving and returns SUCCESS at the end.
                if (!mDocumentRemarkIban.isEmpty() && !mDocumentRemarkIban.equals("DE") || !mDocumentRemarkDispositor.isEmpty()) {
                    // Saves only when either value differs from the one on the current document;
                    // unchanged values return plain SUCCESS.
                    if (!mDocumentRemarkIban.equals(getCurrentDocument().getRemarkIban()) || !mDocumentRemarkDispositor.equals(getCurrentDocument().getRemarkDepositor())) {
                        DSUserService.AccountInformationValidationResult validationResult = DSUserService.saveAccountInformationWithSaveMode(
                                DSUserService.AccountInformationSaveMode.AccountInformationSaveModeDocument,
                                mDocumentRemarkIban, mDocumentRemarkDispositor);

                        switch (validationResult) {
                            case AccountInformationSaveFailureInvalidIban:
                                return EnumSet.of(SaveResultFlags.FAILURE, SaveResultFlags.IBAN_INVALID);
                            case AccountInformationSaveFailureInvalidDepositor:
                                return EnumSet.of(SaveResultFlags.FAILURE, SaveResultFlags.DEPOSITOR_INVALID);
                            case AccountInformationSaveSuccess:
                                return EnumSet.of(SaveResultFlags.SUCCESS, SaveResultFlags.IBAN_UPDATED);
                            // Any other validation result maps to FAILURE alone.
                            default:
                                return EnumSet.of(SaveResultFlags.FAILURE);
                        }
                    }
                    return EnumSet.of(SaveResultFlags.SUCCESS);
                }
            }
        }

        return EnumSet.of(SaveResultFlags.SUCCESS);
    }

    private void modifyDocument(ValvonoDocumentModifier modifier) {
        // Applies the modifier to the current document, saves it, and then makes the saved
        // document's ID the current one.
        DSDocument document = mDocumentProvider.currentDocument();
        modifier.modify(document);
        mDocumentProvider.saveDocument(document);
        mDocumentProvider.setCurrentDocumentId(document.getId());
    }

    interface ValvonoDocumentModifier {
        void modify(DSDocument document);
    }
}
