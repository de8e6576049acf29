package app.sdk.core.api.client.message.result;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface VerifyResult {

    byte[] getData();

    AstStatus getStatus();
}
