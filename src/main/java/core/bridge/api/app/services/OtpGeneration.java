package core.bridge.api.app.services;

/**
 * The offline functions.
 */
public interface OtpGeneration extends client.base.api.ast.sdk.OfflineFunctions {
}
