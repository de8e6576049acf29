/*
 * A checked exception that carries an AstStatus and an SdkErrorCode detail, both fixed at
 * construction, with no message or cause. getDetail, getError and getErrorCode all return that
 * same detail.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;

public class SdkCommandException extends Exception {

    private static final long serialVersionUID = -6185953297472679226L;
    private final AstStatus status;
    private final SdkErrorCode detail;

    public SdkCommandException(AstStatus aStatus, SdkErrorCode aDetail) {
        status = aStatus;
        detail = aDetail;
    }

    public SdkErrorCode getDetail() {
        return detail;
    }

    public AstStatus getStatus() {
        return status;
    }

    /**
     * The error detail under the names the SDK modules read it by.
     */
    public SdkErrorCode getError() {
        return detail;
    }

    public SdkErrorCode getErrorCode() {
        return detail;
    }

}
