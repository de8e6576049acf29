package client.base.api.ast.core.identity;

/**
 * The identity commands.
 */
public interface IdentityApi extends client.base.api.ast.sdk.messaging.MessagingChannel {
}
