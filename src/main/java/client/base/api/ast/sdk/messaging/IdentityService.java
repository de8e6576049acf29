package client.base.api.ast.sdk.messaging;

/**
 * Hears the results of the identity commands.
 */
public interface IdentityService extends client.base.api.ast.core.identity.IdentityService {
}
