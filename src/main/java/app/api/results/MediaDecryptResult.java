package app.api.results;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface MediaDecryptResult {

    byte[] getData();

    AstStatus getStatus();
}
