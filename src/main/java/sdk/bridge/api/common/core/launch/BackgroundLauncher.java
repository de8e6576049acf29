package sdk.bridge.api.common.core.launch;

import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationUtils;

import client.base.api.ast.sdk.routing.PageRouter;
import client.shell.app.api.sdk.activation.ActivationCallbacks;

/**
 * Runs an SDK macro on its own thread.
 */
public abstract class BackgroundLauncher implements PageRouter {

    /**
     * Hears the result of the macro.
     */
    public interface CallbackAdapter<T> extends ActivationCallbacks.Listener<T> {
    }

    @Override
    public abstract void runInBackground(AnonymousActivationUtils anonymousActivation, CallbackAdapter<?> callbackAdapter);
}
