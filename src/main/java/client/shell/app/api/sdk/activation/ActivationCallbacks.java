package client.shell.app.api.sdk.activation;

/**
 * Callbacks of the anonymous activation.
 */
public interface ActivationCallbacks {

    /**
     * Hears the result of an anonymous activation.
     */
    interface Listener<T> {
        void onResult(T result);
    }
}
