/*
 * Base for selection screens. Subclasses supply the rows, the texts, and the reaction to a choice.
 */
package de.valvono.ui.model;

import de.valvono.domain.DSContractsSelection;

/**
 * What a selection list shows and what choosing a row does.
 */
public abstract class DSContractsSelectionModel {

    public abstract DSContractsSelection[] getContractsSelections();

    public abstract CharSequence getDescriptionText();

    public abstract String getToolbarTitle();

    public abstract void setContractsSelection(DSContractsSelection contractsSelection);

    static String text(String resourceName, String fallback) {
        String value = de.valvono.utils.DSAssetHelper.getStringByResourceName(resourceName);
        // A missing string, or a lookup that returns the resource name itself, yields the fallback
        // text.
        return value == null || value.equals(resourceName) ? fallback : value;
    }
}
