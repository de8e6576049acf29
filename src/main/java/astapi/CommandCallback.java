package astapi;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * The key storage callback as the password commands report to it.
 */
public interface CommandCallback {

    void onOpenKeystoreResult(AstStatus status, int retryCounter, int maxRetries);

    void onSetPasswordResult(AstStatus status);

    void onChangePasswordResult(AstStatus status, int retryCounter, int maxRetries);

    void onResetPasswordResult(AstStatus status);
}
