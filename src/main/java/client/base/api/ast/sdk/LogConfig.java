package client.base.api.ast.sdk;

/**
 * Receives the log messages of the native core.
 */
public interface LogConfig extends com.selrira.midapp.ast.api.LogCallback {
}
