package sdk.bridge.api.common.core.info;

/**
 * Provides the node information.
 */
public interface NodeInformationProvider extends client.base.api.ast.core.module.PinService {
}
