package de.solsavia.meinesbk.valvono.storage;

import android.net.Uri;

import org.jetbrains.annotations.Nullable;

/**
 * Einzelnes URI-Ergebnis als Callback.
 */
public interface UriCallback {

    /**
     * @param uri Ergebnis
     */
    void onUri(@Nullable Uri uri);
}
