package de.solsavia.meinesbk.valvono.storage;

import org.jetbrains.annotations.Nullable;

/**
 * Einfacher Callback für ein Byte-Array.
 * <p>
 * Liefert die Daten oder null.
 */
public interface ByteArrayCallback {

    /**
     * Implementations must handle null, since the parameter carries no non-null guarantee.
     */
    void onBytes(@Nullable byte[] data);

}
