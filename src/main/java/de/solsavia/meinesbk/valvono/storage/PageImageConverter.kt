/*
 * Encodes a page's image as JPEG at quality 100 and passes the bytes, with sortOrder plus one,
 * straight to the callback.
 */
package de.solsavia.meinesbk.valvono.storage

import android.graphics.Bitmap
import de.valvono.domain.DSPage
import de.valvono.utils.DSUiUtils
import java.io.ByteArrayOutputStream

class PageImageConverter {

    fun convertPage(page: DSPage, eventCallback: EventCallback) {
        val stream = ByteArrayOutputStream()
        DSUiUtils.convertMatToBitmap(page.image)
            .compress(Bitmap.CompressFormat.JPEG, 100, stream)
        eventCallback.onEvent(PageFileData(page.sortOrder + 1, stream.toByteArray()))
    }
}
