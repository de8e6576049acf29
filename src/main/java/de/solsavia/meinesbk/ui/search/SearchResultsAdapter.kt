/*
 * Feeds the search results list by holding the current results and the query that produced them,
 * and by creating a SearchResultViewHolder for every row. clearResults and setResults both replace
 * the whole list and redraw every row.
 */
package de.solsavia.meinesbk.ui.search

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.startpage.SCSearchResult

class SearchResultsAdapter(private val clickListener: SearchResultListener) : RecyclerView.Adapter<BaseViewHolder>() {
  /**
   * Null means no rows, and getItemCount then returns 0.
   */
  private var searchResults: MutableList<SCSearchResult>? = null
  private var query: String = ""

  override fun getItemCount(): Int {
    return searchResults?.size ?: 0
  }

  override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    // The query stored with the list is passed to each row, so a tap reports it.
    if (holder is SearchResultViewHolder) {
      searchResults?.let {
        holder.bind(query, it[position], clickListener)
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
    val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val view = inflater.inflate(R.layout.layout_search_result, parent, false)

    return SearchResultViewHolder(view)
  }

  fun clearResults(query: String) {
    this.searchResults = null
    this.query = query
    notifyDataSetChanged()
  }

  fun setResults(query: String, results: MutableList<SCSearchResult>) {
    this.searchResults = results
    this.query = query
    notifyDataSetChanged()
  }
}
