package sdk.bridge.api.common.core.media.result;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface MediaEncryptUpdateResult {

    byte[] getData();

    AstStatus getStatus();
}
