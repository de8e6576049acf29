package de.solsavia.meinesbk.logic.ast.exception;

/**
 * Ein Alert eines Subsystems mit Fehlercode.
 */
public final class AstAlertException extends RuntimeException {

    /**
     * Only the two numbers go into the message, and no cause is attached.
     */
    public AstAlertException(int subsystem, int errorCode) {
        super("onAlert on Subsystem " + subsystem + " with code " + errorCode);
    }
}
