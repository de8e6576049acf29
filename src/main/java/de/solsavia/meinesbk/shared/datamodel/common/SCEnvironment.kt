package de.solsavia.meinesbk.shared.datamodel.common

/**
 * The backend environment the app talks to. Only LIVE and LIVE_DEBUG pin certificates and report
 * 401s from web views; TEST allows the local file log.
 */
enum class SCEnvironment {
    LIVE,
    LIVE_DEBUG,
    TEST
}
