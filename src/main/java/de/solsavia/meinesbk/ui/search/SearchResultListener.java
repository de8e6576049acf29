/*
 * Callback that receives a search result together with the keyword that produced it.
 */
package de.solsavia.meinesbk.ui.search;

import de.solsavia.meinesbk.shared.datamodel.startpage.SCSearchResult;

import org.jetbrains.annotations.NotNull;

public interface SearchResultListener
{
    void onSearchResult2(@NotNull String keyword, @NotNull SCSearchResult searchResult);
}
