/*
 * Volley request base that hands each parsed response's headers to an abstract hook before the
 * inherited body parsing runs.
 */
package de.solsavia.meinesbk.network.tusupload

import com.android.volley.Header
import com.android.volley.NetworkResponse
import com.android.volley.Response

abstract class HeaderAwareRequest(
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : TusBaseRequest(method, url, listener, errorListener) {

    // hands the response headers to the subclass before the body is parsed
    protected override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        response?.apply {
            val allHeaders = this.allHeaders
            // A null header list becomes an empty one, so implementations never see null; a null
            // response skips the hook entirely.
            onReceivedHeaders(allHeaders ?: mutableListOf())
        }
        return super.parseNetworkResponse(response)
    }

    abstract fun onReceivedHeaders(allHeaders: MutableList<Header>)

}
