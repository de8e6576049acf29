package core.bridge.api.app.services;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * The offline listener as the offline functions report to it.
 */
public interface OtpCallback {

    void onOtpGenerated(AstStatus status, String otp);

    void onPinProvided(AstStatus status, int retryCounter, int maxRetries);

    void onReSynchronizationData(AstStatus status, String data, int counter);

    void onSecureSequenceGenerated(AstStatus status, byte[] sequence);
}
