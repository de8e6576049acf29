/*
 * Holds an information string together with its AstInformationResultStatus, and two instances are
 * equal when both fields match.
 */
package app.activation;

import sdk.core.info.InfoResultBase;

import com.selrira.midapp.ast.api.enums.AstInformationResultStatus;

public class InformationResult implements InfoResultBase {
    private String info;
    private AstInformationResultStatus resultStatus;

    public InformationResult(AstInformationResultStatus status, String info) {
        this.info = info;
        this.resultStatus = status;
    }

    @Override
    public String getInfo() {
        return info;
    }

    @Override
    public AstInformationResultStatus getResultStatus() {
        return resultStatus;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InformationResult)) return false;
        InformationResult other = (InformationResult) obj;
        // info is compared null-safely, so two null infos are equal but a null and a non-null one
        // are not; the status is compared by identity.
        return other.resultStatus == this.resultStatus && ((other.info != null) ? other.info.equals(this.info) : this.info == null);
    }

    @Override
    public int hashCode() {
        return 31 * (resultStatus == null ? 0 : resultStatus.hashCode()) + (info == null ? 0 : info.hashCode());
    }

    /**
     * Formats as the status, a colon, then info; a null info prints as "null".
     */
    public String toString() {
        return resultStatus.toString() + ":" + info;
    }
}
