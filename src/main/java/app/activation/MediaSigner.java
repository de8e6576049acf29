/*
 * Holds one native media signing session, created in the constructor through SdkInterface and
 * identified by the handle mediaSignId, which every later call passes back. initSign, updateSign
 * and finishSign map onto the native init, update and final calls. The first two turn the native
 * int result into an AstStatus with AstStatus.b. finishSign instead collects the native output
 * stream and its status word into a DeviceResponse. The session is destroyed only in finalize, so
 * it lives until the object is garbage collected.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.sdkapi.SdkFacade;
import sdk.bridge.api.core.listener.media.response.ApduResponse;

import java.io.ByteArrayOutputStream;

/**
 * Wraps a native media signing session of the SDK.
 */
public class MediaSigner {

    private static final String TAG = Logger2.classTag(SdkFacade.class);

    private final SdkInterface sdk = new SdkInterface();

    /**
     * Native handle of the session, written to the log in hex by each method.
     */
    private long mediaSignId;

    public MediaSigner() {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10586).newLine();
        mediaSignId = sdk.createNewMediaSign();
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10587).appendText(Long.toHexString(mediaSignId)).appendMarkedInt(10588).newLine();
    }

    public ApduResponse finishSign() {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10595).appendText(Long.toHexString(mediaSignId)).appendMarkedInt(10596).newLine();
        ByteArrayOutputStream streamToVr = new ByteArrayOutputStream();
        // The native call writes its output into streamToVr and returns the status word, and both
        // are wrapped together in the response.
        int sw = sdk.finalMediaSign(mediaSignId, streamToVr);
        DeviceResponse ret = new DeviceResponse(streamToVr, sw);
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10597).newLine();
        return ret;
    }

    public AstStatus initSign() {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10589).appendText(Long.toHexString(mediaSignId)).appendMarkedInt(10590).newLine();
        int ret = sdk.initMediaSign(mediaSignId);
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10591).newLine();
        return AstStatus.b(ret);
    }

    public AstStatus updateSign(byte[] bytesFromDevice) {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10592).appendText(Long.toHexString(mediaSignId)).appendMarkedInt(10593).newLine();
        int ret = sdk.updateMediaSign(mediaSignId, bytesFromDevice);
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10594).newLine();
        return AstStatus.b(ret);
    }

    /**
     * No other method releases the session, so the native destroy call happens here, after
     * super.finalize.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sdk.destroyMediaSign(mediaSignId);
    }

}
