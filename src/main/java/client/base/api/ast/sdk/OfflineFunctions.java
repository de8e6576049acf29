package client.base.api.ast.sdk;

import com.selrira.midapp.ast.api.enums.AstConfirmation;

/**
 * The offline functions: one-time passwords and PIN entry without the server.
 */
public interface OfflineFunctions {

    void generateOtp(byte[] messageHash);

    void generateSecureSequence(byte[] messageHash);

    void getReSynchronizationData();

    void providePin(AstConfirmation confirmation, byte[] pin);
}
