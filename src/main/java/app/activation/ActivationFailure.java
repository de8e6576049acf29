/*
 * Builds an activation report from an anonymous-activation status and two numeric codes, and
 * exposes them as a message and as one combined error code. The static factories choose the codes.
 * createInternal uses the internal-error status with the caller's codes. createFromStatus uses the
 * anonymous-activation source code and the status key. create takes all three from the caller. The
 * message text and code suffix are fixed when the object is built.
 */
package app.activation;

import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationStatus;

import client.shell.app.api.sdk.activation.ActivationReport;

public class ActivationFailure implements ActivationReport {
    private AnonymousActivationStatus status;
    private String baseMessage;
    private String suffix;
    private int primaryCode;
    private int secondaryCode;

    ActivationFailure(AnonymousActivationStatus status, int primaryCode, int secondaryCode) {
        this.status = status;

        // Codes 3 and 17 give the suffix "(3-17)". getMessage appends it to the status message for
        // every status except OK.
        suffix = "(" + Integer.toString(primaryCode) + "-" + Integer.toString(secondaryCode) + ")";
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
        baseMessage = status.getMessage();
    }

    public static ActivationFailure createInternal(int primaryCode, int secondaryCode) {
        return new ActivationFailure(AnonymousActivationStatus.INTERNAL_ERROR, primaryCode, secondaryCode);
    }

    public static ActivationFailure createFromStatus(AnonymousActivationStatus status) {
        return new ActivationFailure(status, ErrorSource.ANONYMOUS_ACTIVATION.getCode(), status.getKey());
    }

    public static ActivationFailure create(AnonymousActivationStatus status, int primaryCode, int secondaryCode) {
        return new ActivationFailure(status, primaryCode, secondaryCode);
    }

    AnonymousActivationStatus getStatus() {
        return status;
    }

    public String getMessage() {
        if (status == AnonymousActivationStatus.OK) {
            return baseMessage;
        }
        return baseMessage + " " + suffix;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ActivationFailure) {
            ActivationFailure ef = (ActivationFailure) o;
            return ef.secondaryCode == secondaryCode
                    && ef.primaryCode == primaryCode
                    && baseMessage.equals(ef.baseMessage)
                    && suffix.equals(ef.suffix)
                    && status == ef.status;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the status and the two codes. The message and suffix that equals also
        // compares are built from these same values, so equal objects get equal hashes.
        return 31 * (31 * (status == null ? 0 : status.hashCode()) + primaryCode) + secondaryCode;
    }

    public int getErrorCode() {
        // Primary 3 and secondary 17 give 3000017. The sum is int arithmetic, so a primary code
        // above 2147 wraps around. A secondary code of 1,000,000 or more runs into the primary's
        // digits.
        return primaryCode * 1000000 + secondaryCode;
    }

    public String toString() {
        return baseMessage + "(" + status.toString() + ") " + suffix;
    }
}
