package de.solsavia.meinesbk.helper.common;

/**
 * Einfache Lifecycle-Rueckmeldungen.
 */
public interface LifecycleCallback {

    /**
     * Counterpart of onPause2. Nothing here enforces the order in which the two are called.
     */
    void onResume2();

    void onPause2();

}
