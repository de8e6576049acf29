/*
 * Collects a listener and a flash flag through chained setters and passes both to a new
 * DSLiveScanProvider; anything not set stays null or false.
 */
package de.valvono.provider.liveScan;

public class DSLiveScanProviderBuilder {
    private DSLiveScanProviderListener mProviderDelegate;
    private boolean mCaptureDeviceHasFlash;

    public DSLiveScanProviderBuilder withProviderDelegate(DSLiveScanProviderListener providerDelegate) {
        mProviderDelegate = providerDelegate;
        return this;
    }

    public DSLiveScanProviderBuilder withCaptureDeviceHasFlash(boolean captureDeviceHasFlash) {
        mCaptureDeviceHasFlash = captureDeviceHasFlash;
        return this;
    }

    /**
     * Each call builds a fresh provider from the values set so far.
     */
    public DSLiveScanProvider createProvider() {
        return new DSLiveScanProvider(mProviderDelegate, mCaptureDeviceHasFlash);
    }
}
