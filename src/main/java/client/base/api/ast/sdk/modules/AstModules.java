package client.base.api.ast.sdk.modules;

import client.base.api.ast.core.module.PinService;
import client.shell.app.api.sdk.session.SessionData;

/**
 * The modules of the SDK: the session data and the node information.
 */
public interface AstModules {

    SessionData getSessionInfo();

    PinService getPinManager();

    /**
     * The session data under the name the SDK commands read it by.
     */
    default SessionData getOffline() {
        return getSessionInfo();
    }

    default SessionData getAppInfo() {
        return getOffline();
    }
}
