/*
 * Builds an OkHttp CertificatePinner from the pin configuration on each read, or returns null when
 * pinning is off, so callers install no pinner.
 */
package de.solsavia.meinesbk.shared.network.security

import okhttp3.CertificatePinner

class SCAndroidSSLPinnerImpl(private val sslPinningConfig: SCSSLPinConfiguration): SCAndroidSSLPinner {

    override val certificatePinner: CertificatePinner?
        get() {
            return if (sslPinningConfig.shouldUseSSLPinning()) {
                val builder = CertificatePinner.Builder()
                sslPinningConfig.pinForDomain.forEach { hostnamePin ->
                    builder.add(hostnamePin.key, "sha256/${hostnamePin.value}")
                }
                builder.build()
            } else {
                null
            }
        }
}
