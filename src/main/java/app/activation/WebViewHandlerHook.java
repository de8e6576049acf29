/*
 * Replaces the static handler sWebCoreHandler of the platform class android.webkit.WebViewCore,
 * reached by reflection, with an instance of this class on the same looper. The replacement hands
 * each message to the original handler's handleMessage, except messages whose what equals
 * HOOK_MESSAGE_WHAT, which it only logs. installHook returns true without touching the field once
 * it is hooked and hookedHandler is set. On any of the four caught reflection failures, such as a
 * missing class or field, it logs, returns false and leaves hooked unchanged.
 */
package app.activation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Field;

/**
 * Handler replacing the WebViewCore handler: drops messages with what == 193 and forwards the rest.
 */
public class WebViewHandlerHook extends Handler {

    static final int HOOK_MESSAGE_WHAT = 193;
    static boolean hooked = false;
    public static Handler hookedHandler;
    private static final String TAG = Logger2.classTag(WebViewHandlerHook.class);

    private Handler original;
    public WebViewHandlerHook(Handler original, Looper looper) {
        super(looper);
        this.original = original;
    }

    public static void setHooked(boolean aHooked) {
        hooked = aHooked;
    }

    public static boolean isHooked() {
        return hooked;
    }

    /**
     * Install WebViewHandlerHook
     *
     * @return true if the hook is installed.
     */
    public static boolean installHook() {
        boolean ret = false;
        // hooked can also be changed through setHooked, so a null hookedHandler still forces a
        // fresh install.
        if (!isHooked() || hookedHandler == null) {
            try {
                Class<?> webViewCore = Class.forName( "android.webkit.WebViewCore");
                Field mCoreHandlerF = webViewCore.getDeclaredField("sWebCoreHandler");
                mCoreHandlerF.setAccessible(true);
                // The field is static, so the object passed to get is not used to locate it.
                Handler mField = (Handler)mCoreHandlerF.get(webViewCore);
                // Using the original handler's looper keeps the forwarded messages on the thread
                // they ran on before.
                hookedHandler = new WebViewHandlerHook(mField, mField.getLooper());
                mCoreHandlerF.set(webViewCore, hookedHandler);
                ret = true;
                // Set only after the field has been replaced, so a failed attempt leaves the next
                // call free to try again.
                setHooked(true);
            } catch (ClassNotFoundException ex) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10326).appendThrowable(ex).newLine();
            } catch (NoSuchFieldException ex) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10327).appendThrowable(ex).newLine();
            } catch (IllegalArgumentException ex) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10328).appendThrowable(ex).newLine();
            } catch (IllegalAccessException ex) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10329).appendThrowable(ex).newLine();
            }
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != HOOK_MESSAGE_WHAT) {
            // Every message other than the one dropped reaches the original handler unchanged.
            original.handleMessage(msg);
        } else {
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10325).newLine();
        }
    }
}
