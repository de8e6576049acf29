package app.activation;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.selrira.midapp.ast.sdk.sdkapi.SdkContextHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * Centrally manages the registration of {@link BroadcastReceiver}s in the Application
 * context.
 */
public enum ReceiverRegistry {
    INSTANCE;

    private final String TAG = Logger2.classTag(ReceiverRegistry.class);

    /**
     * Holds a set of all BroadcastReceivers registered in this ApplicationContext
     */
    private Set<BroadcastReceiver> receivers = new HashSet<BroadcastReceiver>();

    /**
     * Determines, if the given BroadcastReceiver has been registered
     * for the current ApplicationContext.
     *
     * @param broadcastReceiver the BroadcastReceiver in question
     * @return <code>true</code> if it has been registered
     */
    private synchronized boolean isRegistered(BroadcastReceiver broadcastReceiver) {
        boolean response = receivers.contains(broadcastReceiver);

        Logger2.LOG.beginEntry(TAG)
                .appendMarkedInt(10382)
                .appendBoolean(response)
                .newLine();

        return response;
    }

    /**
     * Unregister all registered receivers from the context.
     */
    public synchronized void unregisterAll() {
        if (receivers.size() == 0) {
            return; // nothing to do
        }

        try {
            for (BroadcastReceiver broadcastReceiver : receivers) {
                try {
                    SdkContextHolder.INSTANCE.getContext().unregisterReceiver(broadcastReceiver);
                } catch (Exception e) {
                    Logger2.LOG.beginEntry(TAG)
                            .appendMarkedInt(10384)
                            .appendText(e.getMessage())
                            .newLine();
                }
            }
        } finally {
            receivers.clear();
        }
    }

    /**
     * Unregister a broadcast receiver from the context.
     *
     * @param broadcastReceiver the {@link android.content.BroadcastReceiver} to unregister
     */
    public synchronized void unregister(BroadcastReceiver broadcastReceiver) {
        if (isRegistered(broadcastReceiver)) {
            try {
                SdkContextHolder.INSTANCE.getContext().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                Logger2.LOG.beginEntry(TAG)
                        .appendMarkedInt(10383)
                        .appendText(e.getMessage())
                        .newLine();
            } finally {
                receivers.remove(broadcastReceiver);
            }
        }
    }

    /**
     * Registers a broadcast receiver in the context, unless it is registered already.
     *
     * @param broadcastReceiver the BroadcastReceiver to register
     * @param intentFilter the IntentFilter to register the receiver with
     */
    public synchronized void register(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (!isRegistered(broadcastReceiver)) {
            try {
                SdkContextHolder.INSTANCE.getContext().registerReceiver(broadcastReceiver, intentFilter);
            } catch (Exception e) {
                Logger2.LOG.beginEntry(TAG)
                        .appendRaw(String.format("registeredReceiver() failed (%s)", e.getMessage()))
                        .newLine();
                return;
            }

            receivers.add(broadcastReceiver);
        }
    }
}
