package de.solsavia.meinesbk.ui.online

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import org.robolectric.Shadows.shadowOf

/** What a person does and sees on the logged-in screens. */

val AppRunner.bottomNavigation: BottomNavigationView
    get() = top!!.findViewById(R.id.online_bottom_nav)

/** Taps a tab of the bottom navigation. */
fun AppRunner.tab(id: Int): AppRunner {
    bottomNavigation.selectedItemId = id
    return settle()
}

/** The screen shown in the activity's navigation host (online or offline). */
fun AppRunner.screen(): Fragment? {
    val host = (top as FragmentActivity).supportFragmentManager.let { it.findFragmentById(R.id.content_frame) ?: it.findFragmentById(R.id.nav_host_fragment_offline) }
    return host?.childFragmentManager?.primaryNavigationFragment
}

fun AppRunner.find(match: (View) -> Boolean): View? {
    fun walk(view: View): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { walk(view.getChildAt(it)) }
        else -> null
    }
    return walk(top!!.window.decorView)
}

/** The web view on the screen. */
fun AppRunner.web(): WebView = find { it is WebView && it.isShown } as WebView

/** The page's link is tapped: the web engine asks the app's client whether it takes the link over. */
fun AppRunner.tapLink(url: String): AppRunner {
    val web = web()
    shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
    return settle()
}

/** Scrolls the list until a row shows the text. */
fun AppRunner.scrollTo(listId: Int, text: String): AppRunner {
    val list = top!!.findViewById<RecyclerView>(listId)
    var position = 0
    while (text !in texts() && position < list.adapter!!.itemCount) {
        list.scrollToPosition(position++)
        settle(quietMillis = 200)
    }
    return this
}
