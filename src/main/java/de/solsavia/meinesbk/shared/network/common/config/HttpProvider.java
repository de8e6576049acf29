/*
 * Declares how to get Ktor HTTP clients built from an SCHttpProvider, and a coroutine dispatcher.
 */
package de.solsavia.meinesbk.shared.network.common.config;

import io.ktor.client.HttpClient;

import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

public interface HttpProvider {
    @NotNull
    HttpClient getHttpClient(@NotNull SCHttpProvider provider);

    /**
     * Takes the same provider as getHttpClient but returns the client variant without the SSL
     * pinning configuration.
     */
    @NotNull
    HttpClient getHttpClientWithoutSSLPinningConfiguration(@NotNull SCHttpProvider provider);

    @NotNull
    CoroutineDispatcher getDispatcher();
}
