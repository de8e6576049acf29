/*
 * Routes action states to a handler. createActionForState records the state as the latest one and
 * posts work to the main thread, which picks the handler, builds the fragment and executes the
 * state. A temporary handler wins over the main one until it is unregistered or a new main handler
 * is registered.
 */
package de.valvono.actionhandler;

import de.valvono.app.DSBaseFragment;
import de.valvono.listener.RunnableListener;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DSThreadHelper;

import org.slf4j.Logger;

/**
 * Hands each action state to the registered handler on the main thread. A handler registered as
 * temporary takes the states until it unregisters itself; then the main handler gets them again.
 */
public class DSActionManager {
    private static final Logger LOG = DSLogUtils.getLogger(DSActionManager.class);

    /**
     * Starts with the SDK's default flow, so states are handled even if the host never registers a
     * handler.
     */
    private static DSActionHandlerDefaultImpl sMainActionHandler = new DSActionHandlerDefaultImpl();
    private static DSActionHandlerDefaultImpl sTemporaryActionHandler;
    private static DSActionState sLatestLaunchedState;

    public static void registerActionHandler(DSActionHandlerDefaultImpl actionHandler) {
        registerActionHandler(actionHandler, true);
    }

    /**
     * @param isMainHandler false registers the handler only until it calls
     *                      unregisterTemporaryActionHandler
     */
    public static synchronized void registerActionHandler(DSActionHandlerDefaultImpl actionHandler, boolean isMainHandler) {
        // A null handler is ignored, and the current handlers stay in place.
        if (actionHandler == null) {
            return;
        }
        if (isMainHandler) {
            sMainActionHandler = actionHandler;
            // Registering a main handler also drops any temporary one, so the new main handler
            // gets the next state.
            sTemporaryActionHandler = null;
        } else {
            sTemporaryActionHandler = actionHandler;
        }
    }

    public static synchronized void unregisterTemporaryActionHandler() {
        sTemporaryActionHandler = null;
    }

    public static synchronized DSActionHandlerDefaultImpl getActionHandler() {
        return sTemporaryActionHandler != null ? sTemporaryActionHandler : sMainActionHandler;
    }

    public static DSActionState getLatestLaunchedState() {
        return sLatestLaunchedState;
    }

    public static void createActionForState(final DSActionState state) {
        LOG.info("action state " + state);
        // Recorded on the calling thread before anything is posted, so getLatestLaunchedState can
        // report a state whose handler has not run yet.
        sLatestLaunchedState = state;
        DSThreadHelper.runInMainThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                // The handler is chosen only when the runnable runs, so a registration made in
                // between already applies to this state.
                DSActionHandlerDefaultImpl handler = getActionHandler();
                DSBaseFragment nextFragment = handler.defaultFragmentForState(state);
                handler.executeActionForState(state, nextFragment);
            }
        });
    }
}
