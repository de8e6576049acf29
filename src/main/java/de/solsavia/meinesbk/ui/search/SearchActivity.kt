/*
 * Full-screen search that sends typed text to the search items handler, lists what comes back, and
 * then closes with a result for the caller. Typing two or more characters schedules a search 1.5
 * seconds later and cancels any earlier pending one, while submitting searches at once. Both paths
 * end in query, which shows the progress view, asks the handler and tracks the event. The handler
 * answers through onSearchResult, which fills the adapter or shows the no-results layout. Tapping
 * a result either finishes with the internal link in resultExtras or, for other links, asks for
 * confirmation in a dialog before opening the link with ACTION_VIEW.
 */
package de.solsavia.meinesbk.ui.search

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.AppHelper
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.helper.common.LifecycleCallback
import de.solsavia.meinesbk.helper.common.UrlUtils
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutInformation
import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.datamodel.startpage.SCSearchResult
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.shared.logic.startpage.SCSearchCallback
import de.solsavia.meinesbk.shared.logic.startpage.SCSearchHandler
import de.solsavia.meinesbk.shared.logic.startpage.SCSearchItemsHandler
import de.solsavia.meinesbk.shared.logic.startpage.SCSearchItemsHandlerImpl
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.dialog.AppLeavingDialogActivity
import de.solsavia.meinesbk.ui.online.AutoLogoutActivity

