package core.bridge.api.app.services.model.results;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface TokenStatusData extends app.api.results.MediaDecryptResult {
}
