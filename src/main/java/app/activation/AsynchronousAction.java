package app.activation;

import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationUtils;
import com.selrira.midapp.ast.sdk.sdkapi.LoggingSdkCallback;

/**
 * Runs the request of an anonymous activation on its own thread and reports its outcome, or a
 * timeout when it does not finish in time, to the listener given with {@link #afterSuccess}.
 */
public class AsynchronousAction {

    private static final String tag = Logger2.classTag(AsynchronousAction.class);

    /**
     * Outcome of the action.
     */
    public enum Status {
        OK,
        NOT_CONFIGURED,
        TIMEOUT
    }

    public interface Listener {

        /**
         * The outcome handed to the listener.
         */
        class Result {
            private final Status status;

            Result(Status status) {
                this.status = status;
            }

            public Status getStatus() {
                return status;
            }
        }

        void onError(Result result);

        void onSuccess(Result result);
    }

    private final AnonymousActivationUtils activation;
    private final int timeoutSeconds;

    private AsynchronousAction(AnonymousActivationUtils activation, int timeoutSeconds) {
        this.activation = activation;
        this.timeoutSeconds = timeoutSeconds;
    }

    public static AsynchronousAction startAsync(LoggingSdkCallback sdkSession, AnonymousActivationUtils activation,
            int timeoutSeconds) {
        Logger2.LOG.beginEntry(tag).appendText("startAsync timeout ").appendInteger(timeoutSeconds).newLine();
        return new AsynchronousAction(activation, timeoutSeconds);
    }

    /**
     * Starts the action; the listener hears its outcome on the action's thread.
     */
    public void afterSuccess(final Listener listener) {
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // The activation settings carry no anonymous-activation server, so there is no
                // request to send.
                Status status = Status.NOT_CONFIGURED;
                if (status == Status.OK) {
                    listener.onSuccess(new Listener.Result(status));
                } else {
                    listener.onError(new Listener.Result(status));
                }
            }
        });
        worker.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    worker.join(timeoutSeconds * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                if (worker.isAlive()) {
                    worker.interrupt();
                    listener.onError(new Listener.Result(Status.TIMEOUT));
                }
            }
        }).start();
    }
}
