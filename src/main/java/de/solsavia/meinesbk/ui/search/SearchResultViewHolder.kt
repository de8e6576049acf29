/*
 * Shows one search result row with its title and category, and sets an accessibility description
 * built from both.
 */
package de.solsavia.meinesbk.ui.search

import android.view.View
import android.widget.LinearLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.startpage.SCSearchResult
import de.solsavia.meinesbk.ui.custom.TextView

class SearchResultViewHolder(view: View) : BaseViewHolder(view) {
  private val layoutContainer = view.findViewById<LinearLayout>(R.id.layout_searchResult)
  private val titleText = view.findViewById<TextView>(R.id.text_searchResultTitle)
  private val categoryText = view.findViewById<TextView>(R.id.text_searchResultCategory)

  fun bind(query: String, searchResult: SCSearchResult, clickListener: SearchResultListener) {
    titleText.text = searchResult.title
    categoryText.text = searchResult.category
    layoutContainer.contentDescription = String.format(
      itemContext.getString(R.string.accessibility_search_link_in_list),
      searchResult.title,
      searchResult.category)

    // The query is captured at bind time, so a tap reports the query that produced this row to the
    // listener's onSearchResult2.
    layoutContainer.setOnClickListener {
      clickListener.onSearchResult2(query, searchResult)
    }
  }
}
