package client.base.api.ast.core.module;

/**
 * The SDK modules as the registry provides them.
 */
public interface ModuleProvider extends client.base.api.ast.sdk.modules.AstModules {
}
