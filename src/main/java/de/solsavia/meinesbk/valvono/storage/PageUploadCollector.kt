/*
 * Converts a document's pages to JPEG files and reports all their Uris in one list once the result
 * count equals the page count. Conversion and storing run synchronously inside
 * convertDocumentPages, one page at a time. A failed page adds Uri.EMPTY, so the list still
 * reaches the page count and keeps the page order.
 */
package de.solsavia.meinesbk.valvono.storage

import android.content.Context
import android.net.Uri
import de.valvono.domain.DSPage

class PageUploadCollector(private val context: Context, private val callback: UriListCallback) : EventCallback,
    UriCallback {

    private var pageCount = 0
    private var documentName = ""
    private val uploadedUris = mutableListOf<Uri>()
    private var fileIndex = 0

    override fun onEvent(fileData: PageFileData?) {
        fileData?.let {
            val storeParameter = StoredFileParameter(
                "${this.documentName}_${System.currentTimeMillis()}_${fileIndex++}", "jpeg", it.fileData
            )
            ImageStorageImpl(context).storeFile(storeParameter, this)
        } ?: onUri(null)
    }

    override fun onUri(uri: Uri?) {
        uri?.let {
            uploadedUris += it
        } ?: run {
            uploadedUris += Uri.EMPTY
        }

        if (uploadedUris.size == pageCount) {
            callback.onUris(uploadedUris.toList())
        }
    }

    fun convertDocumentPages(documentName: String, pageList: List<DSPage>) {
        if (pageList.isEmpty()) {
            callback.onUris(listOf())
        } else {
            pageCount = pageList.size
            this.documentName = documentName
            uploadedUris.clear()
            pageList.forEach {
                PageImageConverter().convertPage(it, this)
            }
        }
    }
}
