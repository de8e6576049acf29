package client.base.api.ast.sdk;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Hears the results of the offline functions; the names the offline functions use lead to the
 * same events.
 */
public interface OfflineListener extends client.base.api.ast.core.OfflineFunctionsListener, core.bridge.api.app.services.OtpCallback {

    @Override
    default void onOtpGenerated(AstStatus status, String otp) {
        onGenerateOtpEnd(status, otp);
    }

    @Override
    default void onPinProvided(AstStatus status, int retryCounter, int maxRetries) {
        onProvidePinEnd(status, retryCounter, maxRetries);
    }

    @Override
    default void onReSynchronizationData(AstStatus status, String data, int counter) {
        onGetReSynchronizationDataEnd(status, data, counter);
    }

    @Override
    default void onSecureSequenceGenerated(AstStatus status, byte[] sequence) {
        onGenerateSecureSequenceEnd(status, sequence);
    }
}
