package sdk.core.app.api.service.messaging.result;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface IdentityResult extends sdk.bridge.api.common.core.media.result.MediaEncryptUpdateResult {
}
