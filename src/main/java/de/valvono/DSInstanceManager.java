/*
 * Lazily creates one DSManager and one DSUserServiceInstance and returns that same object to every
 * later caller. Both getters are synchronized on the class, so two concurrent first calls cannot
 * create two instances.
 */
package de.valvono;

/**
 * The SDK's single manager and user service.
 */
public class DSInstanceManager {
    private static DSManager sDsManager;
    private static DSUserServiceInstance sDsUserService;

    public static synchronized DSManager getDsManager() {
        if (sDsManager == null) {
            sDsManager = new DSManager();
        }
        return sDsManager;
    }

    public static synchronized DSUserServiceInstance getDsUserService() {
        if (sDsUserService == null) {
            sDsUserService = new DSUserServiceInstance();
        }
        return sDsUserService;
    }
}
