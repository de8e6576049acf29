package c.b.a.a.b;

import android.content.Context;

import com.selrira.midapp.ast.sdk.sdkapi.LoggingSdkCallback;
import com.selrira.midapp.ast.sdk.sdkapi.SdkFacade;

import app.activation.ClassEntryFactory;
import client.base.api.ast.sdk.AstSdk;
import client.sdk.api.app.callback.ConfigSource;

/**
 * Creates the SDK: loads the native core, wraps the app's listener so every event is logged on its
 * way, and builds the facade on top of both.
 */
public class SdkFactory {

    public static AstSdk create(Context context, ConfigSource listener) {
        ClassEntryFactory.load(context);
        LoggingSdkCallback callback = new LoggingSdkCallback(listener);
        return new SdkFacade(context, callback);
    }
}
