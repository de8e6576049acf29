/*
 * Contract for a source of Ktor HTTP clients: a pinned and an unpinned variant, a coroutine
 * dispatcher, and a hook that applies shared settings to a client config.
 */
package de.solsavia.meinesbk.shared.network.common.config;

import io.ktor.client.HttpClient;
import io.ktor.client.HttpClientConfig;
import io.ktor.client.engine.HttpClientEngineConfig;

import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

public interface SCHttpProvider {
    /**
     * The same value is repeated in Companion.SC_USER_AGENT, so change both together.
     */
    @NotNull
    String SC_USER_AGENT = "OGSMobileAppRequest";
    @NotNull
    public static final Companion companion = Companion.INSTANCE;

    @NotNull
    HttpClient getHttpClient();

    @NotNull
    HttpClient getHttpClientWithoutSSLPinning();

    @NotNull
    CoroutineDispatcher getDispatcher();

    <T extends HttpClientEngineConfig> void configureClient(@NotNull HttpClientConfig<T> httpClientConfig);

    /**
     * Kotlin-style companion holder; the companion field above points at its single INSTANCE.
     */
    public static final class Companion {

        @NotNull
        public static final String SC_USER_AGENT = "OGSMobileAppRequest";
        static final Companion INSTANCE = new Companion();

        /**
         * The private constructor means INSTANCE is the only Companion object.
         */
        private Companion() {
        }
    }
}
