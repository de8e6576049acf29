package app.sdk.core.api.client.message.result;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface EncryptResult {

    byte[] getData();

    AstStatus getStatus();
}
