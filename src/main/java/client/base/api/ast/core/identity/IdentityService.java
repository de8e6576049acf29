package client.base.api.ast.core.identity;

/**
 * Hears the results of the identity commands.
 */
public interface IdentityService extends sdk.core.app.api.service.messaging.IdentityService {
}
