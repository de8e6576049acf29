/*
 * Unchecked exception; report ID 7 yields the message "on Report with ID 7".
 */
package de.solsavia.meinesbk.logic.ast.exception;

/**
 * Ein Report mit ID.
 */
public final class AstReportException extends RuntimeException {

    public AstReportException(int reportId) {
        super("on Report with ID " + reportId);
    }
}
