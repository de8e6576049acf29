/*
 * Declares four void key storage commands that take passwords as raw byte arrays; changePassword
 * takes the old password first.
 */
package client.base.api.ast.sdk;

/**
 * The key storage password commands.
 */
public interface PasswordOperations {

    void changePassword(byte[] oldPassword, byte[] newPassword);

    void openKeystore(byte[] password);

    void resetPassword(byte[] password);

    void setPassword(byte[] password);
}
