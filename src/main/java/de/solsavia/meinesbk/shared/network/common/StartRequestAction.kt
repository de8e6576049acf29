/*
 * Runs an SCAPIRequest through a Ktor client and reports the outcome to the request's callback.
 * startRequestAction first adds the custom user agent header, picks one of four statement builders
 * by request method, runs the statement and passes the body text to onResponse. Each builder gets
 * its client from getHttpClientForUrl, sets method and body, lets prepareAuthenticationHeader add
 * its part, then copies the request's headers and params. Failures are sorted by exception type:
 * 4xx and 5xx bodies are read and logged, and any other throwable goes straight to onError.
 */
package de.solsavia.meinesbk.shared.network.common

import de.solsavia.meinesbk.shared.datamodel.common.SCAPIRequest
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.logic.common.SCLog
import io.ktor.client.features.ClientRequestException
import io.ktor.client.features.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.readText
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.Url
import io.ktor.http.contentType

internal suspend fun SCAbstractRequestManager.startRequestAction(apiRequest: SCAPIRequest) {
    // Everything below uses the returned request, not apiRequest, so the added user agent header
    // is what reaches the builders.
    val request = addCustomUserAgentHeader(apiRequest)

    // create statement and execute request
    try {
        // Any request method not listed here, including a plain GET, falls through to the get
        // builder.
        val statement = when (request.requestMethod) {
            RequestMethod.FORM_SUBMIT_POST -> {
                buildFormStatement(request.url, request.params, request.headers, true)
            }
            RequestMethod.FORM_SUBMIT_GET -> {
                buildFormStatement(request.url, request.params, request.headers, false)
            }
            RequestMethod.POST -> {
                buildPostStatement(request.url, request.params, request.data, request.headers)
            }
            RequestMethod.PUT -> {
                buildPutStatement(request.url, request.params, request.data, request.headers)
            }
            else -> {
                buildGetStatement(request.url, request.params, request.headers)
            }
        }
        // execute statement
        val jsonResponse = statement.receive<String>()

        // callback result
        request.callback.onResponse(jsonResponse)
    } catch (ce: ClientRequestException) {
        // The body is read once and reused for the blank check, the log line and, for a 401, as
        // the result itself.
        val responseBody = ce.response.readText()

        // at least a 4xx http exception occurred
        when {
            responseBody.isBlank() -> {
                SCLog.e(TAG, "startRequest: failed with empty response (ClientRequestException)")
                request.callback.onError(ce)
            }
            else -> {
                SCLog.d(TAG, "startRequest: failed with response: $responseBody")
                // A 401 with a non-blank body goes to onResponse, so the caller parses it like a
                // success; a blank 401 body already went to onError above.
                if (ce.response.status == HttpStatusCode.Unauthorized) {
                    // for this status code the response body is passed on as a result
                    request.callback.onResponse(responseBody)
                } else {
                    // client request failed with known status code, and response body
                    request.callback.onError(ce)
                }
            }
        }
    } catch (se: ServerResponseException) {
        // at least a 5xx http exception occurred
        val responseBody = se.response.readText()

        when {
            responseBody.isBlank() -> {
                SCLog.d(TAG, "startRequest: failed with empty response (ServerResponseException)")
            }
            else -> {
                SCLog.d(TAG, "startRequest: failed with response: $responseBody")
            }
        }
        // Unlike the 4xx branch, every 5xx ends in onError whatever the body holds; the body is
        // only logged.
        request.callback.onError(se)
    } catch (t: Throwable) {
        // unknown or common error
        request.callback.onError(t)
    }
}

