/*
 * Supplies the shared client setup: JSON with kotlinx serialization and a fixed User-Agent. It
 * hands engine construction to an HttpProvider and passes itself along. Calling getHttpClient
 * leads the provider to build the engine and then call back into configureClient on the same
 * config.
 */
package de.solsavia.meinesbk.shared.network.common.config

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.features.UserAgent
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.serialization.json.Json

class SCHttpProviderImpl(private val httpProvider: HttpProvider) : SCHttpProvider {

    override fun <T : HttpClientEngineConfig> configureClient(config: HttpClientConfig<T>) {
        config.install(JsonFeature) {
            serializer = KotlinxSerializer(
                    Json {
                        // Response fields with no matching property are skipped instead of making
                        // deserialization fail.
                        ignoreUnknownKeys = true
                    }
            )
        }
        config.install(UserAgent) {
            // Both the pinned and the unpinned client send this same agent string.
            agent = "OGSMobileAppRequest"
        }
    }

    override fun getDispatcher(): CoroutineDispatcher =
        httpProvider.dispatcher
    override fun getHttpClient(): HttpClient =
        httpProvider.getHttpClient(this)
    /**
     * This client gets the same plugins through the callback, but its engine has no certificate
     * pinner.
     */
    override fun getHttpClientWithoutSSLPinning(): HttpClient =
        httpProvider.getHttpClientWithoutSSLPinningConfiguration(this)
}
