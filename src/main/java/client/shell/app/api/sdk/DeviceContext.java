package client.shell.app.api.sdk;

/**
 * The SDK as the activation result hands it on.
 */
public interface DeviceContext extends core.bridge.api.app.services.ActivationCallback {
}
