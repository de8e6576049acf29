package sdk.core.info;

/**
 * A node information result.
 */
public interface InfoResultBase extends sdk.bridge.api.common.core.info.result.NodeInformation {
}
