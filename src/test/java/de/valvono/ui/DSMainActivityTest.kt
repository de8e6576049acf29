/*
 * Runs the scanning module's own document screens inside the host app and checks them against the
 * mock backend's document service. Helpers walk the shown view tree of the top activity, where id
 * -2 stands for any direct child of a RecyclerView and -3 for any WebView. Other helpers tap,
 * confirm dialogs or follow tutorial links on what the walk finds. The main test starts the
 * module, scans a two-page document, picks a contract, opens a page in the gallery, sends the
 * document with its page uploads and deletes it. A separate test checks that a hint that has faded
 * out appears again.
 */
package de.valvono.ui

import android.Manifest
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.resource.ids.ResourceIdGroupF
import app.resource.ids.ViewIds
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.valvono.DSInstanceManager
import de.valvono.actionhandler.DSActionHandlerDefaultImpl
import de.valvono.actionhandler.DSActionManager
import de.valvono.ui.camera.PhoneCamera
import de.valvono.ui.components.hint.HintView
import de.valvono.ui.components.hint.HintViewModel
import de.valvono.ui.imagegallery.ui.GalleryActivity
import de.valvono.ui.recyclerview.AddDocumentViewHolder
import de.valvono.ui.recyclerview.AddPageCardViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The module's own document screens: list, detail, contract choice, gallery, sending and deleting. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhoneCamera::class])
class DSMainActivityTest {

    private fun AppRunner.views(id: Int): List<View> {
        val found = mutableListOf<View>()
        fun walk(view: View) {
            // A view that isn't shown, or whose ancestors aren't, is skipped along with its
            // children.
            if (!view.isShown) return
            // -2 and -3 serve as marker ids: -2 collects list cells and -3 collects web views.
            if (view.id == id || (id == -2 && view.parent is RecyclerView) || (id == -3 && view is WebView)) found += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(top!!.window.decorView)
        return found
    }

    private fun AppRunner.tap(id: Int, index: Int = 0): AppRunner {
        // index picks among several matches in tree order, and a missing view fails with
        // describe() of the current state.
        views(id).getOrNull(index)?.performClick() ?: throw AssertionError("no view $id in ${describe()}")
        return settle()
    }

    /** Taps the first shown list cell held by a view holder of the class. */
    private fun AppRunner.tapCell(holder: Class<*>): AppRunner {
        // The view holder class decides the match, so the same helper finds both the add-document
        // cell and the add-page cell.
        val cell = views(-2).firstOrNull { holder.isInstance((it.parent as RecyclerView).getChildViewHolder(it)) }
            ?: throw AssertionError("no ${holder.simpleName} in ${describe()}")
        cell.performClick()
        return settle()
    }

    private fun AppRunner.confirm(): AppRunner {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return settle()
    }

    /**
     * The last visible fragment of the top activity counts as the current screen.
     */
    private fun AppRunner.screen() = (top as FragmentActivity).supportFragmentManager.fragments.lastOrNull { it.isVisible }

    /** Taps the link on the shown page of the screen's tutorial. */
    private fun AppRunner.tapLink(url: String): AppRunner {
        val page = views(-3).first() as WebView
        // The URL is handed straight to the page's WebViewClient, as if the link on the page had
        // been followed.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, url)
        return settle()
    }

    private fun AppRunner.scanPage(): AppRunner {
        // When the tutorial page is shown, it is hidden for good first, so later scans skip it.
        if (views(-3).isNotEmpty()) tapLink("sc://tutorial-capture-hide?hideforever=1")
        tap(ViewIds.releaserImageButton)
        // Takes one photo and saves it as a page.
        return tap(ViewIds.save_page_button)
    }

    @Test
    fun aFadedOutScanHintIsShownAgainForTheSameText() {
        // The hint view is tested on its own, without a screen, and gets the same model twice.
        val hint = HintView(RuntimeEnvironment.getApplication())
        val closer = HintViewModel("Näher herangehen", ColorDrawable(Color.BLACK))
        hint.visibility = View.INVISIBLE
        hint.setHintViewModel(closer)
        hint.visibility = View.INVISIBLE // as fadeOutHint leaves it
        hint.setHintViewModel(closer)
        assertEquals(View.VISIBLE, hint.visibility)
    }

    @Test
    fun aTwoPageDocumentIsScannedSentAndDeleted() {
        val backend = AppRunner.backend()
        PhoneCamera.install()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // the module's own flow, as it runs without a host app's screens
        DSActionManager.registerActionHandler(DSActionHandlerDefaultImpl())
        // Starts the module's main activity from the current top screen.
        DSInstanceManager.getDsManager().startFromActivity(app.top)
        app.settle()
        assertEquals(DSMainActivity::class.java, app.top?.javaClass)
        assertTrue(app.screen() is MyDocumentsFragment)

        // The add-document cell starts a new document with a first scan and lands in its detail
        // screen.
        app.tapCell(AddDocumentViewHolder::class.java).scanPage()
        assertTrue(app.screen() is DocumentFragment)
        app.tapCell(AddPageCardViewHolder::class.java).scanPage()

        // The category field opens the contract choice, where a group and then a contract are
        // picked.
        app.tap(R.id.category_text_input)
        assertTrue(app.screen() is ContractsFragment)
        app.click("Rechnungen")
        app.click("Arztrechnung")
        assertTrue(app.screen() is DocumentFragment)
        // The detail screen shows the chosen contract and the page count, 2 of 50.
        assertTrue(app.texts().containsAll(listOf("Arztrechnung", "Seiten (2/50)")))
        app.click("STATUS")
        assertTrue(app.texts().containsAll(listOf("Noch nicht gesendet", "Gesendet")))
        app.click("ANGABEN")

        var cell = app.views(R.id.documentPageImage)[1]
        // The second page's image is followed up to the row that is a direct child of the list,
        // and that row is clicked.
        while (cell.parent !is RecyclerView) cell = cell.parent as View
        cell.performClick()
        app.settle()
        assertEquals(GalleryActivity::class.java, app.top?.javaClass)
        app.back()

        // Back from the detail screen returns to the list, which now names the document by its
        // contract.
        app.back()
        assertTrue(app.screen() is MyDocumentsFragment)
        assertTrue(app.texts().contains("Arztrechnung"))
        // Sending creates the document on the server as id 1001, uploads both pages and completes
        // it.
        app.tap(ResourceIdGroupF.document_button_send).confirm()
        assertTrue(app.texts().contains("Gesendet"))
        assertTrue(backend.requests().containsAll(listOf("POST /dms/v1/documents", "PUT /dms/v1/documents/1001/pages/1",
            "PUT /dms/v1/documents/1001/pages/2", "POST /dms/v1/documents/1001/complete")))

        // Deleting sends a DELETE for that server id and removes the card, so no delete button is
        // left.
        app.tap(ResourceIdGroupF.document_button_delete).confirm()
        assertTrue(backend.requests().contains("DELETE /dms/v1/documents/1001"))
        assertTrue(app.views(ResourceIdGroupF.document_button_delete).isEmpty())
    }
}