class SearchActivity :
  AutoLogoutActivity(),
  MenuItem.OnActionExpandListener,
  SearchView.OnQueryTextListener,
  SCSearchHandler,
  SCSearchCallback,
  SearchResultListener,
  LifecycleCallback {
  /**
   * Collects the values handed back to the caller, the chosen internal link or the auto-logout
   * flag; setResult copies them into the intent.
   */
  private val resultExtras = Bundle()
  /**
   * Runs the delayed search tasks; queryDelayed posts to it and every cancel removes from it.
   */
  private val handler = Handler()
  /**
   * Stays DE unless onCreate finds the application and reads the language from it.
   */
  private var language = SCLanguageCode.DE
  /**
   * Null until onCreate finds the application; while null, both search paths only log an error.
   */
  private var searchItemsHandler: SCSearchItemsHandler? = null
  /**
   * The one pending delayed search, kept so that later typing, an immediate query and onDestroy
   * can remove it from handler.
   */
  private var delayedSearchTask: Runnable? = null
  private var searchView: SearchView? = null
  private var resultsAdapter: SearchResultsAdapter? = null
  private var trackingManager: SCTrackingManager? = null
  /**
   * Set by openUrl for external links and run once by onActivityResult when the dialog code 260
   * comes back.
   */
  private var pendingActivityResult: (() -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_search)
    logoutOverlay = findViewById(ResourceIds.logoutOverlay_search)
    mToolbar = findViewById<Toolbar>(ResourceIds.toolbar_search)
    setSupportActionBar(mToolbar)

    // With ADJUST_PAN the window is panned, not resized, when the keyboard appears.
    this.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

    // Without the application, searchItemsHandler and trackingManager stay null.
    sbkApplication()?.let {
      language = AppHelper.getLanguageCode(it)
      searchItemsHandler = SCSearchItemsHandlerImpl(it.fileStore)
      trackingManager = it.trackingManager
    }
    trackingManager?.trackView(SCTrackingView.Search)

    val linearLayoutManager = LinearLayoutManager(this).apply {
      orientation = LinearLayoutManager.VERTICAL
    }

    findViewById<RecyclerView>(ResourceIds.resultsRecyclerView_search).let {
      it.layoutManager = linearLayoutManager
      // Any scroll state change, including the start of a drag, hides the keyboard.
      it.addOnScrollListener(ScrollListener())
    }

    // The divider is added only if the drawable can be loaded.
    ContextCompat.getDrawable(this, R.drawable.divider_search_overlay)?.let {
      val divider: RecyclerView.ItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
        setDrawable(it)
      }
      findViewById<RecyclerView>(ResourceIds.resultsRecyclerView_search).addItemDecoration(divider)
    }
    // The activity is the SearchResultListener, so row taps come back to onSearchResult2.
    resultsAdapter = SearchResultsAdapter(this)
    findViewById<RecyclerView>(ResourceIds.resultsRecyclerView_search).adapter = resultsAdapter
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_search_expanded, menu)

    val searchItem = menu?.findItem(R.id.action_search_expanded)
    searchItem?.setOnActionExpandListener(this)
    (searchItem?.actionView as? SearchView)?.let { search ->
      searchView = search.apply {
        queryHint = getString(R.string.search_placeholder)
        setOnQueryTextListener(this@SearchActivity)
        // Int.MAX_VALUE removes the width limit, so the search field can span the toolbar.
        maxWidth = Int.MAX_VALUE
      }
    }
    // Expanding at once opens the search field as soon as the menu is built; collapsing it later
    // ends the activity.
    searchItem?.expandActionView()

    return super.onCreateOptionsMenu(menu)
  }

  private fun clearFocusFromViews() {
    findViewById<LinearLayout>(ResourceIds.contentLayout_search)?.findFocus()?.clearFocus()
    searchView?.clearFocus()
  }

  inner class ScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      super.onScrollStateChanged(recyclerView, newState)
      hideKeyboard()
    }
  }

  override fun onDestroy() {
    delayedSearchTask?.let { handler.removeCallbacks(it) }
    findViewById<RecyclerView>(ResourceIds.resultsRecyclerView_search)?.clearOnScrollListeners()
    super.onDestroy()
  }

  /**
   * These inherited hooks do nothing here: the toolbar is set in onCreate and this screen loads no
   * fragments.
   */
  override fun setupToolbar() {
  }

  override fun hideHomeButton() {
  }

  override fun showHomeButton() {
  }

  override fun loadContentFragment(fragment: Fragment?, addToBackStack: Boolean, animate: Boolean) {
  }

  override fun replaceFragment(containerId: Int, fragment: Fragment?, addToBackStack: Boolean, animate: Boolean) {
  }

  /**
   * Returning false keeps the field from collapsing; the activity finishes as cancelled instead.
   */
  override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
    finishCanceled()
    return false
  }

  override fun onMenuItemActionExpand(item: MenuItem?) = true

  /**
   * Each change cancels the pending search and empties the list, so old results never stay under
   * new text. Only text of at least 2 characters schedules a search: "a" just clears the list,
   * while "ab" is searched 1.5 s after the last change.
   */
  override fun onQueryTextChange(query: String?) : Boolean {
    delayedSearchTask?.let { handler.removeCallbacks(it) }
    resultsAdapter?.clearResults(query ?: "")
    hideNoResultsLayout()
    searchItemsHandler?.let {
      val searchText = query ?: ""
      if (searchText.length >= 2) {
        queryDelayed(searchText, language, it, this)
      }
    } ?: SCLog.e(TAG, "onTextChanged: searchItemsHandler is null!!")
    return false
  }

  /**
   * Unlike typing, submitting has no minimum length and no delay, so "a" is searched at once.
   */
  override fun onQueryTextSubmit(query: String?): Boolean {
    startSearch(query ?: "")
    clearFocusFromViews()
    return false
  }

  /**
   * The text is trimmed before searching and tracking, so "  card " is searched as "card". The
   * answer arrives through callback.
   */
  override fun query(query: String, lang: SCLanguageCode, itemsHandler: SCSearchItemsHandler, callback: SCSearchCallback) {
    val trimmed = query.trim()
    SCLog.d(TAG, "query: $trimmed")

    // Cancelling here stops a delayed task from searching the same text a second time.
    // onLoadingStarted shows the progress view, and onSearchResult hides it.
    delayedSearchTask?.let { handler.removeCallbacks(it) }
    onLoadingStarted()

    itemsHandler.querySearch(trimmed, lang, callback)
    trackingManager?.trackEvent(SCTrackingView.Search, SCTrackingEvent.Search, trimmed)
  }

  override fun queryDelayed(query: String, lang: SCLanguageCode, itemsHandler: SCSearchItemsHandler, callback: SCSearchCallback) {
    SCLog.d(TAG, "queryDelayed: $query")

    delayedSearchTask?.let { handler.removeCallbacks(it) }

    val delayedSearchTask = Runnable {
      startSearch(query)
    }
    // The delay is 1500 ms; the task calls startSearch, which reads language and
    // searchItemsHandler from the fields when it runs.
    handler.postDelayed(delayedSearchTask, 1500L)
    this.delayedSearchTask = delayedSearchTask
  }

  /**
   * The progress view is hidden first. An empty list is tracked as a no-result search and shows
   * the no-results layout; in both cases the adapter gets the list, so an empty list shows no
   * rows.
   */
  override fun onSearchResult(query: String, results: MutableList<SCSearchResult>) {
    SCLog.d(TAG, "onSearchResult: found ${results.size} elements for query $query")

    onLoadingFinished()
    if (results.isEmpty()) {
      trackingManager?.trackEvent(SCTrackingView.Search, SCTrackingEvent.SearchNoResult, query)
      showNoResults(query)
    } else {
      hideNoResultsLayout()
    }

    resultsAdapter?.setResults(query, results)
  }

  /**
   * Called when a row is tapped; the click is tracked with the query that produced the list.
   */
  override fun onSearchResult2(query: String, item: SCSearchResult) {
    trackingManager?.trackEvent(SCTrackingView.Search, SCTrackingEvent.SearchResultClick, query)
    openUrl(item.url)
  }

  override fun onLoadingFinished() {
    // runOnUiThread lets onLoadingFinished and onLoadingStarted be called from any thread.
    runOnUiThread {
      findViewById<View>(ResourceIds.progressView_search)?.visibility = View.GONE
    }
  }

  override fun onLoadingStarted() {
    runOnUiThread {
      findViewById<View>(ResourceIds.progressView_search)?.visibility = View.VISIBLE
    }
  }

  /**
   * Puts ARGS_KEY_SHOULD_AUTOLOGOUT into resultExtras and finishes as cancelled, so the flag
   * reaches the caller in the result intent.
   */
  override fun performLogout(logoutInfo: SCLogoutInformation) {
    resultExtras.putBoolean("ARGS_KEY_SHOULD_AUTOLOGOUT", true)
    finishCanceled()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // If the returned data carries ARG_DIALOG_REQUEST_CODE, that value is matched; otherwise
    // requestCode is used.
    val resultDialogRequestCode = data?.extras?.getInt("ARG_DIALOG_REQUEST_CODE", requestCode) ?: requestCode
    when (resultDialogRequestCode) {
      260 -> {
        // Clearing after the call means a later result cannot open the same link again.
        pendingActivityResult?.invoke()
        pendingActivityResult = null
      }
    }
  }

  /**
   * With no body, Back does not run the default handling on this screen.
   */
  override fun onBackPressed() {
  }

  /**
   * Maps canceled to DialogResult.CANCELED or POSITIVE and returns this activity's own intent,
   * with resultExtras added, as the result data.
   */
  private fun setResult(canceled: Boolean) {
    val resultCode: Int
    if (canceled) {
      resultCode = DialogResult.CANCELED.value
    } else {
      resultCode = DialogResult.POSITIVE.value
    }
    intent.putExtras(resultExtras)

    setResult(resultCode, this.intent)
  }

  private fun finishCanceled() {
    setResult(true)
    finish()
  }

  private fun hideKeyboard() {
    ActionUtils.hideKeyboard(this)
    clearFocusFromViews()
  }

  private fun finishPositive() {
    setResult(false)
    finish()
  }

  private fun hideNoResultsLayout() {
    this.findViewById<ConstraintLayout>(ResourceIds.noResultsLayout_search).visibility = View.GONE
  }

  /**
   * Does nothing when the application or its backend configuration is missing. Internal links
   * finish the activity with the link in resultExtras. Any other link first shows
   * AppLeavingDialogActivity, and the link is opened only from pendingActivityResult.
   */
  private fun openUrl(url: String) {
    sbkApplication()?.backendConfiguration?.let { backendConfiguration ->
      if (UrlUtils.isInternalUrl(url, backendConfiguration)) {
          resultExtras.putString("ARGS_KEY_SEARCH_RESULT_LINK", url)
          finishPositive()
      } else {
        // Runs once the app-leaving dialog has been confirmed
        pendingActivityResult = {
          Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
              startActivity(intent)
            } catch (exc: ActivityNotFoundException) {
              SCLog.e(TAG, "openUrl: the url $url can not be opened", exc)
            }
          }, 200L)
        }
        val intent = Intent(this, AppLeavingDialogActivity::class.java).apply {
          putExtra("ARG_DIALOG_REQUEST_CODE", 260)
        }
        // The intent carries 260 as ARG_DIALOG_REQUEST_CODE, while 256 is the request code it is
        // started with.
        startGuardedActivityForResult(intent, 256)
      }
    }
  }

  /**
   * Queries longer than 30 characters are cut to the first 30 plus an ellipsis; a 42-character
   * query shows 30 characters and "…". The text is filled into the search_no_results format
   * string.
   */
  private fun showNoResults(query: String) {
    val searchText = if (query.length > 30) {
      query.substring(0, 30) + "…"
    } else {
      query
    }
    val noResultsText = String.format(getString(R.string.search_no_results), searchText)
    findViewById<ConstraintLayout>(ResourceIds.noResultsLayout_search).visibility = View.VISIBLE
    findViewById<TextView>(ResourceIds.noResultsTitleText_search).text = noResultsText
  }

  /**
   * Shared by submit and the delayed task; it logs instead of searching when the handler is
   * missing.
   */
  private fun startSearch(query: String) {
    searchItemsHandler?.let {
      this.query(query, language, it, this)
    } ?: SCLog.e(TAG, "startSearch: searchItemsHandler is null!!")
  }

  companion object {
    private const val TAG = "SearchActivity"
  }
}
