package de.valvono;

import de.valvono.services.DSUserService;

/**
 * Instance access to the static DSUserService, for callers that hold the service as an object.
 */
public class DSUserServiceInstance {

    public boolean isUserLoggedIn() {
        return DSUserService.isUserLoggedIn();
    }

    public void login(String userName, String password, boolean rememberUserLoginDataEnabled, String userAgent, boolean isUserIntervention) {
        DSUserService.login(userName, password, rememberUserLoginDataEnabled, userAgent, isUserIntervention);
    }

    public void logout() {
        DSUserService.logout();
    }

    public void localLogout() {
        DSUserService.localLogout();
    }

    public String getLatestUserName() {
        return DSUserService.getLatestUserName();
    }
}
