package de.solsavia.meinesbk.network.tusupload

import android.util.Base64

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * Volley request of the tus upload. Subclasses give the tus headers and, for chunks, the body.
 */
open class TusBaseRequest(
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

    companion object {
        /**
         * Base64 without line breaks, as tus header values must stay on one line.
         */
        fun encodeBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
