/*
 * Unchecked exception whose message is taken from the given FingerprintPromptExceptionType.
 */
package de.solsavia.meinesbk.logic.biometric.exception

class FingerprintPromptException(type: FingerprintPromptExceptionType) : RuntimeException(type.message)
