/*
 * Enum singleton that owns one SessionInfo and one DeviceInfoProvider for the process and returns
 * the same instances on every call, logging each access. getOffline delegates to getSessionInfo,
 * so both give the same object.
 */
package app.activation;

import client.base.api.ast.core.module.ModuleProvider;
import client.base.api.ast.core.module.PinService;

public enum ModuleRegistry implements ModuleProvider {

    INSTANCE;

    private final SessionInfo offline = new SessionInfo();
    private final DeviceInfoProvider pinManager = new DeviceInfoProvider();
    private static final String logTag = Log2.classTag(ModuleRegistry.class);

    @Override
    public SessionInfo getSessionInfo() {
        Log2.LOG.tag(logTag).message(10510).flush();
        return offline;
    }

    /**
     * The session data under the name the SDK commands read it by.
     */
    @Override
    public SessionInfo getOffline() {
        return getSessionInfo();
    }

    /**
     * The same DeviceInfoProvider, created with the enum constant, is returned as a PinService on
     * every call.
     */
    public PinService getPinManager(){
        Log2.LOG.tag(logTag).message(10511).flush();
        return pinManager;
    }
}
