package de.valvono.domain;

/**
 * A row of the contract / category selection list.
 */
public interface DSContractsSelection {

    DSHint getHint();

    boolean hasHint();

    boolean hasConfirmationHint();

    String getSelectionTitle();

    String getSelectionSubtitle();

    String getSelectionImageUrl();
}
