/*
 * Getters for an anonymous activation's outcome, pairing the macro status and success flag with
 * the SDK status, the activation report and the activation code.
 */
package client.shell.app.api.sdk.activation;

import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationStatus;

/**
 * Result of an anonymous activation.
 */
public interface AnonymousActivationResult {

    AnonymousActivationStatus getStatus();

    ActivationReport getResult();

    String getActivationCode();

    boolean isSuccessful();

    AstStatus getAstStatus();
}
