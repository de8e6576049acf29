package client.shell.app.api.sdk.session;

/**
 * What the SDK was initialised with.
 */
public interface SessionData {

    /**
     * The configuration file the SDK was initialised with.
     */
    String getDeviceName();

    /**
     * The app info the SDK was initialised with.
     */
    String getDisplayName();

    /**
     * The firmware id the SDK was initialised with.
     */
    byte[] getVersion();

    default String getAppInfo() {
        return getDisplayName();
    }

    default String getName() {
        return getDeviceName();
    }

    default String getIdentifier() {
        return getDisplayName();
    }
}
