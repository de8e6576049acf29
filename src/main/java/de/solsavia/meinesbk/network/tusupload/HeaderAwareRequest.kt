package de.solsavia.meinesbk.network.tusupload

import com.android.volley.Header
import com.android.volley.NetworkResponse
import com.android.volley.Response

/**
 * Tus reports its results in response headers (Location, Upload-Offset), not in the body. This
 * class hands those headers to subclasses.
 */
abstract class HeaderAwareRequest(
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : TusBaseRequest(method, url, listener, errorListener) {

    private var receivedHeaders: MutableList<Header>? = null

    // keeps the response headers that the network thread reads; with a null response the header
    // hook is skipped. The parent still parses the response.
    protected override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        receivedHeaders = response?.let { it.allHeaders ?: mutableListOf() }
        return super.parseNetworkResponse(response)
    }

    // hands the headers to the subclass where Volley delivers the response, on the main thread, so
    // the callbacks of uploads that run side by side come one after the other
    override fun deliverResponse(response: String?) {
        receivedHeaders?.let { onReceivedHeaders(it) }
        super.deliverResponse(response)
    }

    abstract fun onReceivedHeaders(allHeaders: MutableList<Header>)

}
