/*
 * Wraps one native media-encryption instance. The constructor obtains a handle from SdkInterface.
 * initEncrypt, updateEncrypt and finishEncrypt each pass that same handle to the matching native
 * call and log it in hex, and finalize destroys it when the object is collected. updateEncrypt and
 * finishEncrypt gather native output in a fresh ByteArrayOutputStream and wrap it, together with
 * the returned status code, in a result object.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkFacade;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.ByteArrayOutputStream;

import sdk.bridge.api.common.core.media.result.MediaEncryptFinalResult;
import sdk.bridge.api.common.core.media.result.MediaEncryptUpdateResult;

public class MediaEncryptSession {
    private static final String logTag = Logger2.classTag(SdkFacade.class);

    private final SdkInterface sdkInterface = new SdkInterface();

    /**
     * The handle is set once here and read by every method. It is released only in finalize, so
     * the native instance lives as long as this object stays reachable.
     */
    private long mediaHandle;

    /**
     * Creates a native media encryption instance and stores its handle.
     */
    public MediaEncryptSession() {
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10639).newLine();
        mediaHandle = sdkInterface.createNewMediaEncrypt();
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10640).appendText(Long.toHexString(mediaHandle)).appendMarkedInt(10641).newLine();
    }

    public MediaEncryptFinalResult finishEncrypt() {
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10648).appendText(Long.toHexString(mediaHandle)).appendMarkedInt(10649).newLine();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final int status = sdkInterface.finalMediaEncrypt(mediaHandle, bytes);
        final BytesStatusResult result = new BytesStatusResult(bytes, status);
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10650).newLine();
        return result;
    }

    public AstStatus initEncrypt() {
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10642).appendText(Long.toHexString(mediaHandle)).appendMarkedInt(10643).newLine();
        final int ret = sdkInterface.initMediaEncrypt(mediaHandle);
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10644).newLine();
        // Only a status comes back from initialization; no output bytes are collected.
        return AstStatus.fromReturnCode(ret);
    }

    public MediaEncryptUpdateResult updateEncrypt(byte[] bytes) {
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10645).appendText(Long.toHexString(mediaHandle)).appendMarkedInt(10646).newLine();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call gets a new output stream, so a result holds only the bytes produced by this
        // one update.
        final int status = sdkInterface.updateMediaEncrypt(mediaHandle, bytes, out);
        final StatusResponse result = new StatusResponse(out, status);
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10647).newLine();
        return result;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The native destroy runs after super.finalize, and the handle is freed only when the
        // garbage collector finalizes this object.
        sdkInterface.destroyMediaEncrypt(mediaHandle);
    }
}
