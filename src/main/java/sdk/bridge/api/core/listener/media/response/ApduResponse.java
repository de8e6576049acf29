package sdk.bridge.api.core.listener.media.response;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface ApduResponse {

    byte[] getData();

    AstStatus getStatus();
}
