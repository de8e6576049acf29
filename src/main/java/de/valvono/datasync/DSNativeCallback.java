package de.valvono.datasync;

/**
 * Called back by the sync core with a named event and the handle of the item concerned.
 */
public interface DSNativeCallback {

    void callback(String name, long handle);
}
