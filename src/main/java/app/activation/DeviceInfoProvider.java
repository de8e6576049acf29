/*
 * Answers node-information queries by asking the SDK to fill a list of strings and return a status
 * code. It then wraps the mapped status and the list's first string in an InformationResult. Both
 * the request and the result are logged.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstInformationResultStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.ArrayList;

import sdk.bridge.api.common.core.info.NodeInformationProvider;
import sdk.bridge.api.common.core.info.result.NodeInformation;

public class DeviceInfoProvider implements NodeInformationProvider {

    private static final String logTag = Logger2.classTag(DeviceInfoProvider.class);
    private final SdkInterface sdkInterface = new SdkInterface();

    @Override
    public NodeInformation getNodeInformation() {
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10507).newLine();
        ArrayList<String> informationList = new ArrayList<>();
        InformationResult result;
        int resultStatus = sdkInterface.getSsmsNodeInformation(informationList);
        AstInformationResultStatus astInformationResultStatus = AstInformationResultStatus.fromCode(resultStatus);
        try {
            // If the SDK added no strings, get(0) throws, and the result becomes NOT_AVAILABLE
            // with a null value, whatever status code the SDK returned.
            result = new InformationResult(astInformationResultStatus ,informationList.get(0));
        } catch (final IndexOutOfBoundsException e) {
            result = new InformationResult(AstInformationResultStatus.NOT_AVAILABLE, null);
        }
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10508).appendText(result.toString()).appendMarkedInt(10509).newLine();
        return result;
    }
}
