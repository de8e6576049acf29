package sdk.bridge.api.common.core.media.result;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface StatusDataResult extends app.sdk.core.api.client.message.result.VerifyResult {
}