private fun SCAbstractRequestManager.buildFormStatement(
    requestUrl: Url,
    requestParams: Map<String, String>?,
    requestHeaders: Map<String, String>,
    isPost: Boolean
): HttpStatement {
    SCLog.d(TAG, "submitForm: $requestUrl")
    // The client is chosen per url, and the statement is built here but only runs when receive is
    // called in startRequestAction.
    val client = getHttpClientForUrl(requestUrl)
    val builder = HttpRequestBuilder().apply {
        // form defaults, the method is replaced right after
        method = HttpMethod.Post
        // For a post an empty form body is the default, so a form without params still goes out
        // as form content; non-empty params replace it below. A get carries no body.
        body = if (isPost) FormDataContent(Parameters.Empty) else EmptyContent
        // With isPost false the request becomes a GET with EmptyContent, so its params can only go
        // into the query string.
        method = if (isPost) HttpMethod.Post else HttpMethod.Get
        accept(ContentType.Application.Json)
        url(requestUrl)
        // This runs before the caller's headers are copied in, so those headers are added after
        // whatever it sets.
        prepareAuthenticationHeader(this)
        requestHeaders.forEach { header(it.key, it.value) }
        // Example: params {a=1} with isPost false add ?a=1 to requestUrl; with isPost true they
        // become the form body a=1 and the url keeps its own query only.
        if (!requestParams.isNullOrEmpty() && !isPost) {
            requestParams.forEach { parameter(it.key, it.value) }
        } else if (!requestParams.isNullOrEmpty()) {
            body = FormDataContent(Parameters.build {
                // For posted forms the params travel in the form body, while the other builders put
                // them into the query string.
                requestParams.forEach { append(it.key, it.value) }
            })
        }
    }
    return HttpStatement(builder, client)
}

private fun SCAbstractRequestManager.buildPostStatement(
    requestUrl: Url,
    requestParams: Map<String, String>?,
    data: Any?,
    requestHeaders: Map<String, String>
): HttpStatement {
    SCLog.d(TAG, "post: $requestUrl")
    val client = getHttpClientForUrl(requestUrl)
    val builder = HttpRequestBuilder().apply {
        // The placeholder url is replaced by url(requestUrl) two lines down; method and body start
        // as defaults before the data check may swap the body.
        url("http", "localhost", 0, "/")
        method = HttpMethod.Post
        body = EmptyContent
        url(requestUrl)
        prepareAuthenticationHeader(this)
        // With data present the body is the object itself under a JSON content type, and turning
        // it into bytes is left to the client's setup; with null data an empty body goes out.
        if (data != null) {
            contentType(ContentType.Application.Json)
            body = data
        }
        requestHeaders.forEach { header(it.key, it.value) }
        if (!requestParams.isNullOrEmpty()) {
            requestParams.forEach { parameter(it.key, it.value) }
        }
    }
    return HttpStatement(builder, client)
}

private fun SCAbstractRequestManager.buildPutStatement(
    requestUrl: Url,
    requestParams: Map<String, String>?,
    data: Any?,
    requestHeaders: Map<String, String>
): HttpStatement {
    SCLog.d(TAG, "put: $requestUrl")
    val client = getHttpClientForUrl(requestUrl)
    val builder = HttpRequestBuilder().apply {
        url("http", "localhost", 0, "/")
        method = HttpMethod.Put
        body = EmptyContent
        url(requestUrl)
        prepareAuthenticationHeader(this)
        if (data != null) {
            // only set a json content type if the request does not bring its own
            if (!requestHeaders.containsKey("content-type")) {
                header("content-type", "application/json")
            }
            body = data
        }
        // Request headers are copied after the default content type, so both sets are on the
        // request.
        requestHeaders.forEach { header(it.key, it.value) }
        if (!requestParams.isNullOrEmpty()) {
            requestParams.forEach { parameter(it.key, it.value) }
        }
    }
    return HttpStatement(builder, client)
}

private fun SCAbstractRequestManager.buildGetStatement(
    requestUrl: Url,
    requestParams: Map<String, String>?,
    requestHeaders: Map<String, String>
): HttpStatement {
    SCLog.d(TAG, "get: $requestUrl")
    val client = getHttpClientForUrl(requestUrl)
    val builder = HttpRequestBuilder().apply {
        // The placeholder url is replaced by url(requestUrl) below, and a GET always carries
        // EmptyContent.
        url("http", "localhost", 0, "/")
        method = HttpMethod.Get
        body = EmptyContent
        url(requestUrl)
        prepareAuthenticationHeader(this)
        requestHeaders.forEach { header(it.key, it.value) }
        // Each param is appended to whatever query requestUrl already has, so duplicate names end
        // up side by side in the query.
        if (!requestParams.isNullOrEmpty()) {
            requestParams.forEach { parameter(it.key, it.value) }
        }
    }
    return HttpStatement(builder, client)
}
