package de.solsavia.meinesbk.helper.common

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

object FileNameResolver {
    /**
     * Tries to determine the original file name from a [Uri]. If the scheme of the [Uri]
     * is equal to <pre>'content'<pre/> Android's [ContentProvider] is queried.
     * If this fails the last segment of the path is used.
     */
    fun getFileName(context: Context, uri: Uri): String? {
        var fileName: String? = null

        // Only content URIs are queried. Other schemes, such as file, go straight to the last path
        // segment.
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, null, null, null, null)?.use {
                // cursor can be null.
                if (it.moveToFirst()) {
                    fileName = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }

        if (fileName.isNullOrBlank()) {
            val pathLastSegment = uri.lastPathSegment

            if (!pathLastSegment.isNullOrBlank()) {
                fileName = pathLastSegment
            }
        }

        return fileName
    }
}
