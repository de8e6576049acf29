package de.solsavia.meinesbk.shared.logic.privacy;

/**
 * Keeps the user's choice about crash reports and applies it.
 */
public interface SCCrashlyticsManager {

    /**
     * True once the user made a choice, whatever it was.
     */
    boolean isSet();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void initialize();
}
