package core.bridge.api.app.services.model.results;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface SignedTokenData {

    byte[] getData();

    AstStatus getStatus();
}
