// Stand-in for the phone's HttpURLConnection where it differs from the JVM's.
package de.solsavia.meinesbk.ui.forms

import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Field
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.security.Permission
import java.security.Principal
import java.security.cert.Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

/**
 * Makes the test JVM's HttpURLConnection behave as the phone's where the two differ for the tus upload:
 * the phone's accepts the PATCH method (the JDK's refuses every method outside its fixed list), and it
 * drops a trailing line break from a header value (android.util.Base64.DEFAULT ends the Basic
 * credentials with one; the JDK's refuses such a value).
 */
object PhoneHttp {

    fun install() {
        if (System.getProperty("phone.http") != null) return
        System.setProperty("phone.http", "1")
        allowPatch()
        val jdkHttps = URL("https://localhost/").let { u ->
            URL::class.java.getDeclaredField("handler").let { f -> unsafe("getObject", u, objectOffset(f)) as URLStreamHandler }
        }
        // Only https URLs get the wrapping Connection. An http URL keeps the JDK's own connection
        // and its header-value checks, whereas on the phone http and https connections come from
        // one implementation and treat header values alike.
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection =
                    Connection(URL(null, u.toString(), jdkHttps).openConnection() as HttpsURLConnection)
                override fun openConnection(u: URL, p: Proxy): URLConnection =
                    Connection(URL(null, u.toString(), jdkHttps).openConnection(p) as HttpsURLConnection)
                override fun getDefaultPort() = 443
            }
        }
    }

    private val unsafeType = Class.forName("sun.misc.Unsafe")
    private val theUnsafe = unsafeType.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
    private fun unsafe(name: String, vararg args: Any?): Any? =
        unsafeType.methods.first { it.name == name && it.parameterCount == args.size && (name != "putObject" || it.parameterTypes[0] == Any::class.java) }
            .invoke(theUnsafe, *args)
    private fun objectOffset(f: Field) = unsafe("objectFieldOffset", f) as Long

    /** Adds PATCH to java.net.HttpURLConnection's list of methods. */
    private fun allowPatch() {
        val field = HttpURLConnection::class.java.getDeclaredField("methods")
        val base = unsafe("staticFieldBase", field)
        val offset = unsafe("staticFieldOffset", field) as Long
        @Suppress("UNCHECKED_CAST")
        val methods = unsafe("getObject", base, offset) as Array<String>
        if ("PATCH" !in methods) unsafe("putObject", base, offset, methods + "PATCH")
    }

    private fun String?.phoneValue() = this?.removeSuffix("\n")?.removeSuffix("\r")

    private class Connection(private val c: HttpsURLConnection) : HttpsURLConnection(c.url) {
        override fun setRequestProperty(key: String?, value: String?) = c.setRequestProperty(key, value.phoneValue())
        override fun addRequestProperty(key: String?, value: String?) = c.addRequestProperty(key, value.phoneValue())
        override fun getRequestProperty(key: String?): String? = c.getRequestProperty(key)
        override fun getRequestProperties(): MutableMap<String, MutableList<String>> = c.requestProperties
        override fun setRequestMethod(method: String?) = c.setRequestMethod(method)
        override fun getRequestMethod(): String = c.requestMethod
        override fun connect() = c.connect()
        override fun disconnect() = c.disconnect()
        override fun usingProxy() = c.usingProxy()
        override fun getURL(): URL = c.url
        override fun getResponseCode() = c.responseCode
        override fun getResponseMessage(): String? = c.responseMessage
        override fun getInputStream(): InputStream = c.inputStream
        override fun getOutputStream(): OutputStream = c.outputStream
        override fun getErrorStream(): InputStream? = c.errorStream
        override fun getHeaderField(name: String?): String? = c.getHeaderField(name)
        override fun getHeaderField(n: Int): String? = c.getHeaderField(n)
        override fun getHeaderFieldKey(n: Int): String? = c.getHeaderFieldKey(n)
        override fun getHeaderFields(): MutableMap<String, MutableList<String>> = c.headerFields
        override fun getHeaderFieldInt(name: String?, default: Int) = c.getHeaderFieldInt(name, default)
        override fun getHeaderFieldLong(name: String?, default: Long) = c.getHeaderFieldLong(name, default)
        override fun getHeaderFieldDate(name: String?, default: Long) = c.getHeaderFieldDate(name, default)
        override fun getContentLength() = c.contentLength
        override fun getContentLengthLong() = c.contentLengthLong
        override fun getContentType(): String? = c.contentType
        override fun getContentEncoding(): String? = c.contentEncoding
        override fun getExpiration() = c.expiration
        override fun getDate() = c.date
        override fun getLastModified() = c.lastModified
        override fun getContent(): Any? = c.content
        override fun getContent(classes: Array<out Class<*>>?): Any? = c.getContent(classes)
        override fun getPermission(): Permission? = c.permission
        override fun setDoInput(v: Boolean) { c.doInput = v }
        override fun getDoInput() = c.doInput
        override fun setDoOutput(v: Boolean) { c.doOutput = v }
        override fun getDoOutput() = c.doOutput
        override fun setUseCaches(v: Boolean) { c.useCaches = v }
        override fun getUseCaches() = c.useCaches
        override fun setAllowUserInteraction(v: Boolean) { c.allowUserInteraction = v }
        override fun getAllowUserInteraction() = c.allowUserInteraction
        override fun setIfModifiedSince(v: Long) { c.ifModifiedSince = v }
        override fun getIfModifiedSince() = c.ifModifiedSince
        override fun setConnectTimeout(v: Int) { c.connectTimeout = v }
        override fun getConnectTimeout() = c.connectTimeout
        override fun setReadTimeout(v: Int) { c.readTimeout = v }
        override fun getReadTimeout() = c.readTimeout
        override fun setInstanceFollowRedirects(v: Boolean) { c.instanceFollowRedirects = v }
        override fun getInstanceFollowRedirects() = c.instanceFollowRedirects
        override fun setFixedLengthStreamingMode(v: Int) = c.setFixedLengthStreamingMode(v)
        override fun setFixedLengthStreamingMode(v: Long) = c.setFixedLengthStreamingMode(v)
        override fun setChunkedStreamingMode(v: Int) = c.setChunkedStreamingMode(v)
        override fun getCipherSuite(): String? = c.cipherSuite
        override fun getLocalCertificates(): Array<Certificate>? = c.localCertificates
        override fun getServerCertificates(): Array<Certificate> = c.serverCertificates
        override fun getPeerPrincipal(): Principal = c.peerPrincipal
        override fun getLocalPrincipal(): Principal? = c.localPrincipal
        override fun setHostnameVerifier(v: HostnameVerifier?) { c.hostnameVerifier = v }
        override fun getHostnameVerifier(): HostnameVerifier = c.hostnameVerifier
        override fun setSSLSocketFactory(v: SSLSocketFactory?) { c.sslSocketFactory = v }
        override fun getSSLSocketFactory(): SSLSocketFactory = c.sslSocketFactory
        override fun toString() = c.toString()
    }
}
