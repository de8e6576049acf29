/*
 * Sends one chunk of a tus upload as a PATCH to an upload URL obtained earlier, and reports the
 * server's new offset through UploadCallback.onOffsetReceived. The anonymous HeaderAwareRequest
 * reads the Upload-Offset response header in its header hook. The body listener only logs, while
 * the error listener forwards the Volley error with a null offset. Each call builds a fresh
 * request carrying the given bytes and offset and enqueues it on the shared queue. Because the
 * next offset comes from this callback, chunks go out one after another.
 */
package de.solsavia.meinesbk.network.tusupload

import android.content.Context
import com.android.volley.ClientError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Header
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.user.SCUserManager

internal class TusDataUpload : TusRequestBase() {



    companion object DataSender {

        fun upload(
            context: Context,
            userManager: SCUserManager,
            upload: ByteArray,
            offset: Int,
            location: String,
            callback: UploadCallback
        ) {
            // Without a session no request is sent; a synthetic 401 ClientError with an empty body
            // is reported instead, which the uploader handles as an ordinary error.
            if (!userManager.isLoggedIn) {
                SCLog.e(
                    "TusDataRequest",
                    "doRequest: no user is logged in, no session data available"
                )
                callback.onOffsetReceived(
                    null,
                    ClientError(NetworkResponse(401, byteArrayOf(), true, 0L, emptyList()))
                )
                return
            }

            // One request queue is shared by all chunks.
            val requestQueue = requestQueue(context)
            val stringRequest = object : HeaderAwareRequest(
                method = Request.Method.PATCH,
                url = location,
                DataResponseLogger,
                DataErrorLogger(callback)
            ) {
                override fun getBody(): ByteArray {
                    return upload
                }

                override fun getHeaders(): MutableMap<String, String> {
                    val headers = mutableMapOf<String, String>()
                    headers.putAll(buildAuthHeaders(context, userManager))
                    headers["User-Agent"] = "OGSMobileAppRequest Android"
                    // Upload-Offset tells the server where these bytes start; under tus the server
                    // refuses a PATCH whose offset differs from the one it holds.
                    headers["Upload-Offset"] = offset.toString()
                    headers["Content-Type"] = "application/offset+octet-stream"
                    headers["Tus-Resumable"] = "1.0.0"
                    return headers
                }

                override fun getBodyContentType(): String {
                    return "application/offset+octet-stream"
                }

                override fun onReceivedHeaders(allHeaders: MutableList<Header>) {
                    SCLog.d("TusDataRequest", "onReceivedHeaders: ")

                    // This local shadows the parameter and holds the server's offset after the
                    // chunk was applied, e.g. 51200 after a full first chunk sent at offset 0; the
                    // value is converted with toInt before being reported.
                    val offset = findHeaderValue("Upload-Offset", allHeaders)
                    if (offset != null) {
                        callback.onOffsetReceived(offset.toInt(), null)
                    } else {
                        val exception = IllegalArgumentException("could not find upload offset header")
                        SCLog.d("TusDataRequest", "could not find upload offset header", exception)
                        callback.onOffsetReceived(null, exception)
                    }
                }

            }
            // Uses a 30 second timeout with Volley's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(
                DefaultRetryPolicy(
                    30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            )
            requestQueue.add(stringRequest)
        }

        private object DataResponseLogger : Response.Listener<String> {
            override fun onResponse(response: String) {
                SCLog.d("TusDataRequest", "onResponse: $response")

            }
        }

        private class DataErrorLogger(private val callback: UploadCallback) :
            Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                SCLog.d("TusDataRequest", "onErrorResponse: ", error)
                callback.onOffsetReceived(null, error)
            }

        }

    }


}
