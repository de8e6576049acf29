/*
 * Performs the tus creation step: a POST to the configured file upload endpoint that announces the
 * file's name and total length. The Location header of the response becomes the URL for all later
 * chunk PATCHes. The URL or an error reaches the caller through UploadCallback.onUrlReceived,
 * coming from the header hook on success or from InitialErrorLogger when Volley reports a failure.
 * The body listener only logs. Login check, shared queue, auth headers and retry policy match
 * TusDataUpload; the method, the headers and the callback it drives differ.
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
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

/// What is the difference between initial and data upload?
///
/// The initial upload is the first upload request to the server.
///   * It determines the upload url for all uploads of this file.
///   * It will contain the filename and upload length in the header.
///
/// The data upload will be called multiple times to upload the actual data in chunks.
///   * It determines the offset to be submitted for each chunk.
///   * It will contain the current upload offset in the header.
internal class TusInitialUpload : TusRequestBase() {

    companion object InitialSender {

        /**
         * Builds the tus Upload-Metadata value: the key "filename", a space, then the Base64 of
         * the name's UTF-8 bytes, so names with spaces or non-ASCII characters fit in a header.
         */
        private fun encodeFilename(filename: String): String {
            val encodedFilename =
                TusBaseRequest.encodeBase64(filename.toByteArray(Charsets.UTF_8))
            return String.format("filename %s", encodedFilename)
        }

        fun requestInitialUpload(
            context: Context,
            configuration: SCBackendConfiguration,
            userManager: SCUserManager,
            filename: String,
            length: Long,
            callback: UploadCallback
        ) {
            // With no session, a synthetic 401 ClientError is reported and no request is made.
            if (!userManager.isLoggedIn) {
                SCLog.e(
                    "TusInitialRequest",
                    "doRequest: no user is logged in, no session data available"
                )
                callback.onUrlReceived(
                    null,
                    ClientError(NetworkResponse(401, byteArrayOf(), true, 0L, emptyList()))
                )
                return
            }

            // The endpoint is the environment's base URL plus the fixed upload path, so switching
            // the environment changes where uploads are created.
            val url =
                configuration.meineSbkUrlForEnvironment() + SCBackendAddress.ADDRESS_FILE_UPLOAD.value
            val requestQueue = requestQueue(context)
            val stringRequest = object : HeaderAwareRequest(
                method = Request.Method.POST,
                url = url,
                InitialResponseLogger,
                InitialErrorLogger(callback)
            ) {
                override fun onReceivedHeaders(allHeaders: MutableList<Header>) {
                    SCLog.d("TusInitialRequest", "onReceivedHeaders: ")
                    // Location is matched without regard to letter case, and its value is passed
                    // on unchanged to serve directly as the PATCH URL.
                    val location = findHeaderValue("Location", allHeaders)
                    if (location != null) {
                        callback.onUrlReceived(location, null)
                    } else {
                        val exception = IllegalArgumentException("could not find location header")
                        SCLog.d("TusInitialRequest", "could not find location header", exception)
                        callback.onUrlReceived(null, exception)
                    }
                }

                override fun getHeaders(): MutableMap<String, String> {
                    val headers = mutableMapOf<String, String>()
                    headers.putAll(buildAuthHeaders(context, userManager))
                    headers["User-Agent"] = "OGSMobileAppRequest Android"
                    headers["Upload-Metadata"] = encodeFilename(filename)
                    // Upload-Length announces the full byte count up front, which tells the server
                    // when the upload is complete.
                    headers["Upload-Length"] = length.toString()
                    headers["Tus-Resumable"] = "1.0.0"
                    return headers
                }
            }
            stringRequest.setRetryPolicy(
                DefaultRetryPolicy(
                    30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            )
            requestQueue.add(stringRequest)
        }

        private object InitialResponseLogger : Response.Listener<String> {
            override fun onResponse(response: String) {
                SCLog.d("TusInitialRequest", "onResponse: $response")

            }
        }

        private class InitialErrorLogger(private val callback: UploadCallback) : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                // Failures here are logged at error level, unlike in the data upload, and the URL
                // is reported as null.
                SCLog.e("TusInitialRequest", "onErrorResponse: ", error)
                callback.onUrlReceived(null, error)
            }

        }

    }
}
