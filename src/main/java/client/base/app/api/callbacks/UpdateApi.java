package client.base.app.api.callbacks;

/**
 * The update commands.
 */
public interface UpdateApi extends client.base.api.ast.sdk.UpdateControl {
}
