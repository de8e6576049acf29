/*
 * A single shared instance. requestPermission answers at once through onIsAlreadyGranted when
 * every permission is already held. Otherwise it parks the listener under its request code and
 * asks the system. The system's answer must be passed to onRequestPermissionsResult, which removes
 * the listener and calls granted or denied.
 */
package de.valvono.permission.manager;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for runtime permissions and routes the system's answer, by request code, back to the
 * listener that asked.
 */
public class PermissionManager {
    private static PermissionManager sInstance;

    /**
     * Keyed by request code, so a second request with the same code replaces the first listener,
     * and the first one gets no answer.
     */
    private final Map<Integer, PermissionManagerListener> mPendingRequests = new HashMap<>();

    public static synchronized PermissionManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionManager();
        }
        return sInstance;
    }

    public boolean isPermissionGranted(Activity activity, String permission) {
        return activity != null && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(PermissionManagerListener listener) {
        Activity activity = listener.getActivity();
        if (activity == null) {
            return;
        }
        // One missing permission is enough to ask for the whole set again.
        boolean allGranted = true;
        for (String permission : listener.getDesiredPermissions()) {
            allGranted &= isPermissionGranted(activity, permission);
        }
        if (allGranted) {
            listener.onIsAlreadyGranted();
            return;
        }
        mPendingRequests.put(listener.getRequestCode(), listener);
        ActivityCompat.requestPermissions(activity, listener.getDesiredPermissions(), listener.getRequestCode());
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // remove makes each request answer at most once; an unknown code is ignored.
        PermissionManagerListener listener = mPendingRequests.remove(requestCode);
        if (listener == null) {
            return;
        }
        // An empty result array counts as denied; otherwise every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onPermissionsGranted(permissions, grantResults);
        } else {
            listener.onPermissionsDenied(permissions, grantResults);
        }
    }
}
