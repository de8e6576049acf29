package astapi;

/**
 * The key storage password commands.
 */
public interface PasswordOperations extends client.base.api.ast.sdk.PasswordOperations {
}
