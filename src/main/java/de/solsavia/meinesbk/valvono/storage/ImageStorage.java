package de.solsavia.meinesbk.valvono.storage;

/**
 * Keeps a converted page as a file of the app and answers with its URI.
 */
public interface ImageStorage {

    void storeFile(StoredFileParameter storedFileParameter, UriCallback uriCallback);
}
