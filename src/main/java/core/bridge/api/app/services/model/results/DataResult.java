package core.bridge.api.app.services.model.results;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface DataResult extends client.base.app.api.callbacks.media.result.TokenResult {
}
