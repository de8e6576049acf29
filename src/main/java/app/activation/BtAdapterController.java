/*
 * Turns the default Bluetooth adapter on for a caller and later turns it off again, but only if
 * this class was the one that switched it on. obtainDefaultAdapter must run first, because
 * enableAdapter and disableAdapter use the adapter field it sets. enableAdapter enables the
 * adapter with one delayed retry, waits on the adapter-on condition shared with
 * BtDeviceController, and records that it enabled it. scheduleDisableTimer arms a one-shot timer;
 * when it fires, completeEnable disables the adapter if that record is set and waits on the
 * adapter-off condition. The lock object guards the timer and the flags.
 */
package app.activation;

import android.bluetooth.BluetoothAdapter;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class BtAdapterController {
    private final String logTag = "BtAdapterController";
    /**
     * Set by configure; scheduleDisableTimer multiplies it by 1000, so the default 30 becomes a
     * 30000 ms delay.
     */
    private static int timeoutSeconds = 30;
    private static ErrorSource component = ErrorSource.HARDWARE_DEVICE;

    /**
     * Created eagerly; configure updates the static settings and returns this same instance on
     * every call.
     */
    private static BtAdapterController instance = new BtAdapterController();

    private BluetoothAdapter adapter;

    /**
     * Set to true only after enableAdapter itself switched the adapter on. This tells
     * completeEnable to switch it off again, after which it is reset.
     */
    private boolean enableRequested = false;
    private Timer timer;
    private final Object lock = new Object();
    /**
     * True from the start of enableAdapter until completeEnable runs. It stays true if
     * enableAdapter throws.
     */
    private boolean enabling = false;
    private int enableRetryDelayMs = 1000 * 5;
    private int enableWaitSeconds = 20;
    private int disableWaitSeconds = 10;

    private BtAdapterController() {
    }

    public static BtAdapterController configure(SdkConfig config, ErrorSource component) throws SdkException {
        timeoutSeconds = config.getTimeoutSeconds();
        BtAdapterController.component = component;
        return instance;
    }

    /**
     * Returns false when there is no adapter or when no off signal arrives within
     * disableWaitSeconds. An interrupted wait falls through to cancelTimer and returns true.
     */
    private boolean disableAdapter() {
        if (adapter != null) {
            adapter.disable();
            try {
                BtDeviceController.adapterOffLock.lock();
                Log2.LOG.tag(logTag).message(10405).flush();

                // await releases adapterOffLock while it waits, so BtDeviceController can take the
                // lock and signal adapterOffCondition.
                if (!BtDeviceController.adapterOffCondition.await(disableWaitSeconds, TimeUnit.SECONDS)) {
                    Log2.LOG.tag(logTag).message(10406).flush();
                    return false;
                }
            } catch (InterruptedException e) {
                Log2.LOG.tag(logTag).message(10407).exception(e).flush();

            } finally {
                BtDeviceController.adapterOffLock.unlock();
            }
            cancelTimer();
            return true;
        } else {
            Log2.LOG.message(10408).flush();
        }
        return false;
    }

    private ErrorSource getComponent() {
        return component;
    }

    /**
     * Throws when the device has no Bluetooth adapter, leaving the adapter field null.
     */
    BluetoothAdapter obtainDefaultAdapter() throws SdkException {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log2.LOG.tag(logTag).message(10389).flush();
            throw new SdkException(getComponent(), DeviceError.ERROR_BT_NO_BLUETOOTH_ADAPTER_DETECTED.code);
        }
        return adapter;
    }

    /**
     * cancel stops the timer thread and purge drops its cancelled tasks. Nulling the field tells
     * later code that nothing is pending.
     */
    protected void cancelTimer() {
        synchronized (lock) {
            if (timer != null) {
                Log2.LOG.message(10388).flush();
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    public void setEnableRequested(boolean enableRequested) {
        Log2.LOG.tag(logTag).message(10409).flush();
        this.enableRequested = enableRequested;
    }

    public boolean isEnabling() {
        return enabling;
    }

    /**
     * Replaces any pending timer. The task clears the field only if it still holds its own timer,
     * so a newer timer scheduled in the meantime is not forgotten.
     */
    protected void scheduleDisableTimer() {
        cancelTimer();
        final Timer newTimer = new Timer();
        timer = newTimer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log2.LOG.message(10385).flush();
                completeEnable();
                synchronized (lock) {
                    if (timer == newTimer) {
                        timer = null;
                    }
                }
            }
        };
        Log2.LOG.message(10386).number(timeoutSeconds).message(10387).flush();
        newTimer.schedule(timerTask, timeoutSeconds * 1000);
    }

    /**
     * The flag is reset after the disable attempt, so a second call does nothing until
     * enableAdapter sets it again.
     */
    protected void completeEnable() {
        synchronized (lock) {
            enabling = false;

            Log2 log = Log2.LOG;
            log.message(10400).flush();
            if (enableRequested) {
                log.message(10401).flush();
                if (disableAdapter()) {
                    log.message(10402).flush();
                } else {
                    log.message(10403).flush();
                }
                enableRequested = false;
            } else {
                log.message(10404).flush();
            }
        }
    }

    /**
     * Holds the lock for the whole enable sequence, up to the 5000 ms retry delay plus the 20 s
     * wait for the on signal. If the adapter is already on, no flag is set, so completeEnable will
     * not switch off an adapter this class did not enable.
     */
    protected void enableAdapter() throws SdkException {
        synchronized (lock) {
            enabling = true;
            cancelTimer();

            Log2 log = Log2.LOG;
            log.tag(logTag).message(10390).flush();

            if (!adapter.isEnabled()) {
                try {
                    log.tag(logTag).message(10392).flush();
                    // A false result means the enable request was not started. The code sleeps
                    // 5000 ms and tries exactly once more; an interrupt only cuts the sleep short.
                    if (!adapter.enable()) {
                        //try again
                        try {
                            log.tag(logTag).message(10393).flush();
                            Thread.sleep(enableRetryDelayMs);
                        } catch (InterruptedException e) {
                            // the finally block retries enabling either way
                        } finally {
                            if (!adapter.enable()) {
                                log.tag(logTag).message(10394).flush();
                                log.tag(logTag).text("BT_ENABLE_ADAPTER_FAILED").flush();
                                throw new SdkException(getComponent(), DeviceError.BT_ENABLE_ADAPTER_FAILED.code);
                            }
                        }
                    }
                    try {
                        BtDeviceController.adapterOnLock.lock();
                        Log2.LOG.tag(logTag).message(10395).flush();

                        // A timeout here is only logged. Whether the adapter is really on is
                        // checked afterwards, at the isEnabled test below.
                        if (!BtDeviceController.adapterOnCondition.await(enableWaitSeconds, TimeUnit.SECONDS)) {
                            Log2.LOG.tag(logTag).message(10396).flush();
                        }

                    } catch (InterruptedException e) {
                        Log2.LOG.tag(logTag).message(10397).exception(e).flush();
                    } finally {
                        BtDeviceController.adapterOnLock.unlock();
                    }
                } catch (SecurityException e) {
                    Log2.LOG.tag(logTag).text("BT_DEVICE_PERMISSIONS").exception(e).flush();
                    throw new SdkException(getComponent(), DeviceError.BT_DEVICE_PERMISSIONS.code);
                }

                // Marks the enable as this class's own, so the scheduled completeEnable switches
                // the adapter off again.
                if (adapter.isEnabled()) {
                    setEnableRequested(true);
                    Log2.LOG.tag(logTag).message(10398).flush();
                } else {
                    Log2.LOG.tag(logTag).message(10399).flush();
                    Log2.LOG.tag(logTag).text("BT_ENABLE_ADAPTER_FAILED").flush();
                    throw new SdkException(getComponent(), DeviceError.BT_ENABLE_ADAPTER_FAILED.code);
                }
            } else {
                log.tag(logTag).message(10391).flush();
            }
        }
    }
}
