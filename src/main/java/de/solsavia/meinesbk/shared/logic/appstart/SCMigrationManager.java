package de.solsavia.meinesbk.shared.logic.appstart;

/**
 * Moves stored settings and files of older app versions to the current layout. Versions are
 * encoded as major*1000000 + minor*10000 + patch*100.
 */
public interface SCMigrationManager {

    /**
     * The version stored by the app before the shared settings existed, or 0.
     */
    int getNativeLatestVersion();

    void handlePreviousMigrations(int lastSentVersion);

    void updateV_4_0_0();

    void updateV_4_2_0();

    void updateV_4_7_0();
}
