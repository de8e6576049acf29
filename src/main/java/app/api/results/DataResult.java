package app.api.results;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface DataResult extends sdk.bridge.api.common.core.media.result.MediaEncryptFinalResult {
}
