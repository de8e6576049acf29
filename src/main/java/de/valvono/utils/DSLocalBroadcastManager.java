/*
 * Every method fetches the LocalBroadcastManager for DSContext's application context and passes
 * the receiver, filter or intent to it. Before DSContext has a context, and for a null receiver,
 * calls do nothing and report no error, so a broadcast sent that early is lost.
 */
package de.valvono.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.valvono.DSContext;

/**
 * In-process broadcasts of the SDK. Delivery happens on the main looper.
 */
public class DSLocalBroadcastManager {

    private static LocalBroadcastManager manager() {
        Context context = DSContext.getApplicationContext();
        return context == null ? null : LocalBroadcastManager.getInstance(context);
    }

    public static void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager manager = manager();
        if (manager != null && receiver != null) {
            manager.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterLocalBroadcastReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager manager = manager();
        if (manager != null && receiver != null) {
            manager.unregisterReceiver(receiver);
        }
    }

    public static void sendLocalBroadcast(String action) {
        LocalBroadcastManager manager = manager();
        if (manager != null) {
            manager.sendBroadcast(new Intent(action));
        }
    }

    /**
     * The int is stored as an intent extra under the given key, so receivers read it back with
     * getIntExtra on the same key.
     */
    public static void sendLocalBroadcastWithIntData(String action, String key, int intData) {
        LocalBroadcastManager manager = manager();
        if (manager != null) {
            Intent intent = new Intent(action);
            intent.putExtra(key, intData);
            manager.sendBroadcast(intent);
        }
    }
}
