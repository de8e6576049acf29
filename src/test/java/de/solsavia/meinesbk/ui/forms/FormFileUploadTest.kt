/*
 * Runs FileUploadItemTask against the backend's resumable upload endpoint and records what the
 * listener reports. The upload helper writes the file, starts the task and pumps the main looper
 * until the listener sets end or 20 seconds pass. The first test checks the chunked upload, the
 * stored name and bytes, and a failure once the session has ended. The second test seeds a
 * half-finished upload on the server and in TusUploadDao, and checks that the task continues from
 * there.
 */
package de.solsavia.meinesbk.ui.forms

import android.net.Uri
import android.os.Looper
import backend.BackendData
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.network.upload.FileUploadItemTask
import de.solsavia.meinesbk.network.upload.UploadListener
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import de.solsavia.meinesbk.util.database.TusUploadDao
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.random.Random

/** The resumable (tus) upload of one attached file, against the stand-in's upload service. */
@RunWith(RobolectricTestRunner::class)
class FormFileUploadTest {

    /**
     * events collects "start" and each progress report as "offset/total"; end is set by
     * onFinishedUpload (the destination URL) or by onError ("error"), and ends the wait in upload.
     */
    private val events = mutableListOf<String>()
    private var end: String? = null

    private val listener = object : UploadListener {
        override fun onStartUpload(item: SCFormViewDataFileUploadItem) { events += "start" }
        override fun onProgressUpdate(item: SCFormViewDataFileUploadItem, url: String, totalLength: Int, offset: Int) { events += "$offset/$totalLength" }
        override fun onFinishedUpload(item: SCFormViewDataFileUploadItem, destinationUrl: String) { end = destinationUrl }
        override fun onError(item: SCFormViewDataFileUploadItem, exception: Exception) { end = "error" }
    }

    /**
     * Returns the destination URL, "error", or null if 20 seconds pass without either callback.
     */
    private fun upload(app: MeineSBKApplication, bytes: ByteArray): String? {
        // The name contains a space, which the server records as "+".
        val file = File(app.cacheDir, "beleg scan.jpeg").apply { writeBytes(bytes) }
        // Reset first, or an earlier result would end the wait loop at once.
        end = null
        FileUploadItemTask(app, app.backendConfiguration, app.userManager, SCFormViewDataFileUploadItem(Uri.fromFile(file)), listener).startUpload()
        val until = System.currentTimeMillis() + 20000
        // Idles the main looper, then sleeps 20 ms, repeatedly, so that work done off the main
        // thread and messages posted to it both move forward.
        while (end == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return end
    }

    @Test
    fun aFileGoesUpInChunksAndAnEndedSessionFailsTheUpload() {
        PhoneHttp.install()
        val data = AppRunner.backend().data()
        val app = RuntimeEnvironment.getApplication() as MeineSBKApplication
        val session = data.createSession(data.user("A123456789"), false)
        // The user manager gets the values of a live backend session, so the upload requests run
        // in that session; setting active to false later ends it.
        app.userManager.onLogin(SCUserData(listOf(20, 22, 24), "A123456789", session.trlssess, session.feTypoUser, session.persistence, false))
        val bytes = Random(7).nextBytes(120000)

        val url = upload(app, bytes)!!
        // 120000 bytes in chunks of 51200: 51200, then 102400, then the remaining 17600 up to
        // 120000, each reported after it was sent.
        assertEquals(listOf("start", "51200/120000", "102400/120000", "120000/120000"), events)
        val upload = data.uploads.values.single()
        assertTrue(url, url.endsWith("/" + upload.id))
        assertEquals("beleg+scan.jpeg", upload.filename)
        assertArrayEquals(bytes, upload.data.toByteArray())

        // With the session ended, the task fails before reporting start or any progress, so events
        // stays empty.
        session.active = false
        events.clear()
        assertEquals("error", upload(app, bytes))
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun aCutOffUploadResumesAtTheOffsetTheServerHolds() {
        PhoneHttp.install()
        val data = AppRunner.backend().data()
        val app = RuntimeEnvironment.getApplication() as MeineSBKApplication
        val session = data.createSession(data.user("A123456789"), false)
        app.userManager.onLogin(SCUserData(listOf(20, 22, 24), "A123456789", session.trlssess, session.feTypoUser, session.persistence, false))
        val bytes = Random(9).nextBytes(120000)
        // an earlier attempt got its first chunk to the server and its state into the app's store before it was cut off
        val earlier = BackendData.Upload().apply {
            id = "0123456789abcdef"; length = 120000; user = data.user("A123456789"); filename = "beleg+scan.jpeg"
            this.data.write(bytes, 0, 51200)
        }
        data.uploads[earlier.id] = earlier
        val dao = TusUploadDao(app)
        // The local record has the same user and file URI that upload writes, and the server
        // location with offset 51200, which lets the task find it and go on.
        dao.saveUpload(dao.writableDatabase, "A123456789", Uri.fromFile(File(app.cacheDir, "beleg scan.jpeg")), "https://localhost:8443/file-upload/" + earlier.id, 51200)

        assertTrue(upload(app, bytes)!!.endsWith("/" + earlier.id))
        // Only the two remaining chunks are reported, with no "start". No second server upload is
        // created, and the earlier record ends up holding all the bytes.
        assertEquals(listOf("102400/120000", "120000/120000"), events)
        assertEquals(1, data.uploads.size)
        assertArrayEquals(bytes, earlier.data.toByteArray())
    }
}
