package de.solsavia.meinesbk.shared.logic.startpage;

import de.solsavia.meinesbk.shared.datamodel.startpage.SCSearchResult;

import java.util.List;

/**
 * Receives the hits of a search, sorted by priority.
 */
public interface SCSearchCallback {
    void onSearchResult(String query, List<SCSearchResult> results);
}
