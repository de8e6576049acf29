/*
 * Builds Ktor HTTP clients on the OkHttp engine and runs work on Dispatchers.Default. The two
 * builders differ only in whether the certificate pinner from SCAndroidSSLPinner is attached. Both
 * turn off response caching and then pass the same config back to the given SCHttpProvider, which
 * installs the plugins.
 */
package de.solsavia.meinesbk.shared.network.common.config

import de.solsavia.meinesbk.shared.network.security.SCAndroidSSLPinner
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.ConnectionPool
import java.util.concurrent.TimeUnit

class SCAndroidHttpProviderImpl(
    private val androidSSLPinner: SCAndroidSSLPinner
) : HttpProvider {

    override fun getDispatcher(): CoroutineDispatcher =
        Dispatchers.Default

    override fun getHttpClient(provider: SCHttpProvider): HttpClient {
        return HttpClient(OkHttp) {
            engine {
                clientCacheSize = 0
                config {
                    // The pinner is attached only when certificatePinner is non-null; when it is
                    // null, this client behaves like the unpinned one below.
                    androidSSLPinner.certificatePinner?.let { certificatePinner(it) }
                    cache(null)
                    // OkHttp keeps at most 5 idle connections, and each idle connection is evicted
                    // after 10 seconds.
                    connectionPool(ConnectionPool(5, 10, TimeUnit.SECONDS))
                }
            }
            // This runs after the engine block inside the same builder, so the plugins the
            // provider installs apply to this pinned engine.
            provider.configureClient(this)
        }
    }

    override fun getHttpClientWithoutSSLPinningConfiguration(provider: SCHttpProvider): HttpClient {
        return HttpClient(OkHttp) {
            engine {
                clientCacheSize = 0
                config {
                    cache(null)
                    connectionPool(ConnectionPool(5, 10, TimeUnit.SECONDS))
                }
            }
            provider.configureClient(this)
        }
    }
}
