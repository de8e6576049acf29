/*
 * Publishes one Sentinel instance as the interface constant NULL_SENTINEL.
 */
package de.solsavia.meinesbk.valvono.storage;

import org.jetbrains.annotations.NotNull;

/**
 * Konstanten-Interface.
 */
public interface ConstantsHolder {

    /**
     * Singleton-Instanz von {@link Sentinel}.
     */
    @NotNull Sentinel NULL_SENTINEL = Sentinel.INSTANCE;

    /**
     * Singleton-Objekt.
     */
    final class Sentinel {

        static final Sentinel INSTANCE = new Sentinel();

        /**
         * Private, so code outside ConstantsHolder cannot create further instances.
         */
        private Sentinel() {}
    }

}
