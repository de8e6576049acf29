package sdk.core.app.api.service;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Hears the results of the key storage password commands.
 */
public interface CommandCallback {

    void onPasswordNotSet();

    void onOpenKeyStorageEnd(AstStatus status, int retryCounter, int maxRetries);

    void onSetPasswordEnd(AstStatus status);

    void onChangePasswordEnd(AstStatus status, int retryCounter, int maxRetries);

    void onResetPasswordEnd(AstStatus status);
}
