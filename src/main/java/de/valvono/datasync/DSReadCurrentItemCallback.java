package de.valvono.datasync;

/**
 * Receives the content of the item the sync core is reading.
 */
public interface DSReadCurrentItemCallback {

    void callback(String name, DSHashedContent content);
}
