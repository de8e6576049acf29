/*
 * Runs the document scanner from the host app the way a form's file field starts it, and checks
 * what the scan returns. A fake camera is installed through a Robolectric shadow. A lifecycle
 * callback built from a dynamic proxy captures the scan activity when it is created, so its result
 * can still be read after it closes. The first test scans, crops, rotates and saves two pages,
 * then reads the page files from the result's clip data. The second refuses the camera, then
 * discards a page, and expects a cancelled result and an empty document store.
 */
package de.solsavia.meinesbk.ui.valvono

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import androidx.appcompat.app.AlertDialog
import app.resource.ids.Ids
import app.resource.ids.ViewIds
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.valvono.action.ValvonoImageCropFragment
import de.solsavia.meinesbk.ui.valvono.action.ValvonoImageEditFragment
import de.solsavia.meinesbk.ui.valvono.action.ValvonoLiveScanFragment
import de.solsavia.meinesbk.ui.valvono.dialog.ValvonoTutorialDialogActivity
import de.valvono.provider.document.DSDocumentProviderBuilder
import de.valvono.ui.camera.PhoneCamera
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
import java.io.File
import java.lang.reflect.Proxy

/** Scanning a document from a form's file field: the pages come back to the form as files. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhoneCamera::class])
class ValvonoActivityTest {

    /** The scan screen last opened. */
    private var scanner: ValvonoActivity? = null

    private fun loggedIn(): AppRunner {
        AppRunner.backend()
        // The fake camera is installed before any scan screen opens.
        PhoneCamera.install()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")
        // The proxy acts only on onActivityCreated for a ValvonoActivity and returns null for
        // every call, which the void callback methods accept. The callback stays registered, so
        // scanner holds the scan screen created most recently.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(Application.ActivityLifecycleCallbacks::class.java)) { _, method, args ->
            if (method.name == "onActivityCreated" && args[0] is ValvonoActivity) scanner = args[0] as ValvonoActivity
            null
        } as Application.ActivityLifecycleCallbacks)
        return app
    }

    /** Starts the scan as the form's file field does (FormDetailFragment.startDocumentScan) and taps "Scannen" in the tutorial. */
    private fun AppRunner.scanFromForm(multiplePages: Boolean): AppRunner {
        // Started with request code 256. The extra with 354 is echoed back in the result intent,
        // which the first test checks.
        top!!.startActivityForResult(Intent(top, ValvonoActivity::class.java)
            .putExtra("ARGS_KEY_DOCUMENT_NAME", "Rechnung")
            .putExtra("ARGS_KEY_DOCUMENT_ALLOW_MULTIPLE_PAGES", multiplePages)
            .putExtra("ARG_DIALOG_REQUEST_CODE", 354), 256)
        settle()
        // The tutorial dialog comes first, and Scannen moves on into the scanner.
        assertEquals(ValvonoTutorialDialogActivity::class.java, top?.javaClass)
        return click("Scannen")
    }

    /**
     * The current scan step is the last child fragment of the fragment in content_frame, and the
     * !! fails the test if content_frame is empty.
     */
    private fun ValvonoActivity.screen() =
        supportFragmentManager.findFragmentById(R.id.content_frame)!!.childFragmentManager.fragments.last()

    /**
     * Answers the latest AlertDialog with its positive button.
     */
    private fun AppRunner.confirm(): AppRunner {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return settle()
    }

    @Test
    fun twoScannedPagesComeBackToTheFormAsFiles() {
        // Granting the camera permission up front lets the scanner go straight to the live view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val app = loggedIn().scanFromForm(multiplePages = true)
        val scan = scanner!!
        assertTrue(scan.screen() is ValvonoLiveScanFragment)

        // The releaser button takes a photo and opens the edit step.
        app.tap(ViewIds.releaserImageButton)
        assertTrue(scan.screen() is ValvonoImageEditFragment)
        app.click("Zuschneiden")
        assertTrue(scan.screen() is ValvonoImageCropFragment)
        // Saving the crop goes through the scan activity's options menu.
        shadowOf(scan).clickMenuItem(Ids.actionSaveCrop)
        app.settle()
        assertTrue(scan.screen() is ValvonoImageEditFragment)
        // Rotating the page and then saving it asks whether to add another page, and yes returns
        // to the live view.
        app.click("Drehen").tap(ViewIds.save_page_button)
        app.answer(positive = true)
        assertTrue(scan.screen() is ValvonoLiveScanFragment)

        // A second photo is taken and then redone, and the confirmation discards it and returns to
        // live scanning.
        app.tap(ViewIds.releaserImageButton).tap(ViewIds.redo_button).confirm()
        assertTrue(scan.screen() is ValvonoLiveScanFragment)
        // The third photo is saved and no is answered, which ends the scan with two pages.
        app.tap(ViewIds.releaserImageButton).tap(ViewIds.save_page_button).answer(positive = false)

        val result = shadowOf(scan)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(354, result.resultIntent.getIntExtra("ARG_DIALOG_REQUEST_CODE", 0))
        // Each clip item's URI string is used directly as a file path.
        val pages = result.resultIntent.clipData!!.let { clip -> (0 until clip.itemCount).map { File(clip.getItemAt(it).uri.toString()) } }
        // The two pages must be two distinct files.
        assertEquals(2, pages.toSet().size)
        assertTrue(pages.toString(), pages.all { it.name.startsWith("Rechnung_") })
        // the photographed page stands upright; the first one was turned on its side
        assertEquals(listOf(true, false), pages.map { BitmapFactory.decodeFile(it.path).let { page -> page.width > page.height } })
    }

    @Test
    fun aRefusedCameraOrADiscardedPageEndsTheScanWithoutFiles() {
        // No camera permission is granted in this test, so the scanner first shows its own
        // explanation.
        val app = loggedIn().scanFromForm(multiplePages = false)
        val refused = scanner!!
        assertTrue(app.texts().toString(), app.texts().contains(refused.getString(R.string.camera_permission_request_message)))
        app.answer(positive = true)
        assertTrue(shadowOf(refused).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        // the person refuses the camera in the system's question
        refused.onRequestPermissionsResult(3, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        // After the refusal, answering the next dialog negatively ends the scan as cancelled.
        app.settle().answer(positive = false)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).resultCode)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // With the permission granted, a page is photographed, left with back, and the discard is
        // confirmed.
        app.scanFromForm(multiplePages = false).tap(ViewIds.releaserImageButton).back().confirm()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner!!).resultCode)
        // Nothing was kept in the document store.
        assertEquals(0, DSDocumentProviderBuilder().createProvider().documentList().size)
    }
}
