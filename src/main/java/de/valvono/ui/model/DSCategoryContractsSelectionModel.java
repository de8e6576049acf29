/*
 * Selection model for the category level. Rows are the provider's categories, and texts come from
 * string resources with German fallbacks. Choosing a row stores its id as the selected category,
 * then creates the action that lists that category's contracts.
 */
package de.valvono.ui.model;

import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.domain.DSContract;
import de.valvono.domain.DSContractsSelection;
import de.valvono.provider.contracts.DSContractsProvider;

/**
 * The first level when contracts are grouped: choosing a category lists its contracts.
 */
public class DSCategoryContractsSelectionModel extends DSContractsSelectionModel {

    @Override
    public DSContractsSelection[] getContractsSelections() {
        return DSContractsProvider.categories();
    }

    @Override
    public CharSequence getDescriptionText() {
        return text("category_selection_description", "Bitte wählen Sie eine Kategorie für Ihr Dokument.");
    }

    @Override
    public String getToolbarTitle() {
        return text("category_selection_title", "Kategorie wählen");
    }

    @Override
    public void setContractsSelection(DSContractsSelection contractsSelection) {
        // Only a DSContract carries an id. Any other selection type is ignored, and no action
        // follows.
        if (contractsSelection instanceof DSContract) {
            DSContractsProvider.setSelectedCategoryId(((DSContract) contractsSelection).getId());
            DSActionManager.createActionForState(DSActionState.ACTION_STATE_CONTRACTS_LISTED);
        }
    }
}
