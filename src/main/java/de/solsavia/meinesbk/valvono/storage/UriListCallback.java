package de.solsavia.meinesbk.valvono.storage;

import android.net.Uri;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Liefert eine URI-Liste.
 */
public interface UriListCallback {

    /**
     * @param uris zugeordnete URIs
     */
    void onUris(@NotNull List<? extends Uri> uris);

}
