package app.api.results;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface OutputResult extends app.sdk.core.api.client.message.result.SignResult {
}
