package ast.sdk.api.event.callback;

/**
 * The SDK listener as the app implements it; the same interface as
 * {@link client.sdk.api.app.callback.ConfigSource}.
 */
public interface ConfigSource extends client.sdk.api.app.callback.ConfigSource {
}
