package de.solsavia.meinesbk.valvono.storage;

import org.jetbrains.annotations.Nullable;

/**
 * Callback für einzelne {@link PageFileData}-Events.
 */
public interface EventCallback {

    /**
     * @param firstPageData Seitenwrapper
     */
    void onEvent(@Nullable PageFileData firstPageData);
}
