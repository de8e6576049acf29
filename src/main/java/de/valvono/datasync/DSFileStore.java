package de.valvono.datasync;

/**
 * Where the cloud sync keeps its files.
 */
public interface DSFileStore {

    String getBaseDir();
}
