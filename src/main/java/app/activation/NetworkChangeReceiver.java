/*
 * Listens for broadcasts and logs the current network state, without changing anything. Before
 * touching connectivity it returns early if the context is null or if the app's manifest does not
 * request CHANGE_WIFI_STATE. Otherwise it asks ConnectivityManager for the active network and logs
 * whether one exists, whether it is connected, and whether it is Wi-Fi or mobile data.
 */
package app.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = Logger2.classTag(NetworkChangeReceiver.class);

    /**
     * Reads the permissions this package requests from PackageManager; returns true only when
     * CHANGE_WIFI_STATE is among them, and false when the package lookup fails.
     */
    public boolean hasChangeWifiPermission(Context context) {

	try {
	    Logger2.LOG.beginEntry(TAG).appendText("Check if CHANGE_WIFI_STATE permission is declared").newLine();
	    PackageManager pm = context.getPackageManager();
	    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
	    List<String> permissionList = Arrays.asList(pi.requestedPermissions);
	    if (permissionList.contains("android.permission.CHANGE_WIFI_STATE")) {
		Logger2.LOG.beginEntry(TAG).appendText("CHANGE_WIFI_STATE permission is declared").newLine();
		return true;
	    }
	} catch (PackageManager.NameNotFoundException e) {
	    Logger2.LOG.beginEntry(TAG).appendText(e.getMessage()).newLine();
	}
	return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	Logger2.LOG.beginEntry(TAG).appendText("onReceive").newLine();

	if (context == null) {
	    Logger2.LOG.beginEntry(TAG).appendText("Context is null").newLine();
	    return;
	}

	if (!hasChangeWifiPermission(context)) {
	    return;
	}

	// The whole lookup is wrapped so that any exception is logged and swallowed instead of
	// escaping onReceive.
	try {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null) {
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null) {
		    Logger2.LOG.beginEntry(TAG).appendText("Connection is not available").newLine();
		    return;
		}

		Logger2.LOG.beginEntry(TAG).appendText("Connection is available").newLine();
		int type = info.getType();

		// Only an available and connected network logs its type, and only Wi-Fi and mobile are
		// named; any other connected type logs nothing further.
		if (info.isAvailable() && info.isConnected()) {
		    if (type == ConnectivityManager.TYPE_WIFI) {
			Logger2.LOG.beginEntry(TAG).appendText("Using wifi connection").newLine();
		    } else if (type == ConnectivityManager.TYPE_MOBILE) {
			Logger2.LOG.beginEntry(TAG).appendText("Mobile data connection").newLine();
		    }
		} else {
		    Logger2.LOG.beginEntry(TAG).appendText("Network connection change happened").newLine();
		}
	    }
	} catch (Exception e) {
	    Logger2.LOG.beginEntry(TAG).appendText("checkNetworkConnection" + e.toString()).newLine();
	}
    }
}
