package client.shell.app.api.sdk.activation;

/**
 * The message and error code of an activation result.
 */
public interface ActivationReport {

    String getMessage();

    int getErrorCode();
}
