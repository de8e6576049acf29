package de.valvono.datasync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSHashedContent {
    private static final Logger sLogger = LoggerFactory.getLogger(DSHashedContent.class);

    /**
     * A value of 0 means released, and checkState rejects it.
     */
    private long nativeObj;
    private final boolean owner;

    /**
     * The handle is borrowed, so free never calls freeNativeObj for it and only drops the
     * reference.
     */
    DSHashedContent(long nativeObj) {
        this.nativeObj = nativeObj;
        this.owner = false;
    }

    /**
     * Create a new native object containing hashed data
     */
    public DSHashedContent(byte[] data) {
        nativeObj = createNativeObj(data);
        // This instance owns the native object and releases it in free or finalize.
        owner = true;
    }

    private void checkState() {
        if (nativeObj == 0) {
            throw new IllegalStateException("HashContent already released");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        free();
        super.finalize();
    }

    /**
     * Release native memory. It may be called multiple times.
     */
    public void free() {
        if (owner && nativeObj != 0) {
            sLogger.debug("free HashedContent");
            freeNativeObj(nativeObj);
        }
        // Zeroing always makes a second free a no-op and makes later reads throw.
        nativeObj = 0;
    }

    /**
     * Get original data associated with this data.
     */
    public byte[] getData() {
        checkState();
        return getDataFromNativeObj(nativeObj);
    }

    /**
     * Get the corresponding hash of the original data
     */
    public String getHashString() {
        checkState();
        return getHashStringFromNativeObj(nativeObj);
    }

    private native long createNativeObj(byte[] data);

    private native void freeNativeObj(long nativeObj);

    private native byte[] getDataFromNativeObj(long nativeObj);

    private native String getHashStringFromNativeObj(long nativeObj);
}
