package de.solsavia.meinesbk.shared.datamodel.error

/**
 * Reported when data is needed from the backend while the device is offline and nothing is cached.
 */
class NoConnectionException : Exception("no network connection available")
