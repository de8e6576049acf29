package client.base.api.ast.sdk;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Hears the results of the key storage password commands; the names the password commands use
 * lead to the same events.
 */
public interface CommandCallback extends sdk.core.app.api.service.CommandCallback, astapi.CommandCallback {

    @Override
    default void onOpenKeystoreResult(AstStatus status, int retryCounter, int maxRetries) {
        onOpenKeyStorageEnd(status, retryCounter, maxRetries);
    }

    @Override
    default void onSetPasswordResult(AstStatus status) {
        onSetPasswordEnd(status);
    }

    @Override
    default void onChangePasswordResult(AstStatus status, int retryCounter, int maxRetries) {
        onChangePasswordEnd(status, retryCounter, maxRetries);
    }

    @Override
    default void onResetPasswordResult(AstStatus status) {
        onResetPasswordEnd(status);
    }
}
