package sdk.bridge.api.common.core.info.result;

import com.selrira.midapp.ast.api.enums.AstInformationResultStatus;

/**
 * The node information and whether it was available.
 */
public interface NodeInformation {

    String getInfo();

    AstInformationResultStatus getResultStatus();
}
