package de.solsavia.meinesbk.shared.network.security

import okhttp3.CertificatePinner

interface SCAndroidSSLPinner {
    /**
     * Null when no pinning applies.
     */
    val certificatePinner: CertificatePinner?
}
