/*
 * Receives the outcome of each offline function, and OfflineListener routes its own names, such as
 * onOtpGenerated, onto these methods.
 */
package client.base.api.ast.core;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Hears the results of the offline functions.
 */
public interface OfflineFunctionsListener {

    /**
     * The only event here with no status.
     */
    void onProvidePinBegin();

    void onProvidePinEnd(AstStatus status, int retryCounter, int maxRetries);

    void onGenerateOtpEnd(AstStatus status, String otp);

    void onGenerateSecureSequenceEnd(AstStatus status, byte[] sequence);

    void onGetReSynchronizationDataEnd(AstStatus status, String data, int counter);
}
