/*
 * Declares four void identity commands. Only export and import take a key mode and a char array
 * password, and import also takes the identity bytes.
 */
package client.base.api.ast.sdk.messaging;

import com.selrira.midapp.ast.api.enums.AstKeyMode;

/**
 * The identity commands.
 */
public interface MessagingChannel {

    void createIdentity();

    void exportIdentity(AstKeyMode mode, char[] password);

    void importIdentity(AstKeyMode mode, byte[] data, char[] password);

    void deleteIdentity();
}
