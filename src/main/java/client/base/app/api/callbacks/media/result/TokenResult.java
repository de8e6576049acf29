package client.base.app.api.callbacks.media.result;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface TokenResult {

    byte[] getData();

    AstStatus getStatus();
}
