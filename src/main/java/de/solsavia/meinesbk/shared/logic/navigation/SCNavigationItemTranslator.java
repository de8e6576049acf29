package de.solsavia.meinesbk.shared.logic.navigation;

/**
 * Turns the text id of a navigation item into the text shown.
 */
public interface SCNavigationItemTranslator {
    String getString(String textId);
}
