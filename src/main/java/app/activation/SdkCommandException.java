package app.activation;

import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.f_2;

public class SdkCommandException extends Exception {

    private static final long serialVersionUID = -6185953297472679226L;
    private final AstStatus status;
    private final f_2 detail;

    /**
     * No message is given to Exception, so getMessage() returns null. Callers read getStatus() and
     * getDetail() instead.
     */
    public SdkCommandException(AstStatus aStatus, f_2 aDetail) {
        status = aStatus;
        detail = aDetail;
    }

    public f_2 getDetail() {
        return detail;
    }

    public AstStatus getStatus() {
        return status;
    }

}
