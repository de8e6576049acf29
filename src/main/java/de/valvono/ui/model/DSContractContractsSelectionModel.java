/*
 * Selection model for the contract level. It lists the contracts of the category chosen before.
 * Choosing one sets it on the session's current document, saves that document, and then creates
 * the contract-selected action.
 */
package de.valvono.ui.model;

import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.domain.DSContract;
import de.valvono.domain.DSContractsSelection;
import de.valvono.domain.DSDocument;
import de.valvono.provider.contracts.DSContractsProvider;
import de.valvono.provider.document.DSDocumentProvider;
import de.valvono.provider.document.DSDocumentProviderBuilder;

/**
 * The contract list: choosing a contract files the session document under it.
 */
public class DSContractContractsSelectionModel extends DSContractsSelectionModel {

    @Override
    public DSContractsSelection[] getContractsSelections() {
        return DSContractsProvider.contractsOfSelectedCategory();
    }

    @Override
    public CharSequence getDescriptionText() {
        return text("contract_selection_description", "Bitte wählen Sie den Vertrag, zu dem das Dokument gehört.");
    }

    @Override
    public String getToolbarTitle() {
        return text("contract_selection_title", "Vertrag wählen");
    }

    @Override
    public void setContractsSelection(DSContractsSelection contractsSelection) {
        // Any other selection type returns early, so no action is created for it.
        if (!(contractsSelection instanceof DSContract)) {
            return;
        }
        // The document id is taken from the session, so the document being edited is the one
        // updated.
        DSDocumentProvider provider = new DSDocumentProviderBuilder().withUseDocumentIdFromSession(true).createProvider();
        DSDocument document = provider.currentDocument();
        if (document != null) {
            document.setContract((DSContract) contractsSelection);
            provider.saveDocument(document);
        }
        // Runs even when there is no current document, so the flow moves on without saving
        // anything.
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_CONTRACT_SELECTED);
    }
}
