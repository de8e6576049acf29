/*
 * Supplies pinning data: a host-to-pin map keyed by the hosts of the current environment's backend
 * URLs, and a flag that turns pinning on only for live environments.
 */
package de.solsavia.meinesbk.shared.network.security

import de.solsavia.meinesbk.shared.datamodel.common.SCEnvironment
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.URL

class SCSSLPinConfigurationImpl(
    private val app: SCAppManager,
    private val backendConfiguration: SCBackendConfiguration
) : SCSSLPinConfiguration {

    override val pinForDomain: Map<String, String>
        get() {
            val newPins = mutableMapOf<String, String>()
            // The keys are hosts only, not full URLs. If both URLs share a host, the second entry
            // overwrites the first, leaving one pin.
            newPins[getHostFormUrl(backendConfiguration.apiUrlForEnvironment())] = "FP0GJIWfGfad5X0XWK0eUjNRtoJQ3AxRriLMP3Akvcg="
            newPins[getHostFormUrl(backendConfiguration.meineSbkUrlForEnvironment())] = "ZNExW5hTZPRPR7f4zVBB/6OAxkIkIGotxNeMHb73VLQ="

            return newPins.toMap()
        }

    override fun shouldUseSSLPinning(): Boolean {
        val env = app.environment
        return when(env) {
            // Any other environment returns false, so no certificate pinner is built.
            SCEnvironment.LIVE_DEBUG, SCEnvironment.LIVE -> true
            else -> false
        }
    }

    private fun getHostFormUrl(url: String): String {
        return URL(url).host()
    }
}
