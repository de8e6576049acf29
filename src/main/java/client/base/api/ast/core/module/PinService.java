package client.base.api.ast.core.module;

import sdk.bridge.api.common.core.info.result.NodeInformation;

/**
 * Information about the SDK node.
 */
public interface PinService {

    NodeInformation getNodeInformation();
}
