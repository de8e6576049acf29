/*
 * Starts activation work off the calling thread: each runInBackground call spawns a new thread
 * that runs an AnonymousActivationTask built from the stored context, device-info callback and
 * listener. The callback and listener are read at launch time, so setDeviceInfo and setListener
 * affect only tasks started afterward, and a listener that was never set is passed as null.
 */
package app.activation;

import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationUtils;
import com.selrira.midapp.ast.sdk.sdkapi.LoggingSdkCallback;

import sdk.bridge.api.common.core.SdkContext;
import sdk.bridge.api.common.core.launch.BackgroundLauncher;

public class CommandLauncher extends BackgroundLauncher {
    private final SdkContext context;
    private LoggingSdkCallback deviceInfo;
    private ForwardingUpdateListener listener;

    public CommandLauncher( final SdkContext context, LoggingSdkCallback deviceInfo) {
        this.deviceInfo = deviceInfo;
        this.context = context;
    }

    public LoggingSdkCallback getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(LoggingSdkCallback deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setListener(ForwardingUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void runInBackground(AnonymousActivationUtils anonymousActivation, BackgroundLauncher.CallbackAdapter<?> cbAdapter) {
        (new Thread(new app.activation.AnonymousActivationTask(cbAdapter, anonymousActivation, this.context, this.deviceInfo,listener))).start();
    }

}
