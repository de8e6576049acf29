/*
 * Error type carrying an optional reason text and a causing exception.
 */
package de.solsavia.meinesbk.shared.persistance.security

class SCSecureStoreException(var reason: String? = null, var exception: Exception? = null)
