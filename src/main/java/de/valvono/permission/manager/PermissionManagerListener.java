package de.valvono.permission.manager;

import android.app.Activity;

/**
 * A request for runtime permissions and the answer to it.
 */
public interface PermissionManagerListener {

    void onPermissionsGranted(String[] permissions, int[] grantResults);

    void onPermissionsDenied(String[] permissions, int[] grantResults);

    void onIsAlreadyGranted();

    Activity getActivity();

    String[] getDesiredPermissions();

    String getPermissionRequestMessage();

    int getRequestCode();
}
