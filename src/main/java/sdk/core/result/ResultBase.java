package sdk.core.result;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface ResultBase extends app.sdk.core.api.client.message.result.DecryptResult {
}
