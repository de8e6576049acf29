package client.base.api.ast.sdk.routing;

import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationUtils;

import sdk.bridge.api.common.core.launch.BackgroundLauncher;

/**
 * Runs an SDK macro such as the anonymous activation in the background.
 */
public interface PageRouter {

    void runInBackground(AnonymousActivationUtils anonymousActivation, BackgroundLauncher.CallbackAdapter<?> callbackAdapter);
}
