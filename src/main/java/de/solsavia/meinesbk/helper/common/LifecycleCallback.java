package de.solsavia.meinesbk.helper.common;

/**
 * Einfache Lifecycle-Rueckmeldungen.
 */
public interface LifecycleCallback {

    /**
     * Counterpart of onLoadingStarted. Nothing here enforces the order in which the two are called.
     */
    void onLoadingFinished();

    void onLoadingStarted();

}
